/*
 * Posts the user's e-mail as a signed form to the forgot-password endpoint and delivers the raw
 * body. Besides the usual client and hash query parameters and the x-pch headers, responses and
 * errors are passed to ShapeNetworkUtils.parseResponseHeaders with the application's api guard.
 * The final header map is run through ShapeNetworkUtils.getRequestHeaders for the request URL.
 * getHeaders relies on getBody, which Volley builds from getParams, so the body that is signed is
 * the form that is sent.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.ShapeNetworkUtils;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request that posts the user's e-mail to the forgot-password endpoint.
 * 
 * @param <T> Type delivered to the success listener
 */
public class ForgotPasswordRequest<T> extends Request<T> {


	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private final String Param_EMAIL_ID = "email";
	private final String Param_Authorization = "Authorization";
	private Response.Listener<T> onSuccess = null;
	private String email;
	private String epochTime;


	public ForgotPasswordRequest(String emailId, Response.Listener<T> onSuccess,
								 Response.ErrorListener errorListener, String epochTime) {
		super(
				Method.POST,
				getDetailedUrl(ApiHandler.getInstance().getApiUserForgotPassword(), epochTime),
				errorListener);
		this.email = emailId;
		this.epochTime = epochTime;
		this.onSuccess = onSuccess;
		// Timeout and retry count come from resources, and a backoff multiplier of 1 doubles the
		// timeout on each retry.
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
				GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), 1));
	}

	/**
	 * Adds client (the HMAC client id) and hash (epochTime) query parameters to the URL.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication
				.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is delivered as a String and cast to T, so at runtime the listener always
			// receives a String, whatever T is declared as.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Response headers are handed to the api guard before the success result is built, and
			// an exception here also ends in a ParseError.
			ShapeNetworkUtils.parseResponseHeaders(response, GalberiaApplication.getAppliation().getApiGuard());
			return (Response<T>) Response.success(jsonString,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(final T response) {
		// A null response skips the callback.
		if (response != null) {
			onSuccess.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if(error!=null) {
			// networkResponse can be null, for example when no reply arrived; it is passed on as
			// is.
			ShapeNetworkUtils.parseResponseHeaders(error.networkResponse, GalberiaApplication.getAppliation().getApiGuard());
		}
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		String xpchSignature = null;
		try {
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			// Volley encodes getParams as a UTF-8 form body, so decoding it as UTF-8 reproduces
			// the exact text that is signed.
			String postVal = new String(getBody(), "UTF-8");
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_ForgotPassword), epochTime), 
					postVal);
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
			ex.printStackTrace();
		}
		// Added even when signing failed, in which case it holds null.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);
		// The guard helper receives the URL built from ApiHandler's endpoint together with the
		// collected headers, and its result is what Volley sends.
		return ShapeNetworkUtils.getRequestHeaders(getDetailedUrl(
				ApiHandler.getInstance().getApiUserForgotPassword(), epochTime),
				headers, GalberiaApplication.getAppliation().getApiGuard());
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		// The body carries only the email field.
		params.put(Param_EMAIL_ID, email);
		return params;
	}
}
