/*
 * Requests the user's notification list with an authenticated GET and deserialises it with the
 * Gson type the caller supplies. The URL and the signed headers share the stored epochTime, and
 * the token passed to the constructor is sent as Authorization. deliverResponse treats the parsed
 * value as an ArrayList before handing it on, so the supplied type must deserialise to a list.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class UserNotificationRequest<T> extends Request<T> {
	private static final String Param_Authorization = "Authorization";
	private Priority priority = Priority.NORMAL;
	/**
	 * Gson target for the reply; it must yield an ArrayList, or deliverResponse fails its cast. A
	 * List type also works, since Gson builds it as an ArrayList.
	 */
	private Type type;
	private final Gson mGson;
	private Listener<T> listener;
	private String authToken;
	private String epochTime;

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	public UserNotificationRequest(Context context, boolean authenticatedAccess, String authToken, Type type,
			Listener<T> listener, final ErrorListener errorListener, Priority priority, String epochTime) {
		// The static getDetailedUrl is called in the super() argument, so the URL is fixed before
		// any field is assigned.
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiUserNotifications(), epochTime), errorListener);

		this.priority = priority;
		this.type = type;
		this.listener = listener;
		this.mGson = new Gson();
		this.priority = priority;
		this.authToken = authToken;
		this.epochTime = epochTime;
		// Timeout and retry count come from resources; a multiplier of 1.0 doubles the timeout
		// each retry.
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Returns baseUrl with the client id and epochTime appended as the client and hash query
	 * parameters.
	 */
	public static String getDetailedUrl(String baseUrl, String epochTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, epochTime));

		String requestParams = null;
		requestParams = Util.getUrlWithParams(baseUrl, params);
		return requestParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// fromJson's result is returned as T unchecked; a JSON syntax error throws and is
			// caught below.
			return Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			// The ParseError reaches the error listener, and deliverResponse is not called for
			// this reply.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// This cast runs before the listener check, so a non-list reply throws ClassCastException
		// even when no listener is set; a null reply passes the cast.
		ArrayList userNotifications = (ArrayList) response;
		if (this.listener != null) {
			this.listener.onResponse((T) userNotifications);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> params = Util.addAnalyticHeader(null);
		String sign = null;
		try {
			// Uses the token stored at construction, not one read from the application at send
			// time.
			params.put("Authorization", authToken);
			// Signature input is the endpoint URL rebuilt from getEndPoint with the same
			// epochTime, plus an empty string as body.
			sign = Util.getXPCHSignature(
					getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Notifications), epochTime),
					"");
			params.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

		// Put after the try, so the header is present even when signing threw; in that case its
		// value is null.
		params.put(PARAM_X_PCH_HEADER, sign);
		return params;
	}

	/**
	 * Volley sorts pending requests by this priority before their sequence number.
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

}
