/*
 * Fetches a card's history by uuid with a signed GET and lets Gson turn the JSON body into the
 * caller's Type. The constructor puts the uuid in place of ":uuid" in the history endpoint and
 * appends client and hash parameters, and the time value serves as the hash. getHeaders repeats
 * that substitution on the endpoint lookup to sign the same path, adds Authorization, and adds an
 * MD5 hash header built from the same time. Parse results are only handed to the listener; no
 * shared state is changed.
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
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CardHistoryRequest<T> extends Request<T> {

    private Response.Listener<T> listener;
    /**
     * Gson parses into this Type, so it must match T; the cast is unchecked.
     */
    private Type type;
    private final Gson mGson;

    /**
     * Stored so getHeaders can sign the same uuid-specific path the constructor requested.
     */
    private String uuid;
    private Priority priority = Priority.HIGH;
    private String epochTime;

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String Param_Authorization = "Authorization";

    public CardHistoryRequest(Context context, String uuid, Type type, Response.Listener<T> listener,
                              Response.ErrorListener errorListener, Priority priority, String time) {

        // The placeholder is replaced in the API handler's template; the time becomes the hash
        // parameter.
        super(Request.Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiCardHistory().replace(":uuid", uuid), time), errorListener);
        this.uuid = uuid;
        this.priority = priority;
        this.type = type;
        epochTime = time;

        this.listener = listener;
        mGson = new Gson();

        this.priority = priority;
        // Timeout and retry count come from integer resources, with Volley's default backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static String getDetailedUrl(String url, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, hash));

        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {

        try {
            // The charset follows the Content-Type header; decoding or Gson errors become a
            // ParseError, logged only outside release builds.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            T response = mGson.fromJson(jsonString, type);

            return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(T response) {

        // A null listener means the parsed history is dropped without error.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only delegates, so the constructor's error listener receives the failure.
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Util.addAnalyticHeader(null);

        String signature = null;

        try {
            headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // The digest covers the uuid-substituted path with client and hash parameters and an
            // empty body string.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Card_History).replace(":uuid", uuid), epochTime), "");

            // The MD5 is taken over the HMAC secret id followed by the time value.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // A failure above leaves the signature null, and the header is still added.
        headers.put(PARAM_X_PCH_HEADER, signature);

        return headers;
    }

    @Override
    public Priority getPriority() {
        // Volley uses this to order queued requests; setPriority must be called before enqueueing
        // to take effect.
        return priority;
    }

    public void setPriority(Priority priority)
    {
        this.priority=priority;
    }
}
