/*
 * Holds four payment-related credential strings, an API key, a token, a JS security key and an API
 * endpoint, as Gson parses them from JSON. Nothing here checks or transforms them.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCredentialItem implements Serializable {

    private static final long serialVersionUID = -6915460253405587168L;

    @SerializedName("api_key")
    private String apiKey = null;

    @SerializedName("ta_token")
    private String taToken = null;

    @SerializedName("js_security_key")
    private String jsSecurityKey = null;

    @SerializedName("api_end_point")
    private String apiEndPoint = null;

    /**
     * Gson can create instances through this no-argument constructor, leaving each field null
     * until its key is read or its setter is called.
     */
    public PaymentCredentialItem() {

    }

    public String getApiEndPoint() {
        return apiEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getJsSecurityKey() {
        return jsSecurityKey;
    }

    public String getTaToken() {
        return taToken;
    }

    public void setApiEndPoint(String apiEndPoint) {
        this.apiEndPoint = apiEndPoint;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setJsSecurityKey(String jsSecurityKey) {
        this.jsSecurityKey = jsSecurityKey;
    }

    public void setTaToken(String taToken) {
        this.taToken = taToken;
    }

}
