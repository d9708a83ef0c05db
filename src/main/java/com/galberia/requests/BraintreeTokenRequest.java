/*
 * Fetches a Braintree client token with a signed GET and gives the listener the token string. The
 * constructor builds the URL from the API handler's token endpoint plus client and hash query
 * parameters, and the caller's time value serves as the hash. getHeaders later rebuilds a matching
 * URL from that same stored time to compute the digest, so both must use one value.
 * parseNetworkResponse only decodes the body to text, and deliverResponse pulls the token out of
 * the JSON.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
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
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeTokenRequest extends StringRequest {

    /**
     * Held separately so deliverResponse can pass on the extracted token instead of the raw body.
     */
    private Response.Listener<String> listener;

    private static final String PARAM_X_PCH_HEADER="x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String Param_Authorization= "Authorization";
    private Priority priority=Priority.HIGH;
    /**
     * Used both as the hash query parameter and, in getHeaders, for the digest and hash headers.
     */
    private String epochTime;

    private static final String PARAM_CLIENT_ID="client";
    private static final String PARAM_HASH="hash";

    public BraintreeTokenRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, String time) {
        super(Request.Method.GET,  getDetailedUrl(ApiHandler.getInstance().getApiBraintreeToken(),time), listener, errorListener);
        this.listener=listener;
        epochTime=time;

        // Timeout and retry count come from integer resources, with Volley's default backoff
        // multiplier between attempts.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The hash argument receives the request time in every call here; the client id comes from the
     * application's HMAC settings.
     */
    public static String getDetailedUrl(String url, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, hash));

        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {

        try {
            // The charset is taken from the Content-Type header; a failure here becomes a
            // ParseError.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(String response) {
        try {

            // If the body is not JSON or lacks a "token" field, the catch passes the whole body
            // on, so the listener receives either the bare token or the raw response.
            JSONObject jsonObject=new JSONObject(response);

            String token=jsonObject.getString("token");
            if (listener != null)
                listener.onResponse(token);

        } catch (JSONException e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            if (listener != null)
                listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers =  Util.addAnalyticHeader(null);

        String signature = null;

        try {
            headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // The digest covers the endpoint URL with the same client and hash parameters and an
            // empty body string.
            signature=Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Braintree_ClientToken), epochTime), "");

            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // signature starts as null, so the digest header is still written, with null, when a step
        // above throws.
        headers.put(PARAM_X_PCH_HEADER, signature);

        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority)
    {
        this.priority=priority;
    }
}
