/*
 * Deletes one user notification with a signed DELETE to the notifications-and-rewards endpoint
 * followed by the notification id. The constructor builds the URL with client id and epoch, and
 * getHeaders signs the same path rebuilt through getEndPoint with an empty body. The auth token is
 * captured when the object is created, and the string reply goes straight to the caller's
 * listener.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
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

public class NewsDeleteRequest extends StringRequest {

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	protected Priority defaultPriority = Priority.IMMEDIATE;
	private Priority mPriority = Priority.IMMEDIATE;
	protected String notificationId;
	/**
	 * Field initialisers run as construction begins, so the token is the one current at creation,
	 * not at send time or on a retry.
	 */
	protected String authToken = GalberiaApplication.getAppliation()
			.getAuthToken();
	private String epochTime;

	public NewsDeleteRequest(Context context, String notificationId,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			String epochTime) {

		// The id is joined with a slash; a null id becomes the text "null" in the path.
		super(Method.DELETE, getDetailedUrl(ApiHandler.getInstance()
						.getApiUserNotificationsAndRewards() + "/" + notificationId,
						epochTime), listener, errorListener);
		this.notificationId = notificationId;
		this.epochTime = epochTime;

		// Three retries with multiplier 2, so each retry's timeout is three times the previous
		// one.
		setRetryPolicy(new DefaultRetryPolicy((context.getResources()
				.getInteger(R.integer.api_timeout)), 3, 2));

	}

	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		urlParams.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication
				.getAppliation().getHMacClientId()));
		urlParams.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, urlParams);

	}

	@Override
	public Map<String, String> getHeaders() {
		String xpchSignature = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try {
			headers.put(Param_Authorization, authToken);
			// The signed path must match the request URL exactly, id and query parameters
			// included, or the digest will not agree.
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication.getAppliation().getEndPoint(
							R.string.API_User_Notifications_And_Rewards)
							+ "/"
							+ notificationId, epochTime), "");
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication
					.getAppliation().getHMacSecretId() + epochTime));

		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		// If anything above threw, this header is sent with a null value.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);

		return headers;
	}

	private final String Param_Authorization = "Authorization";

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}

}
