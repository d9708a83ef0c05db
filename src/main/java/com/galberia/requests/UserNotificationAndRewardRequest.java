/*
 * Fetches the user's notifications and rewards with an authenticated GET and always decodes the
 * reply as UserNotificationAndRewards, whatever T the caller picks. The constructor builds the URL
 * with the client id and epochTime and stores the caller's auth token. getHeaders later reuses
 * both: the token for Authorization, and epochTime for the signed URL and the hash header. The
 * priority passed in replaces the NORMAL default and decides where Volley places the request in
 * its queue.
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
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserNotificationAndRewardRequest<T> extends Request<T> {
	protected Priority priority = Priority.NORMAL;
	protected Listener<T> listener;
	private static final String Param_Qty = "qty";
	/**
	 * Captured at construction and sent unchanged as Authorization, so a token refreshed later
	 * elsewhere in the app is not picked up by this instance.
	 */
	protected String authToken;
	protected final Gson gson;
	private String epochTime;

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	public UserNotificationAndRewardRequest(Context context, boolean authenticatedAccess, String authToken,
			Listener<T> listener, ErrorListener errorListener, Priority priority, String epochTime) {
		// getDetailedUrl must be static because it runs inside the super() call, before the fields
		// are set.
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiUserNotificationsAndRewards(), epochTime),
				errorListener);

		this.priority = priority;
		this.listener = listener;
		gson = new Gson();
		this.priority = priority;
		this.authToken = authToken;
		this.epochTime = epochTime;
		// Timeout and retry count come from integer resources; the 1.0 multiplier doubles the
		// timeout after each failed attempt.
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Produces baseUrl plus client and hash parameters via Util.getUrlWithParams; epochTime
	 * travels as the hash value.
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
			// The unchecked cast means T must be UserNotificationAndRewards or a supertype.
			// Otherwise the ClassCastException appears when the listener receives the value, not
			// here as a ParseError.
			return Response.success((T) gson.fromJson(json, UserNotificationAndRewards.class),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// With a null listener the parsed reply is dropped without notice.
		if (this.listener != null)
			this.listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> params = Util.addAnalyticHeader(null);
		String sign = null;
		try {
			params.put("Authorization", authToken);
			// The signature covers the endpoint URL from getEndPoint with the same epochTime, and
			// an empty body because the GET sends none.
			sign = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Notifications_And_Rewards), epochTime),
					"");
			params.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

		// Outside the try: after a failure above, x-pch-digest is still put, holding null.
		params.put(PARAM_X_PCH_HEADER, sign);
		return params;
	}

	/**
	 * Volley orders waiting requests by this value first and by sequence number second.
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

}
