/*
 * Fetches the user's balance with a signed GET and stores the parsed result on the application
 * object before handing it to the listener. The URL carries the client id and epochTime.
 * getHeaders signs the rebuilt URL with an empty body, since a GET sends no form parameters.
 * Delivery assumes the parsed type is BalanceDetails.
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
import com.galberia.models.BalanceDetails;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BalanceRequest<T> extends Request<T> {
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	private static final String Param_Authorization ="Authorization";
	private final Gson mGson;
	private Response.Listener<T> listener;
	private Type type;
	private String epochTime;
	private Priority priority = Priority.HIGH;

	/**
	 * Adds the client id and the epoch time, as the hash parameter, to the given URL.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation()
				.getHMacClientId()));
		valuePairs.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		url = Util.getUrlWithParams(url, valuePairs);
		return url;
	}

	public BalanceRequest(Context context, Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Priority mPriority,String epochTime) {
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiUserBalance(),epochTime), errorListener);
		this.epochTime=epochTime;
		this.priority = mPriority;
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		this.priority = mPriority;
		// The timeout and retry count are read through the passed context. A 1.0 backoff doubles
		// the timeout on each retry.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), context.getResources()
				.getInteger(R.integer.api_max_retries), 1.0f));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> res = null;
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			res = Response.success(mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// The stack trace is printed only outside release builds, and the failure reaches the
			// error listener as a ParseError.
			if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
			return Response.error(new ParseError(e));
		}
		return res;
	}

	@Override
	protected void deliverResponse(T response) {
		// The cast requires T to be BalanceDetails; any other type throws ClassCastException here
		// before the listener runs. The balance is saved and the check-in dirty flag is cleared
		// first, so the listener sees the updated state. A null response is still passed to
		// setBalanceDetails and then to the listener, if one is set.
		BalanceDetails detailSaved = (BalanceDetails) response;
		GalberiaApplication.getAppliation().setBalanceDetails(detailSaved);
		GalberiaApplication.getAppliation().setCheckinDirty(false);
		if (listener != null)
	   		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		String signatureDigest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try{
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			String urlWithHash = getDetailedUrl(GalberiaApplication.getAppliation()
					.getEndPoint(R.string.API_User_Balance),this.epochTime);
			String secret = GalberiaApplication.getAppliation().getHMacSecretId();
			// The body part of the signature is the empty string because a GET carries no form
			// parameters.
			signatureDigest = Util.getXPCHSignature(urlWithHash, "");
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(secret+this.epochTime));
		}catch (Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
		}

		// If signing threw above, a null digest is put here.
		headers.put(PARAM_X_PCH_HEADER,signatureDigest);
		return headers;

	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * @param mPriority the mPriority to set
	 */
	public void setPriority(Priority mPriority) {
		this.priority = mPriority;
	}

}
