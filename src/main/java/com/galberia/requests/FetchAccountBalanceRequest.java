/*
 * Fetches the account balance with a signed GET and turns the JSON reply into an object of the
 * caller-supplied Type using Gson. The constructor fixes the URL with the client id and epochTime
 * query parameters. getHeaders signs a URL built the same way from the endpoint resource with an
 * empty body, and adds the auth token and an MD5 of the HMAC secret plus epochTime. Parsed results
 * reach the listener through deliverResponse, while errors take Volley's default path to the error
 * listener.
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

/**
 * T must match the Type given to the constructor, because the Gson result is cast to T without any
 * check.
 */
public class FetchAccountBalanceRequest<T> extends Request<T> {

	private static final String PARAM_HASH = "hash";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String Param_Authorization = "Authorization";
	private static final String PARAM_CLIENT_ID = "client";
	/**
	 * Defaults to HIGH, but the constructor overwrites it with the caller's priority.
	 */
	private Priority priority = Priority.HIGH;
	private final Gson mGson;
	private Response.Listener<T> listener;
	private Type type;
	private String xpchHeader;
	private String epochTime;


	public FetchAccountBalanceRequest(Type type,Response.Listener<T> listener,
												Response.ErrorListener errorListener, Request.Priority priority, String epochTime) {
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiFetchAccountBalance(),epochTime),
				errorListener);
		this.priority = priority;
		this.type = type;
		this.listener = listener;
		mGson = new Gson();
		this.epochTime = epochTime;
		this.priority = priority;
		// Timeout and retry count come from integer resources. A backoff multiplier of 1 doubles
		// the timeout after each failure, so T becomes 2T and then 4T.
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources()
				.getInteger(R.integer.api_timeout), GalberiaApplication
				.getAppliation().getResources().getInteger(R.integer.api_max_retries), 1));
	}

	/**
	 * Appends client (the HMAC client id) and hash (epochTime) to the URL, for both the request
	 * itself and the signature.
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
			// Decodes with the response charset, then lets Gson build an instance of type.
			// Malformed JSON or a type mismatch becomes a ParseError, and the stack trace is
			// printed only in non-release builds.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return (Response<T>) Response.success(mGson.fromJson(jsonString, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}


	@Override
	protected void deliverResponse(T response) {
		// A null listener means the parsed result is dropped.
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
		Map<String, String> headers = Util.addAnalyticHeader(null);
		String xpchSignature = null;
		try {
			// Authorization is added first, so it survives even if signing below throws.
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			// Signs the URL rebuilt from the endpoint resource with the same epochTime, using an
			// empty body because a GET carries none.
			xpchSignature = Util.getXPCHSignature(
					getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Fetch_Account_Balance), epochTime), "");
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
			ex.printStackTrace();
		}
		// Always added, with a null value if signing failed.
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
