/*
 * Fetches redemptions with a signed GET to the same endpoint that redemption creation posts to,
 * and parses the reply into the caller's type. The auth token comes from the caller rather than
 * from the application. The signature covers an empty body because the request sends no params.
 * Priority starts as the constructor argument and can be changed with setPriority.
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

public class RedemptionListRequest<T> extends Request<T> {
	private final Gson mGson;
	/**
	 * Default NORMAL is overwritten by the constructor argument.
	 */
	private Priority priority = Priority.NORMAL;
	private Response.Listener<T> listener;
	private Type type;
	/**
	 * Token supplied by the caller. getHeaders sends it as Authorization, so it can differ from
	 * the token the application currently holds.
	 */
	private String authToken;

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private String epochTime;
	
	private static final String Param_Authorization = "Authorization";

	/**
	 * Make a GET request and return a parsed object from JSON.
	 */
	public RedemptionListRequest(Context context, boolean fromCache, String token, final Type type,
			final Response.Listener<T> listener, Response.ErrorListener errorListener, Priority p, String epoch) {

        // GET to getApiRedemptionsCreate with the client/epoch query added. getParams is not
        // overridden, so there is no form body.
        super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiRedemptionsCreate(), epoch), errorListener);
		this.priority = p;
        this.type = type;
        this.authToken = token;
        this.listener = listener;
		mGson = new Gson();
		this.priority = p;

        this.epochTime = epoch;

		// Timeout and retry count come from the Context's integer resources. The default backoff
		// doubles the timeout on each retry.
		this.setRetryPolicy(
				new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
						context.getResources().getInteger(R.integer.api_max_retries),
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds "client" and "hash" (the epoch) through Util.getUrlWithParams. It is used for the
     * request URL and for the signed string.
     */
    public static String getDetailedUrl(String url, String epoch) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair(PARAM_HASH, epoch));
        return Util.getUrlWithParams(url, parameters);
    }

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson parses into the caller's type. An empty body gives null, which still counts as
			// success and is passed to the listener.
			return (Response<T>) Response.success(mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
			e.printStackTrace();
			// Decoding or JSON failures reach the error listener as a ParseError, with the stack
			// trace printed only outside release builds.
			return (Response<T>) Response.error(new ParseError(e));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// Delivery is skipped when no listener was given.
		if (listener != null)
			listener.onResponse((T) response);
	}

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            // Uses the stored token, not the application's auth token as the other request classes
            // do.
            headers.put(Param_Authorization, authToken);


            // Signs the endpoint from getEndPoint with the query added, and an empty string as the
            // body to match a request with no params.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Redemptions_create), epochTime), "");

            // Hash header value is Util.getMD5 of the HMAC secret id joined to the epoch.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

        } catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
            e.printStackTrace();
        }

        // Set after the try, so the header is present even if signing threw, holding null then.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }
	
	@Override
	public Priority getPriority() {
		// Returns the value from the constructor or from the latest setPriority call.
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}
}
