/*
 * Plain mutable record for one selectable person entry: an id, a display name, first and last
 * names, a selection flag and a picture. The constructor sets all of them together, and the
 * setters change them one field at a time.
 */
package com.galberia.models;

public class UserFilterList {

	private String  Fbid;
	private String  name;
	private String fName;
	private String lName;

	private boolean selected;
	/**
	 * Held as Object, so readers must cast it back to whatever type the caller stored.
	 */
	private Object picture;

	public UserFilterList(String fbid,String name,String fName,String lName,boolean selected,Object picture){
		this.Fbid 		=fbid;
		this.name 		=name;
		this.fName  	=fName;
		this.lName  	=lName;
		this.selected   =selected;
		this.picture	=picture;
	}

	public String getFbid() {
		return Fbid;
	}
	public String getFname() {
		return fName;
	}
	public String getLname() {
		return lName;
	}
	public String getName() {
		return name;
	}
	public Object getPicture() {
		return picture;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setFbid(String fbid) {
		Fbid = fbid;
	}
	public void setFname(String fName) {
		this.fName = fName;
	}
	public void setLname(String lName) {
		this.lName = lName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPicture(Object picture) {
		this.picture = picture;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
