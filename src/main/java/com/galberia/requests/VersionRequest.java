/*
 * Asks the server for version notes and sends along, as query parameters, the app's version code,
 * the platform, the device model and the preferred locale, beside the signed client and hash
 * values. getDetailedUrl collects these from the application context each time it runs. getHeaders
 * calls it again, so the signed URL is rebuilt with those parameters as read at that moment. The
 * reply is parsed with the caller's Gson type and passed on as Version_Notes, and no Authorization
 * header is sent.
 */
package com.galberia.requests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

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
import com.galberia.models.Version_Notes;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionRequest<T> extends Request<T> {
	private Priority priority = Priority.NORMAL;
	/**
	 * Typed to Version_Notes rather than T, so deliverResponse casts whatever was parsed.
	 */
	private Listener<Version_Notes> listener;
	private final Gson mGson;
	/**
	 * Gson target for the reply; it must produce Version_Notes for the cast in deliverResponse to
	 * succeed.
	 */
	private Type type;
	private String epochTime;

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	public VersionRequest(Context context, Type type, Listener<Version_Notes> listener, final ErrorListener errorListener,
			Priority priority, String epochTime) {
		// The static getDetailedUrl runs inside the super() argument, so the full query is built
		// before any field is set.
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiVersion(), epochTime), errorListener);

		this.priority = priority;
		this.listener = listener;
		this.mGson = new Gson();
		this.priority = priority;

		this.type = type;
		this.epochTime = epochTime;
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
	}

	/**
	 * Builds baseUrl with client, hash, version, os, model and preferred_locale, in that order; a
	 * failing step drops only its own parameter.
	 */
	public static String getDetailedUrl(String baseUrl, String epochTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, epochTime));

		String requestParams = null;

		try {
			// add version
			Context context = GalberiaApplication.getAppliation().getApplicationContext();
			// Flag 0 asks for no extra package data; only versionCode is read from the result.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is an int, so version holds digits only, such as "42".
			String version = pInfo.versionCode + "";
			if (version != null) {
				params.add(new BasicNameValuePair("version", version));
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

		// add platform
		params.add(new BasicNameValuePair("os", "android"));

		// add device model
		String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
		params.add(new BasicNameValuePair("model", deviceModel));

		try {
			if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
				Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources()
						.getConfiguration();
				Locale locale = config.locale;

				// With a country the value is language-country, so en and US give "en-US"; without
				// one, Locale.toString() gives just the language, such as "fr".
				if (!Util.isEmptyString(locale.getCountry())) {
					String str = locale.getLanguage() + "-" + locale.getCountry();
					params.add(new BasicNameValuePair("preferred_locale", str));
				} else {
					params.add(new BasicNameValuePair("preferred_locale", locale + ""));
				}

			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

		requestParams = Util.getUrlWithParams(baseUrl, params);

		return requestParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The charset comes from Content-Type, or ISO-8859-1 if none is given; malformed JSON
			// becomes a ParseError below.
			return Response.success(mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A type that parses to something other than Version_Notes throws ClassCastException here
		// when a listener is set.
		if (this.listener != null)
			this.listener.onResponse((Version_Notes) response);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> params = Util.addAnalyticHeader(null);
		String sign = null;
		try {
			// The signed URL goes through the full getDetailedUrl, so version, os, model and
			// locale are read again when the headers are built.
			sign = Util.getXPCHSignature(
					getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_GetVersion), epochTime), "");
			params.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		// Outside the try, so after a failure the digest header is put with a null value.
		params.put(PARAM_X_PCH_HEADER, sign);
		return params;
	}

	/**
	 * Volley orders waiting requests by this priority and then by sequence number.
	 */
	@Override
	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

}
