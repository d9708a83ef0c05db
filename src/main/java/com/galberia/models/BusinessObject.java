package com.galberia.models;

import java.io.Serializable;

/**
 * Generic object to store all error message and status of a call.
 * If the hasCreated variable is true then the operation was successful
 * and vice versa
 */
public class BusinessObject implements Serializable {
    /**
     * Success flag starts true, so an object that is never updated reports success.
     */
    private static final long serialVersionUID = -4201233166827460275L;
    private Boolean hasCreated = true;
    private String errorMsg = null;

    public Boolean getCreationStatus() {
        return hasCreated;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Boxed, so null may be stored; unboxing getCreationStatus() then throws NullPointerException.
     */
    public void setCreationStatus(Boolean status) {
        hasCreated = status;

    }

    public void setErrorMsg(String error) {
        errorMsg = error;
    }

}
