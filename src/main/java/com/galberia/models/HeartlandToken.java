/*
 * A Gson model of a card tokenization response (expiry, type, value, a masked card, object name),
 * with a static helper that builds the request body from raw card fields and sends it. Every
 * response field carries @Expose, so it is included even when Gson is set to serialize only
 * exposed fields.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.requests.HeartlandTokenRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartlandToken implements Serializable {

	/**
	 * The JSON key names used to build the request body in convertCardToJson and
	 * getHeartlandToken.
	 */
	private static final String Param_CARD = "card";
	private static final String Param_CARD_CVC = "cvc";
	private static final String Param_CARD_EXP_MONTH = "exp_month";
	private static final String Param_CARD_EXP_YEAR = "exp_year";
	private static final String Param_CARD_NUMBER = "number";
	private static final String Param_OBJECT = "object";
	private static final String Param_TOKEN_TYPE = "token_type";
	
	@SerializedName("token_expire")
	@Expose
	private String tokenExpire;
	
	@SerializedName("token_type")
	@Expose
	private String tokenType;
	
	@SerializedName("token_value")
	@Expose
	private String tokenValue;
	
	@SerializedName("card")
	@Expose
	private HeartlandCard card;
	
	@SerializedName("object")
	@Expose
	private String object;
	
	public String getTokenExpire() {
		return tokenExpire;
	}

	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}
	
	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
	
	public String getTokenValue() {
		return tokenValue;
	}

	public void setTokenValue(String tokenValue) {
		this.tokenValue = tokenValue;
	}
	
	public HeartlandCard getCard() {
		return card;
	}

	public void setCard(HeartlandCard card) {
		this.card = card;
	}
	
	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}
	
	/**
	 * A non-static inner class that holds only the number field from the response's card object.
	 */
	public class HeartlandCard implements Serializable {
		@SerializedName("number")
		@Expose
		private String number;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}
	}
	
	/**
	 * Puts the four values under number, exp_month, exp_year and cvc exactly as given, with no
	 * format or length checks.
	 */
	public static JSONObject convertCardToJson(String cardNumber, String expMonth, String expYear, String cvc) throws JSONException
	{
		JSONObject cardJson = new JSONObject();

		cardJson.put(Param_CARD_NUMBER, cardNumber);
		cardJson.put(Param_CARD_EXP_MONTH, expMonth);
		cardJson.put(Param_CARD_EXP_YEAR, expYear);
		cardJson.put(Param_CARD_CVC, cvc);

		return cardJson;

	}
	
    /**
     * Sends a body shaped as {"card":{number, exp_month, exp_year, cvc}, "object":"token",
     * "token_type":"supt"}. It throws JSONException while building it, before anything is queued.
     */
    public static HeartlandTokenRequest getHeartlandToken(Context context, String cardNumber, String expMonth, String expYear, String cvc, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException {
        // Each call makes a new RequestQueue from the context rather than using MyVolley's shared
        // queue, so each call starts its own dispatcher threads.
        RequestQueue queue = Volley.newRequestQueue(context);
        Type listType = new TypeToken<JSONObject>(){}.getType();
		JSONObject cardJson = convertCardToJson(cardNumber, expMonth, expYear, cvc);
		JSONObject paramsJson = new JSONObject();
		paramsJson.put(Param_CARD, cardJson);
		paramsJson.put(Param_OBJECT, "token");
		paramsJson.put(Param_TOKEN_TYPE, "supt");

        HeartlandTokenRequest request = new HeartlandTokenRequest(paramsJson, listType, listener,errorListener);
        queue.add(request);
        return request;
    }
}
