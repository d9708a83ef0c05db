/*
 * Fetches one survey's details with a signed GET and parses the JSON body into a SurveyDetails
 * object with Gson. The survey id, client id and epoch time all travel as query pairs built by
 * getDetailedUrl. getHeaders calls getDetailedUrl again with the endpoint resource and signs that
 * URL with an empty body. The auth token is fixed at construction and sent as the Authorization
 * header.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.SurveyDetails;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SurveyDetailRequest<T> extends Request<T> {

    private static final String Param_Authorization = "Authorization";

    public static String PARAM_SURVEY_ID = "user_survey_id";

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";

    /**
     * Kept so getHeaders can rebuild the signed URL with the same survey id.
     */
    private final String surveyId;
    protected Map<String, String> params = null;
    private Priority priority = Priority.NORMAL;
    private Type type;
    private Response.Listener<T> listener;
    private String authToken;
    private String epochTime;

    public SurveyDetailRequest(Context context, String authToken, Map<String, String> headers, String surveyId,
                               Response.Listener<T> surveyListener,
                               Response.ErrorListener errorListener, Priority priority, String epochTime) {
        // A GET sends no body, which is why getHeaders signs with an empty string instead of
        // calling getBody.
        super(Method.GET, getDetailedUrl(ApiHandler.getInstance()
                        .getApiSurveyDetails(), surveyId, epochTime),
                errorListener);
        this.surveyId = surveyId;
        this.priority = priority;
        this.params = headers;
        this.listener = surveyListener;
        this.authToken = authToken;
        this.epochTime = epochTime;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.api_timeout), context.getResources()
                .getInteger(R.integer.api_max_retries), 1.0f));
    }

    /**
     * Pairs are added in order: survey id, client id, then the epoch time as hash.
     */
    public static String getDetailedUrl(String userInputUrl, String surveyId, String epochTime) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(PARAM_SURVEY_ID, surveyId));
        nameValuePairs.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairs.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(userInputUrl, nameValuePairs);

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // The target type is always SurveyDetails whatever T is, so T must be a type a
            // SurveyDetails can be assigned to.
            Type type = new TypeToken<SurveyDetails>() {
            }.getType();

            Gson gson = new Gson();
            // Gson syntax errors fall into the catch and reach the error listener as a ParseError;
            // an empty body makes Gson return null.
            T list = gson.fromJson(jsonString, type);

            return Response.success(list,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed response is dropped.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = Util.addAnalyticHeader(null);
        String xpchdigestSignature = null;
        try {

            // The token given at construction is put as is, even when it is null.
            headers.put(Param_Authorization, authToken);

            String urlWithParams = getDetailedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Surveys_Details), surveyId, this.epochTime);

            xpchdigestSignature = Util.getXPCHSignature(urlWithParams, "");

            String xpchsecret = GalberiaApplication.getAppliation().getHMacSecretId();

            String digestSignature = Util.getMD5(xpchsecret+this.epochTime);

            headers.put(PARAM_X_PCH_HASH, digestSignature);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        // Null if signing threw above.
        headers.put(PARAM_X_PCH_HEADER, xpchdigestSignature);

        return headers;
    }

}
