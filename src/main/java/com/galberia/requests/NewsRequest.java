/*
 * Fetches the user's notification list with a signed GET and hands it to a listener as a list
 * parsed by Gson. The constructor builds the URL from the ApiHandler news endpoint, adding client
 * and hash query parameters, where hash carries the epochTime passed in. getHeaders later rebuilds
 * a URL from the application's endpoint resource with that same epochTime and uses it for the
 * digest and hash headers. Volley calls parseNetworkResponse on a worker thread and
 * deliverResponse on the main thread, so any parsing failure reaches the error listener as a
 * ParseError.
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
import com.galberia.models.UserNotification;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsRequest<T> extends Request<T> {

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";

    protected final Gson gson;
    protected Response.Listener<T> listener;

    /**
     * Kept so that getHeaders uses the same timestamp the constructor put in the URL's hash
     * parameter.
     */
    private String epochTime;

    public NewsRequest(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, String epochTime) {
        //noinspection deprecation
        super(Method.GET,
                getDetailedUrl(ApiHandler.getInstance().getApiUserNews(),epochTime),
                errorListener);

        this.listener = listener;
        this.gson = new Gson();
        this.epochTime = epochTime;

        // Responses are neither stored in nor served from Volley's cache, so every send goes to
        // the network.
        setShouldCache(false);

        int connectTimeout = context.getResources().getInteger(R.integer.api_timeout);
        int maxRetries = context.getResources().getInteger(R.integer.api_max_retries);
        // Each retry adds the current timeout times the multiplier. With DEFAULT_BACKOFF_MULT of 1
        // and a 2000 ms timeout, for example, attempts wait 2000, 4000 and 8000 ms, up to
        // api_max_retries retries.
        setRetryPolicy(new DefaultRetryPolicy(connectTimeout, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @SuppressWarnings("deprecation")
    public static String getDetailedUrl(String api1, String epochTime) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        nameValuePairList.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairList.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(api1, nameValuePairList);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header; HttpHeaderParser falls
            // back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));

            ArrayList<UserNotification> users = gson.fromJson(jsonString, new TypeToken<List<UserNotification>>(){}.getType());

            // Unchecked cast: T must be a type that the parsed ArrayList of UserNotification can
            // be assigned to, or the listener gets a ClassCastException.
            return Response.success((T) users,HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Any exception, such as malformed JSON or an unsupported charset, becomes a
            // ParseError for the error listener; the stack trace prints only in non-release
            // builds.
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // listener is not final and may be null, in which case a successful result is not
        // delivered.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Priority getPriority() {
        // HIGH makes Volley's queue take this request ahead of NORMAL and LOW ones.
        return Priority.HIGH;
    }


    @Override
    public Map<String, String> getHeaders() {

        // Starts from the analytics headers that Util supplies, then adds Authorization,
        // x-pch-hash and x-pch-digest.
        Map<String,String> headers = Util.addAnalyticHeader(null);
        String xpchSignature = null;

        try {
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());

            final String urlQueryString = getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_News),epochTime);
            // The digest covers the rebuilt query URL and an empty body, because this GET sends no
            // body.
            xpchSignature = Util.getXPCHSignature(urlQueryString, "");

            // x-pch-hash is the MD5 of the HMAC secret id followed by epochTime.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Placed outside the try, so if any step above throws, the digest header is still sent,
        // holding null.
        headers.put(PARAM_X_PCH_HEADER, xpchSignature);

        return headers;
    }

}
