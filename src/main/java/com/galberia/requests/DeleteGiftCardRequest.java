/*
 * Sends a signed HTTP DELETE for one gift card, chosen by uuid, and hands the raw response body to
 * the caller's listener. The constructor fixes the target URL through getDetailedUrl, which
 * appends the client id and the caller's epochTime as query parameters. Volley later calls
 * getHeaders, which rebuilds a URL the same way from the endpoint resource, signs it with an empty
 * body, and adds the auth token and an MD5 of the HMAC secret joined with epochTime. The uuid and
 * epochTime are stored so that the header step can reuse the same values.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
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

public class DeleteGiftCardRequest extends StringRequest{

	private static final String PARAM_HASH = "hash";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String Param_Authorization = "Authorization";
	private static final String Param_CLIENT_ID = "client";
	protected Request.Priority priority = Request.Priority.IMMEDIATE;
	/**
	 * Backs getPriority and setPriority; defaults to IMMEDIATE so the request is dispatched ahead
	 * of lower-priority work.
	 */
	private Priority mPriority=Priority.IMMEDIATE;
	
	protected String authToken;
	protected Response.Listener<String> listener;
	private String uuid;
	private String epochTime;
	public DeleteGiftCardRequest(Context context, String uuid, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
		// The :uuid placeholder is replaced before the query parameters are appended, and the URL
		// is fixed at construction time.
		super(Method.DELETE, getDetailedUrl(ApiHandler.getInstance().getApiDeleteGiftCard().replace(":uuid", uuid),epochTime), listener, errorListener);
		this.uuid=uuid;
		this.epochTime = epochTime;
		this.listener=listener;
		authToken = GalberiaApplication.getAppliation().getAuthToken();
		// Three retries with a backoff multiplier of 2. Volley grows the timeout by twice itself
		// after each failure, so with a timeout T the attempts wait T, 3T, 9T and 27T.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 3,
				2));
	}

	/**
	 * Appends client (the HMAC client id) and hash (the caller's epochTime) to the given URL. The
	 * same helper is used both for the request URL and for the URL that getHeaders signs.
	 */
	public static String getDetailedUrl(String url,String epochTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication
				.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return com.galberia.utilities.Util.getUrlWithParams(url, params);
	}


	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset from the Content-Type header, which
			// HttpHeaderParser falls back to ISO-8859-1 when it is absent. Any decoding failure
			// becomes a ParseError.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			return Response.success(jsonString,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String jsonModel) {
		// A null body is dropped without a callback, and delivery goes through this class's own
		// listener field.
		if (jsonModel != null) {
			listener.onResponse(jsonModel);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = com.galberia.utilities.Util.addAnalyticHeader(null);

		String signature = null;
		try {
			// Signs the URL built from the endpoint resource with the same uuid and epochTime. The
			// empty string stands for the body, since this request sends none.
			signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Delete_Gift_Card).replace(":uuid", uuid),epochTime), "");
			headers.put(Param_Authorization,
					GalberiaApplication.getAppliation().getAuthToken());
			// The hash header is the MD5 of the HMAC secret followed directly by epochTime, the
			// same value sent as the hash query parameter.
			headers.put(PARAM_X_PCH_HASH,
					Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
		} catch (Exception ex) {
			// Failures are swallowed. Because the signature is computed first, an exception there
			// also skips the Authorization and hash headers.
			if(!GalberiaApplication.getAppliation().isRelease())
			ex.printStackTrace();
		}

		// Set outside the try, so the digest header is always present and holds null if signing
		// failed.
		headers.put(PARAM_X_PCH_HEADER, signature);
		return headers;
	}
	@Override
	public Priority getPriority() {
		return (Priority) mPriority;
	}
	public void setPriority(Priority priority) {
		mPriority = priority;
	}

}
