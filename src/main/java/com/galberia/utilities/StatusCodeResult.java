/*
 * Plain mutable holder that pairs a decoded response body with its HTTP status code;
 * StatusCodeResultRequest fills it.
 */
package com.galberia.utilities;

public class StatusCodeResult {

    public String response;
    public int statusCode;

    public StatusCodeResult() {}

    public StatusCodeResult(String response, int statusCode) {
        this.response = response;
        this.statusCode = statusCode;
    }
}
