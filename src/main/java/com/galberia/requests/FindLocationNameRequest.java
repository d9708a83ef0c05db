/*
 * Runs a plain GET against whatever URL the caller supplies and returns the response body as a
 * String. Unlike the signed requests, it adds no authorization or digest headers. Priority and
 * retry settings come from the caller and from resources.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;

import java.lang.reflect.Type;

public class FindLocationNameRequest extends StringRequest {

	private Priority priority = Priority.HIGH;
	private Response.Listener<String> listener;

	public FindLocationNameRequest(Context context, String url,Type type,
			Response.Listener<String> listener, Response.ErrorListener errorListener, 
			Request.Priority priority) {
		super(Method.GET, url, listener, errorListener);
		this.priority = priority;
		this.listener = listener;
		// DEFAULT_BACKOFF_MULT is 1, so each retry doubles the previous timeout.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context
				.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the Content-Type header, and any failure is reported as a
			// ParseError.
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
		// Skips delivery when no listener was given.
		if (listener != null)
			listener.onResponse(jsonModel);
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}
}
