/*
 * Sends a signed DELETE to the logout endpoint and passes the raw string reply to the caller's
 * listener. The constructor builds the request URL from the base API and the logout path resource,
 * adding client id and epoch. getHeaders signs a URL rebuilt through the app's getEndPoint, so
 * both routes must give the same address for the digest to match.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoutRequest extends StringRequest {

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private final String Param_Authorization = "Authorization";
	/**
	 * The token comes from the caller rather than the application, so logout can still send it
	 * after the app's own copy has been cleared.
	 */
	private String authToken = null;
	private Priority mPriority = Priority.NORMAL;
	private String epochTime;

	public LogoutRequest(Context context, String mAuthToken, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {

		super(Method.DELETE, getDetailedUrl(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User_Logout) , epochTime), listener, errorListener);

		this.authToken = mAuthToken;
		this.epochTime = epochTime;

            // Three retries with multiplier 2: each retry adds twice the current timeout, so 5000
            // ms grows to 15000, then 45000, then 135000.
            setRetryPolicy(new DefaultRetryPolicy( context.getResources().getInteger(
				R.integer.api_timeout), 3, 2));

	}

	/**
	 * Query parameters are client (HMAC client id) and hash (the epoch), the same pair the
	 * signature is computed over.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair(PARAM_CLIENT_ID,
                GalberiaApplication.getAppliation().getHMacClientId()));
		urlParams.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, urlParams);

	}
	
	@Override
	public Map<String, String> getHeaders() {
		String xpchSignature = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try {
			headers.put(Param_Authorization, authToken);
			// An empty body is signed because a DELETE here carries none.
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation()
					.getEndPoint(R.string.API_User_Logout), epochTime),
                    "");
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		// Put even when signing failed, in which case its value is null.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);
		
		return headers;
	}
	
	@Override
	public Priority getPriority() {
		return mPriority;
	}

	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}

}
