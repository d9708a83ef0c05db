/*
 * Builds an authenticated GET to the user-account endpoint and turns its JSON reply into the
 * caller's type T. The URL carries the HMAC client id and the caller's epochTime as query
 * parameters. epochTime is kept in a field so getHeaders can rebuild the same query when it signs
 * the request. Volley runs parseNetworkResponse on a worker thread and then deliverResponse, which
 * hands the parsed object to the listener.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * type is the Gson target for the reply body and must match T, since parseNetworkResponse returns
 * the parsed object unchecked.
 */
public class UserAccountRequest<T> extends Request<T> {
	private final String Param_Authorization = "Authorization";
	private Type type;
	private final Gson mGson;
	private Listener<T> listener;
	/**
	 * Sent as the hash query parameter and reused for the x-pch-hash header, so the URL and the
	 * headers stay tied to one value.
	 */
	private String epochTime;

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	public UserAccountRequest(Context context, Type type, Listener<T> listener, final ErrorListener errorListener,
			String epochTime) {
		// getDetailedUrl has to be static because it runs inside the super() argument, before any
		// field of this object is set.
		super(Method.GET, getDetailedUrl(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User_Account), epochTime),
				errorListener);

		this.type = type;
		this.listener = listener;
		this.mGson = new Gson();
		this.epochTime = epochTime;
		// With a backoff multiplier of 1.0 Volley doubles the timeout on each retry: an
		// api_timeout of 5000 ms gives 5000, then 10000, then 20000.
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Appends client and hash query parameters, in that order, to baseUrl through
	 * Util.getUrlWithParams.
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
			// parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (this.listener != null)
			this.listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {

		Map<String, String> params = Util.addAnalyticHeader(null);
		String sign = null;
		try {
			params.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			// The signed URL is rebuilt from getEndPoint with the stored epochTime and an empty
			// body, not read back from getUrl().
			sign = Util.getXPCHSignature(
					getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Account), epochTime),
					"");
			params.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

		// Put outside the try, so if any earlier step throws, x-pch-digest is still added, with a
		// null value.
		params.put(PARAM_X_PCH_HEADER, sign);

		return params;
	}

}
