/*
 * Posts a signed passcode-forgot request with no form fields and hands the raw response string to
 * a listener. The URL comes from ApiHandler's passcode-forgot endpoint, with client and hash query
 * parameters. getHeaders rebuilds that URL from the application's endpoint resource with the same
 * stored epochTime to compute the digest and hash headers. Errors pass through deliverError to the
 * error listener unchanged.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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

public class PasscodeForgotRequest extends StringRequest {

    private static final String Param_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String Param_Authorization = "Authorization";

    /**
     * Holds the same listener given to StringRequest, so deliverResponse calls it directly.
     */
    private Response.Listener<String> onSuccess = null;

    /**
     * Same timestamp as the URL's hash parameter, reused by getHeaders.
     */
    private String epochTime;

    public PasscodeForgotRequest(Context context,Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
        //noinspection deprecation

        super(Method.POST,
                getDetailedUrl(ApiHandler.getInstance().getApiPasscodeForgot(), epochTime),
                listener,
                errorListener);

        this.onSuccess = listener;

        this.epochTime = epochTime;

        int connectTimeout = context.getResources().getInteger(R.integer.api_timeout);
        int maxRetries = context.getResources().getInteger(R.integer.api_max_retries);
        // With DEFAULT_BACKOFF_MULT of 1, each retry doubles the timeout, for example 2000, 4000,
        // 8000 ms, up to api_max_retries retries.
        setRetryPolicy(new DefaultRetryPolicy(connectTimeout, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @SuppressWarnings("deprecation")
    public static String getDetailedUrl(String api1, String epochTime) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        nameValuePairList.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairList.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(api1, nameValuePairList);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from Content-Type, defaulting to ISO-8859-1, and returns the text
            // without any JSON parsing.
            String responseString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            return Response.success(responseString,HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {

            // A decoding failure becomes a ParseError for the error listener; unlike the header
            // code, nothing is printed here.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (response != null) {
            onSuccess.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Adds nothing; super forwards the error to the error listener passed to the constructor.
        super.deliverError(error);
    }



    @Override
    public Map<String, String> getHeaders() {

        Map<String,String> headers = Util.addAnalyticHeader(null);
        String xpchSignature = null;

        try {
            headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            final String urlQueryString = getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Passcode_Forgot),epochTime);
            // The digest covers the rebuilt URL and an empty body, because this POST defines no
            // form fields and so sends no body.
            xpchSignature = Util.getXPCHSignature(urlQueryString, "");

            // MD5 of the HMAC secret id followed by epochTime.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Set outside the try; if signing failed, the header carries null.
        headers.put(Param_X_PCH_HEADER, xpchSignature);
        return headers;
    }

}
