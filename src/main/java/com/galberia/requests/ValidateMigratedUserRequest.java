/*
 * Validates a migrated user by sending a verification token and mode to a signed endpoint, using
 * the HTTP method the caller chooses, and passes the raw reply string to onSuccess. getParams
 * supplies the token and mode. getHeaders form-encodes them through Volley's getBody and signs
 * that text together with the endpoint URL and epochTime. The reply is not parsed as JSON here, so
 * the listener receives the text as returned.
 */
package com.galberia.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class ValidateMigratedUserRequest extends StringRequest {

	private static final String Param_Authorization = "Authorization";
	/**
	 * Kept apart from the listener given to StringRequest because deliverResponse is overridden
	 * and calls it directly.
	 */
	private Response.Listener<String> onSuccess;
	private String verificationToken;
	private String epochTime;
	private String verificationMode;

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	public static final String Param_VerificationToken = "token";
	public static final String Param_VerificationMode = "verification_mode";

	public ValidateMigratedUserRequest(Context context, String verificationToken, String verificationMode,
			Listener<String> onSuccess, ErrorListener onError, String epochTime, int method) {
		// method is passed to Volley unchanged, such as Request.Method.POST; the URL carries the
		// client and hash query parameters whatever the method.
		super(method, getDetailedUrl(ApiHandler.getInstance().getApiValidateMigratedUser(), epochTime), onSuccess, onError);
		this.onSuccess = onSuccess;
		this.verificationToken = verificationToken;
		this.epochTime = epochTime;
		this.verificationMode = verificationMode;
		// Retries are fixed at 2 here rather than read from a resource; with multiplier 1.0 each
		// retry doubles the timeout.
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 2, 1.0f));
	}

	/**
	 * Builds the client and hash query; getHeaders calls it again with the validation endpoint, so
	 * the signed URL uses the same epochTime.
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
	protected void deliverResponse(String response) {
		// A null reply is dropped without calling onSuccess.
		if (response != null) {
			this.onSuccess.onResponse(response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded with the response charset, or ISO-8859-1 when Content-Type gives none; only
			// failures in this step become a ParseError.
			String strResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(strResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		String sign = null;
		Map<String, String> params = Util.addAnalyticHeader(null);
		try {
			params.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());

			// getParams here always returns a new map, so the body is signed; the empty-body
			// branch is only reached if getParams returns null.
			if (getParams() != null) {
				// getBody form-encodes getParams in UTF-8 as URL-encoded key=value pairs, in
				// HashMap iteration order, and that text is signed with the endpoint URL.
				sign = Util.getXPCHSignature(
						getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_VALIDATE_MIGRATE_USER), epochTime),
						new String(getBody(), "UTF-8"));
			} else {
				sign = Util.getXPCHSignature(
						getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_VALIDATE_MIGRATE_USER), epochTime),
						"");
			}

			// The hash header is Util.getMD5 of the HMac secret id with epochTime appended.
			params.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			// Any exception here, including an encoding failure in getBody, leaves sign null.
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		// Put even after a failure, when it holds null.
		params.put(PARAM_X_PCH_HEADER, sign);
		return params;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// An empty or null token is left out, so the body then carries only verification_mode.
		if (!TextUtils.isEmpty(verificationToken)) {
			params.put(Param_VerificationToken, verificationToken);
		}
		// verification_mode is always put, even when the mode passed in is null.
		params.put(Param_VerificationMode, verificationMode);
		return params;
	}

}
