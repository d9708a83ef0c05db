/*
 * Sends a POST that adds an existing card, given its number, epin and optional design id, and
 * parses the JSON reply with Gson into the caller's type. The URL carries the client id and the
 * caller's epochTime as query parameters. getHeaders signs a URL built the same way plus the form
 * body, so the epochTime passed to the constructor serves both. Non-null replies reach the
 * listener, and failures reach the error listener through Volley.
 */
package com.galberia.requests;

import android.content.Context;
import android.text.TextUtils;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddExistingCardRequest<T> extends Request<T> {

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	private final String Param_CARD_NUMBER = "card_number";
	private final String Param_EPIN = "epin";
	private final String Param_DESIGN_ID ="design_id";
	private final String Param_Authorization ="Authorization";
	private final Gson mGson;
	private Response.Listener<T> onSuccess;
	private Request.Priority priority = Request.Priority.HIGH;
	private String cardNumber;
	private String epin;
	private String designId;
	private Type type;
	private String epochTime;


	/**
	 * Appends client and hash parameters to the given URL. The hash value is the epoch time string
	 * itself, not a digest.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation()
				.getHMacClientId()));
		valuePairs.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		url = Util.getUrlWithParams(url, valuePairs);
		return url;
	}

	public AddExistingCardRequest(Context context, Type type,
			String cardNumber, String epin,String designId, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Request.Priority mPriority,String epochTime) {
		// super must run before the fields are set, so the URL is built from the epochTime
		// argument directly.
		super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiAddExistingCard(), epochTime), errorListener);
		this.priority = mPriority;
		this.type = type;
		this.onSuccess = listener;
		mGson = new Gson();
		this.cardNumber = cardNumber;
		this.epin = epin;
		this.designId = designId;
		this.epochTime=epochTime;
		// The timeout and retry count come from app resources. With a backoff of 1.0 Volley
		// doubles the timeout on each retry, so 10000 ms becomes 20000, then 40000.
		setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation()
				.getResources().getInteger(R.integer.api_timeout), GalberiaApplication
				.getAppliation().getResources()
				.getInteger(R.integer.api_max_retries), 1.0f));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// The body is decoded with the charset named in the response headers. A decoding or Gson
		// failure becomes a ParseError for the error listener.
		try {
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null parse result is dropped and the listener is not called.
		if (response != null)
			onSuccess.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {			
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		// The digest starts as null and is put even when signing fails. A failure therefore yields
		// a null x-pch-digest value, while the Authorization header added before the failure
		// stays.
		String signatureDigest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try{
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			// The signed URL is rebuilt from the configured endpoint with the same client and hash
			// parameters. The signed body is the form-encoded output of getParams read as UTF-8.
			String urlWithHash = getDetailedUrl(GalberiaApplication.getAppliation()
					.getEndPoint(R.string.API_Add_Existing_Card),this.epochTime);
			String secret = GalberiaApplication.getAppliation().getHMacSecretId();
			signatureDigest = Util.getXPCHSignature(urlWithHash,
					new String(getBody(), "UTF-8"));
			// x-pch-hash is the MD5 of the HMAC secret followed by the epoch time.
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(secret+this.epochTime));
		} catch (Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		headers.put(PARAM_X_PCH_HEADER,signatureDigest);
		return headers;

	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();

		// Empty card number or epin values are left out, and design_id is left out when null.
		if(!TextUtils.isEmpty(cardNumber))
			params.put(Param_CARD_NUMBER, cardNumber);
		if(!TextUtils.isEmpty(epin))
			params.put(Param_EPIN, epin);

		if(designId != null)
			params.put(Param_DESIGN_ID, designId);

		return params;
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
