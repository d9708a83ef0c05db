/*
 * Submits the answers to one survey question as a POST whose values all travel in the URL query
 * rather than the body, and hands back the raw response string. The URL joins the survey endpoint,
 * the survey id and the responses path, then adds the selected option ids, the question id and the
 * value. Unlike the signed requests, it sends only the analytics headers and the current auth
 * token. It reports a priority that starts as HIGH and can be changed with setPriority.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This request submits reponses for a survey.
 *
 */
public class SurveyResponseRequest extends StringRequest {

    private final String Param_Authorization = "Authorization";
    /**
     * Returned by getPriority; Volley's queue compares it when ordering requests that are waiting
     * to run.
     */
    private Request.Priority priority = Request.Priority.HIGH;
    private Response.Listener<String> onSuccess;

    public SurveyResponseRequest(Context context, String surveyId, String questionId,
                                 List<String> optionIds, String value, Response.Listener<String> onSuccess,
                                 Response.ErrorListener onError) {
        super(Method.POST, getDetailedUrl(context, surveyId, questionId, optionIds, value),
                onSuccess, onError);
        // Kept so deliverResponse can null-check it; because deliverResponse is overridden,
        // StringRequest does not also call this listener.
        this.onSuccess = onSuccess;

        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    private static String getDetailedUrl(Context context, String surveyId, String questionId,
                                         List<String> optionIds, String value) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Each selected option becomes its own survey_option_id[] pair, e.g. ids "3" and "7" give
        // two pairs with the same name; an empty list adds none.
        for (int i = 0; i < optionIds.size(); i++) {
            nameValuePairs.add(new BasicNameValuePair("survey_option_id[]", optionIds.get(i)));
        }
        nameValuePairs.add(new BasicNameValuePair("survey_question_id", questionId));
        nameValuePairs.add(new BasicNameValuePair("value", value));

        // The path is the survey endpoint, "/", the survey id, "/", then the responses endpoint,
        // e.g. survey id "12" gives survey endpoint + "/12/" + responses endpoint.
        return Util.getUrlWithParams(ApiHandler.getInstance()
                .getApiSurvey() + "/" + surveyId + "/" + ApiHandler.getInstance()
                .getApiSurveyResponses(), nameValuePairs);

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding errors become a ParseError for the error listener; the charset falls back
            // to Volley's default when the response names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (onSuccess != null) {
            onSuccess.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        super.deliverError(volleyError);
    }

    @Override
    public Map<String, String> getHeaders() {
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        Map<String, String> headers = Util.addAnalyticHeader(null);

        // Null or blank tokens are left out rather than sent as an empty Authorization header.
        if (authToken != null && authToken.trim().length() != 0) {
            headers.put(Param_Authorization, authToken);
        }
        return headers;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

}
