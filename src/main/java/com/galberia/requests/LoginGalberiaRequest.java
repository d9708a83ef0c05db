/*
 * Sends the email/password sign-in as a signed form POST and stores the returned user. getParams
 * reuses the caller's map as the form body, adding fixed flags and picking out the GCM token.
 * getHeaders signs the endpoint URL together with that encoded body and then passes the headers
 * through ShapeNetworkUtils with the app's api guard. On a reply, parseNetworkResponse saves the
 * user, updates the GCM token, tracks beacons and feeds the response headers back to
 * ShapeNetworkUtils; deliverError does the same for error replies.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.ShapeNetworkUtils;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginGalberiaRequest<T> extends BaseLoginSignupRequest<T> {

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";

	public static final String Param_EMAIL_ID_LOGIN = "user[email]";
	public static final String Param_PASSWORD_LOGIN = "user[password]";
	public static final String Param_GCM_TOKEN = "user[gcm_token]";

	public static final String Param_GCM_TOKEN_READABILITY = "user[gcm_token_readability]";

	public final static String PARAM_PREFERRED_LOCALE = "user[preferred_locale]";
	public final static String Param_EXCLUDE_ROOT = "user[exclude_root]";

	/**
	 * Filled in only by getParams, so it stays null if the caller's map was null or had no GCM
	 * token entry.
	 */
	protected String gcmToken = null;
	private String epochTime;

	/**
	 * The headers map is stored in an inherited field and used later as the form parameters, not
	 * as HTTP headers.
	 */
	public LoginGalberiaRequest(Context context, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, String epochTime) {
		super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiUserSignIn(), epochTime), errorListener);
		this.context = context;
		this.headers = headers;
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

			// The JSON body is handed to the inherited saveUser, tagged as a Galberia login, and
			// the saved User becomes the result.
			User user = saveUser(json, User.LoginType.GALBERIA);
			// Relies on getParams having run while the body was built, which is how gcmToken gets
			// its value.
			updateGcmToken(gcmToken, user);
			trackBeacons();

			// SHAPE
			ShapeNetworkUtils.parseResponseHeaders(response, GalberiaApplication.getAppliation().getApiGuard());

			// The User is cast to T unchecked, so callers must create this request with T as User.
			return Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// A failure in any step above, storing, the token update or beacon tracking included,
			// is reported as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// The check stops a null error from reaching the header parsing below.
		if (error != null) {
			// SHAPE
			ShapeNetworkUtils.parseResponseHeaders(error.networkResponse, GalberiaApplication.getAppliation().getApiGuard());
		}

		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		String xpchSignature = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try {
			// getBody encodes the form parameters, so the digest covers exactly the body that is
			// sent; both sides must agree on UTF-8.
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation()
							.getEndPoint(R.string.API_User_SignIn)
					, epochTime),
					new String(getBody(), "UTF-8"));

			headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		// Outside the try: if signing threw, the digest header is sent with a null value.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);

		// SHAPE
		headers = ShapeNetworkUtils.getRequestHeaders(getDetailedUrl(ApiHandler.getInstance().getApiUserSighUp(), epochTime), headers,
				GalberiaApplication.getAppliation().getApiGuard());

		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		// A null map is replaced with a fresh one so the flags below can still be sent.
		if (headers == null) {
			headers = new HashMap<>();
		} else {
			gcmToken = headers.get(Param_GCM_TOKEN);
		}
		// Added on every call; putting the same keys again leaves the map unchanged, so repeated
		// calls are harmless.
		headers.put(Param_EXCLUDE_ROOT, "1");
		// The readability flag is sent only when the doShowBadges resource is true.
		if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges))
			headers.put(Param_GCM_TOKEN_READABILITY, "1");
		return headers;
	}

}
