/*
 * Holds a survey's status and URL, and issues the request that fetches them. getSurveyDetails
 * queues a SurveyDetailRequest on the shared MyVolley queue and returns immediately; the outcome
 * arrives through the supplied listeners.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.MyVolley;
import com.galberia.requests.SurveyDetailRequest;

import java.io.Serializable;
import java.util.Map;

public class SurveyDetails implements Serializable {
    @SerializedName("status")
    private String status;

    /**
     * The field and its accessors keep the JSON key's underscore spelling, so getSurvey_url reads
     * the "survey_url" value.
     */
    @SerializedName("survey_url")
    private String survey_url;

    public static SurveyDetailRequest<SurveyDetails> getSurveyDetails(Context ctx, String type, Map<String, String> params, String email, Response.Listener<SurveyDetails> responseListener, Response.ErrorListener errorListener) {
        RequestQueue queue = MyVolley.getRequestQueue();

        // The type string, params map and email pass through unchanged. Priority is high, and the
        // current time in milliseconds, as text, is the last argument.
        SurveyDetailRequest<SurveyDetails> req = new SurveyDetailRequest<>(ctx, type, params, email,
                responseListener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));


        queue.add(req);
        return req;

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSurvey_url() {
        return survey_url;
    }

    public void setSurvey_url(String survey_url) {
        this.survey_url = survey_url;
    }
}
