/*
 * Builds an authenticated GET for the user's gift cards and turns the JSON reply into a
 * caller-chosen type with Gson. The constructor fixes the request URL once, adding the client id
 * and the caller's epoch value through getDetailedUrl. getHeaders rebuilds a matching URL from the
 * app's endpoint resource to compute the digest header, and pairs it with an MD5 of the secret id
 * and the same epoch. Volley calls parseNetworkResponse on a worker thread, and deliverResponse
 * then passes the parsed object to the listener.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class ListGiftCardsRequest<T> extends Request<T> {
	/**
	 * Gson target for the reply; the result is returned as T unchecked, so it must describe the
	 * same type as T or the listener fails with a ClassCastException.
	 */
	private Type type;
	private Response.Listener<T> listener;
	private final Gson mGson;
	private Priority priority = Priority.HIGH;
	/**
	 * The same epoch string goes into the URL's hash parameter and into both signature headers, so
	 * a request keeps it for its whole life, retries included.
	 */
	private String epochTime;
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private final String Param_Authorization = "Authorization";

	public ListGiftCardsRequest(Type type, Response.Listener<T> mResponseListener,
			Response.ErrorListener errorlistener, Priority priority, String epochTime) {
		super(Method.GET,
				getDetailedUrl(ApiHandler.getInstance().getApiListGiftCards(),
						epochTime), errorlistener);
		this.priority = priority;
		this.type = type;
		this.listener = mResponseListener;
		this.mGson = new Gson();
		this.priority = priority;
		this.epochTime = epochTime;

		// Volley adds timeout × multiplier after each retry, so a multiplier of 1 doubles the
		// wait: a 10000 ms timeout becomes 20000, then 40000.
		setRetryPolicy(new DefaultRetryPolicy((GalberiaApplication
				.getAppliation().getResources()
				.getInteger(R.integer.api_timeout)), GalberiaApplication
				.getAppliation().getResources()
				.getInteger(R.integer.api_max_retries), 1));

	}

	/**
	 * Appends client (the app's HMAC client id) and hash (the epoch) as query parameters;
	 * getHeaders calls it again so the signed URL carries the same parameters as the one sent.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication
				.getAppliation().getHMacClientId()));
		urlParams.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, urlParams);

	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; when none is given, Volley falls
			// back to ISO-8859-1.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

				return Response.success(
						mGson.fromJson(json, type),
                        HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
			// Any failure, a bad charset or JSON that does not match type, reaches the error
			// listener as a ParseError instead of crashing the worker thread.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// With no listener the parsed result is dropped without notice.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		String xpchSignature = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);

		try {
			// Authorization is put first, so it is still sent if signing or hashing throws below.
			headers.put(Param_Authorization, GalberiaApplication.getAppliation()
					.getAuthToken());
			// Signs the endpoint URL with the same client and hash parameters and an empty body,
			// since a GET sends none.
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication.getAppliation().getEndPoint(
							R.string.API_List_Gift_Cards_Of_User)
					          , epochTime), "");
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication
							.getAppliation().getHMacSecretId() + epochTime));

		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		// Put outside the try, so when signing fails the digest header is still added, with a null
		// value.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);

		return headers;
	}

	@Override
	public com.android.volley.Request.Priority getPriority() {
		return priority;
	}

	/**
	 * Volley's queue orders a request by priority when it is added, so set this before queueing.
	 */
	public void setPriority(Priority priority) {
		this.priority = priority;
	}
}
