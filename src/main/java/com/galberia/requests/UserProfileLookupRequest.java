/*
 * Looks up a user profile with a GET to a URL the caller assembles in full, and parses the JSON
 * reply into the caller's Gson type. Unlike the signed requests, it sends only the analytics
 * headers, with no Authorization or signature. deliverResponse expects the parsed value to be a
 * UserProfileLookupDetails.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserProfileLookupDetails;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.Map;

public class UserProfileLookupRequest<T> extends Request<T> {

	/**
	 * HIGH is only an initial value; the constructor always overwrites it with the caller's
	 * priority.
	 */
	private Priority priority = Priority.HIGH;
	private Type type;
	private final Gson mGson;
	private Listener<T> listener;

	public UserProfileLookupRequest(Context context, Type type, Listener<T> listener, final ErrorListener errorListener,
			Priority priority, String postUserLookupRequest) {
		// postUserLookupRequest is used verbatim as the request URL, query string included.
		super(Method.GET, postUserLookupRequest, errorListener);
		this.priority = priority;
		this.type = type;
		this.listener = listener;
		this.mGson = new Gson();
		this.priority = priority;
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The charset comes from Content-Type, or ISO-8859-1 if none is given; any parsing
			// error becomes a ParseError below.
			return Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// The cast requires type to yield UserProfileLookupDetails; a null reply passes the cast
		// and reaches the listener as null.
		UserProfileLookupDetails userProfile = (UserProfileLookupDetails) response;
		if (this.listener != null)
			this.listener.onResponse((T) userProfile);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		// No auth or signature headers: the map holds only what Util.addAnalyticHeader puts in.
		Map<String, String> params = Util.addAnalyticHeader(null);
		return params;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

}
