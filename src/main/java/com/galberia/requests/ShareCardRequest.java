/*
 * Sends a signed POST that shares the card identified by uuid with an email address and passcode,
 * and hands back the raw response body as a string. The constructor builds the request URL from
 * the share-card endpoint with uuid substituted, then adds the client id and epoch time as query
 * pairs. getHeaders rebuilds a URL of the same form from the application's endpoint resource and
 * signs it together with the form body produced by getParams. The stored epochTime feeds the query
 * and both x-pch headers, so all of them carry the same timestamp.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareCardRequest extends StringRequest {

    private final String Param_EMAIL_ID = "email";
    private final String Param_PASSCODE = "passcode";
    private final String Param_Authorization = "Authorization";

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";

    /**
     * Kept separately because deliverResponse is overridden and calls this listener directly
     * instead of going through StringRequest's own delivery.
     */
    private Response.Listener<String> onSuccess = null;
    private String uuid;
    private String email;
    private String passcode;
    private String epochTime;
    private String xpchHeader;

    public ShareCardRequest(Context context, String uuid, String email, String passCode, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, String epochTime) {
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance()
                .getApiShareCard().replace(":uuid", uuid), epochTime), listener, errorListener);
        this.uuid = uuid;
        this.email = email;
        this.passcode = passCode;
        this.onSuccess = listener;
        this.epochTime = epochTime;
        // With Volley's DefaultRetryPolicy a backoff multiplier of 1.0 adds the current timeout to
        // itself on each retry, so a timeout of t ms becomes 2t, then 4t, for up to
        // api_max_retries retries.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), 1.0F));
    }

    /**
     * Adds the HMAC client id first, then the epoch time under the name hash, and lets
     * Util.getUrlWithParams attach them to the given URL; getHeaders calls this again to rebuild
     * the URL it signs.
     */
    public static String getDetailedUrl(String userInputUrl, String epochTime) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairs.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(userInputUrl, nameValuePairs);

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // when none is given; any decoding failure becomes a ParseError for the error
            // listener.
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
        // Null bodies are dropped, so the listener only ever receives non-null strings.
        if (response != null) {
            onSuccess.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        super.deliverError(volleyError);
    }

    @Override
    public Map<String, String> getHeaders() {

        // Starts from the analytics headers; Authorization is read from the application at send
        // time, not when the request was built.
        Map<String, String> headers = Util.addAnalyticHeader(null);
        String xpchdigestSignature = null;
        try {
            String authToken = GalberiaApplication.getAppliation().getAuthToken();

            headers.put(Param_Authorization, authToken);

            String urlWithParams = getDetailedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Share_A_Card).replace(":uuid", uuid), epochTime);

            // Volley's getBody encodes the email and passcode from getParams, so the digest covers
            // the same form body that is sent.
            xpchdigestSignature = Util.getXPCHSignature(urlWithParams, new String(this.getBody(), "UTF-8"));

            String xpchsecret = GalberiaApplication.getAppliation().getHMacSecretId();

            // x-pch-hash is the MD5 of the HMAC secret followed directly by the epoch time, e.g.
            // secret "s" and time "123" give the MD5 of "s123".
            String digestSignature = Util.getMD5(xpchsecret + this.epochTime);

            headers.put(PARAM_X_PCH_HASH, digestSignature);
        } catch (Exception e) {
            // If any step throws, the stack trace is printed only in non-release builds, and
            // x-pch-digest is still put below, as null when the signature was not computed.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        headers.put(PARAM_X_PCH_HEADER, xpchdigestSignature);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<String, String>();
        params.put(Param_EMAIL_ID, email);
        params.put(Param_PASSCODE, passcode);

        return params;
    }
}
