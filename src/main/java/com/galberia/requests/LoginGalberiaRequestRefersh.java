/*
 * Fetches the signed-in user's profile again with a signed GET and stores it under the login type
 * given by the caller. The constructor builds the URL with the client id and epoch; getHeaders
 * adds the current auth token, a digest of the endpoint URL with an empty body, and an MD5 of the
 * secret id and epoch. parseNetworkResponse hands the JSON to the inherited saveUser and returns
 * the saved user as the result.
 */
package com.galberia.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginGalberiaRequestRefersh<T> extends BaseLoginSignupRequest<T> {

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	private static final String Param_Authorization = "Authorization";
	/**
	 * Passed to saveUser so the stored user keeps the login type it was first created with.
	 */
	User.LoginType loginType;
	private String epochTime;

	public LoginGalberiaRequestRefersh(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, User.LoginType type, String epochTime) {
		// The URL is fixed here, so the epoch passed in is the one used for every retry.
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiUserUpdate(), epochTime), errorListener);
		this.loginType = type;
		this.context = context;
		this.listener = listener;
		this.epochTime = epochTime;

        setRetryPolicy(new DefaultRetryPolicy((context.getResources().getInteger(R.integer.api_timeout)), context
				.getResources().getInteger(R.integer.api_max_retries), 1));
	}

	public static String getDetailedUrl(String url, String epochTime) {
		List<NameValuePair> urlParams = new ArrayList<>();
		urlParams.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		urlParams.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, urlParams);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The whole response JSON is logged at error level in non-release builds only.
			if (!GalberiaApplication.getAppliation().isRelease()) {
				Log.e("Services call Json Data"+"", ""+json+"");
			}
			// The saved user is cast to T unchecked; any failure, in decoding or in saveUser,
			// comes back as a ParseError.
			return Response.success((T) saveUser(json, loginType), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		String xpchSignature = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try {
			// The token is read from the application when headers are built, so a token changed
			// after construction is the one that is sent.
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation()
					.getEndPoint(R.string.API_User_SignIn_Update), epochTime),
                    "");

			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		// If signing threw, the digest header is still put, with a null value.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);

		return headers;
	}

}
