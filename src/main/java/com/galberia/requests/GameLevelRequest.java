/*
 * Fetches game level information with a signed GET and parses the JSON into the caller's Type with
 * Gson. The request URL is the base API plus the level path resource, with client id and epochTime
 * query parameters. getHeaders signs a URL built from the endpoint resource with an empty body and
 * adds the auth token and an MD5 of the HMAC secret plus epochTime. Results go to the listener,
 * and errors take Volley's default path.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameLevelRequest<T> extends Request<T> {

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String Param_Authorization = "Authorization";
	private Priority priority = Priority.NORMAL;
	private final Gson mGson;
	private Response.Listener<T> listener;
	private Type type;
	private String epochTime;

	public GameLevelRequest(Context mContext, boolean isGameStarted, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Request.Priority priority, String epochTime) {
		super(Method.GET, getDetailedUrl(getGameLevelInfo(mContext), epochTime),
				errorListener);
		this.priority = priority;
		this.listener = listener;
		mGson = new Gson();
		this.priority = priority;
		this.type = type;
		this.epochTime = epochTime;
		// DEFAULT_BACKOFF_MULT is 1, so the timeout doubles on each retry.
		setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
				.getInteger(R.integer.api_timeout), mContext.getResources()
				.getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Appends client (the HMAC client id) and hash (epochTime) to the URL.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication
				.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, params);
	}

	/**
	 * Joins the base API with the level path resource to form the request URL.
	 */
	private static String getGameLevelInfo(Context mContext) {
		return AppSpecificConstatnts.getBaseApi() + mContext.getString(R.string.API_Gaming_Level);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Gson builds an instance of type from the decoded text. A parse failure becomes a
			// ParseError, with a stack trace printed only outside release builds.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return (Response<T>) Response.success(
					mGson.fromJson(jsonString, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}


	@Override
	protected void deliverResponse(T response) {
		// Parsed results are dropped when no listener was given.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		String xpchSignature = null;
		try {
			// Authorization comes before signing, so it stays set even if signing throws.
			headers.put(Param_Authorization, GalberiaApplication.getAppliation()
					.getAuthToken());
			// Signs with an empty body because the GET sends none.
			xpchSignature = Util.getXPCHSignature(
					getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Gaming_Level),epochTime), "");
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
			ex.printStackTrace();
		}
		// Always set, and null if signing failed.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);
		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

}
