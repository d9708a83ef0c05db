/*
 * Posts a game achievement (game, level, kind and score) as a signed form and delivers the raw
 * response body. The URL carries the client id and epochTime, and getHeaders signs a URL built
 * from the endpoint resource together with the encoded form body from getParams. Unlike most
 * signed requests, the Authorization value is the authToken passed by the caller rather than read
 * from the application.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameAchievementRequest<T> extends StringRequest {

	private static final String Param_GameName = "game";
	private static final String Param_GameLevel = "level";
	private static final String Param_GameKind = "kind";
    private String game;
    private String level;
    private String kind;
	private String score;
	private static final String Param_GameScore = "score";
	private static final String Param_Authorization = "Authorization";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	Response.Listener<String> listener;
	private String authToken;
	private String epochTime;


	public GameAchievementRequest(Context context, String game,String level,String kind, String score,String authToken,
								  Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
		super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getGameAchievementApi(), epochTime), listener,
				errorListener);

		this.game=game;
		this.level=level;
		this.kind=kind;
		this.score=score;
		this.listener=listener;
		this.authToken=authToken;
		this.epochTime = epochTime;
		// Timeout and retry count come from resources, and a multiplier of 1 doubles the timeout
		// after each failed attempt.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context
				.getResources().getInteger(R.integer.api_max_retries), 1));
	}

	/**
	 * Appends client (the HMAC client id) and hash (epochTime) query parameters to the URL.
	 */
	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication
				.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, params);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the response headers, and any failure becomes a ParseError.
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
		// A null body produces no callback.
		if (jsonModel != null) {
			listener.onResponse(jsonModel);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = Util.addAnalyticHeader(null);

		String signature = null;
		try {
			// Uses the caller-supplied token.
			headers.put(Param_Authorization,authToken);
			// getBody encodes getParams as UTF-8, so the signed text matches the posted form. If
			// every field is null the params map is empty, getBody returns null, this constructor
			// throws, and signature stays null.
			String postVal = new String(getBody(), "UTF-8");
			signature = Util.getXPCHSignature(
					getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Gaming_Achievements), epochTime), postVal);
			// MD5 of the HMAC secret followed by epochTime.
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
			ex.printStackTrace();
		}
		// Always set, and null when signing failed.
		headers.put(PARAM_X_PCH_HEADER, signature);
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		// Null fields are left out of the form, so the posted keys vary. For example, with only
		// game and score set, the form has just those two keys.
		Map<String, String> params = new HashMap<String, String>();
		if (game != null) {
			params.put(Param_GameName, game);
		}
		if (level != null) {
			params.put(Param_GameLevel,level);
		}
		if (kind != null) {
			params.put(Param_GameKind, kind);
		}
		if (score != null) {
			params.put(Param_GameScore, score);
		}
		return params;
	}
}
