/*
 * Describes one profile question as Gson parses it: its code, label, hint, option list, size, and
 * whether it is mandatory or updatable. getData_type maps the raw type text onto the
 * TypeOfQuestion enum. The answer field holds a response string that is set through setAnswers and
 * read through getAnswers.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileFields implements Serializable {
	private static final long serialVersionUID = 8640202267302341184L;

	@SerializedName("id")
	private int id;

	@SerializedName("code")
	private String code;
	
	@SerializedName("name")
	private String name;

	/**
	 * Holds the raw question type text. It is read only through getData_type, which must never see
	 * null.
	 */
	@SerializedName("data_type")
	private String data_type;

	@SerializedName("hint")
	private String hint;


	@SerializedName("updatable")
	private boolean updatable;

	@SerializedName("options")
	private ArrayList<String> arrOptions;

	@SerializedName("size")
	private int size;


	@SerializedName("mandatory")
	private boolean mandatory;


	@SerializedName("created_at")
	private String createdAt;


	@SerializedName("updated_at")
	private String updatedAt;

	private String answer;

	/**
	 * Lists the question kinds a field can take. getData_type is the only code here that produces
	 * them from JSON text.
	 */
	public enum TypeOfQuestion {
		MCSA, // Multiple choice single answer.
		MCMA, // Multiple choice multiple answer.
		SL, // Single line text.
		ML, // Free text.
		RT, // Rating.
		DT, // Date time.
		EMail, // Email format field.
		PH, // Phone field.
		NU, // Numeric field.
	}

	public String getAnswers() {
		return answer;
	}

	public ArrayList<String> getArrOptions() {
		return arrOptions;
	}

	public String getCode() {
		return code;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * Matching ignores case, so "mcsa" and "MCSA" both give MCSA. RT is reached only through the
	 * text "RATING". Any text matching none of the nine checks, such as "XYZ", falls back to ML. A
	 * null data_type throws NullPointerException at the first comparison.
	 */
	public TypeOfQuestion getData_type() {
		if(data_type.equalsIgnoreCase("MCSA")) {
			return TypeOfQuestion.MCSA;
		} else if(data_type.equalsIgnoreCase("MCMA")) {
			return TypeOfQuestion.MCMA;
		} else if(data_type.equalsIgnoreCase("RATING")) {
			return TypeOfQuestion.RT;
		} else if(data_type.equalsIgnoreCase("ML")) {
			return TypeOfQuestion.ML;
		} else if(data_type.equalsIgnoreCase("DT")) {
			return TypeOfQuestion.DT;
		} else if(data_type.equalsIgnoreCase("EMail")) {
			return TypeOfQuestion.EMail;
		} else if(data_type.equalsIgnoreCase("PH")) {
			return TypeOfQuestion.PH;
		} else if(data_type.equalsIgnoreCase("SL")) {
			return TypeOfQuestion.SL;
		} else if(data_type.equalsIgnoreCase("NU")) {
			return TypeOfQuestion.NU;
		}
		return TypeOfQuestion.ML;
	}

	public String getHint() {
		return hint;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setAnswers(String answer) {
		this.answer = answer;
	}

	public void setArrOptions(ArrayList<String> arrOptions) {
		this.arrOptions = arrOptions;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

}
