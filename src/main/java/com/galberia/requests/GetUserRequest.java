/*
 * Fetches the current user with a signed GET, parses the JSON into the caller's type as a User,
 * and may push a held messaging token back to the server along the way. parseNetworkResponse runs
 * on Volley's worker thread and checks a shared-preference flag. When the flag is set, it clears
 * it and queues an UpdateUserRequest carrying the stored token. Headers follow the same scheme as
 * the other requests here: Authorization, a signature over the user endpoint URL with client and
 * hash parameters, and an MD5 of the HMac secret with epochTime.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserRequest<T> extends Request<T> 
{
	private String epochTime;
	private final Type type;
	protected Context context = null;
	protected Response.Listener<T> listener = null;
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_CLIENT_ID = "client";
	public static final String Param_Authorization = "Authorization";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	public GetUserRequest(Context context, Type type, Response.Listener<T> listener,Response.ErrorListener errorListener, String epochTime)
	{
		super(Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiUser(), epochTime), errorListener);
		this.listener = listener;
		this.context = context;
		this.epochTime = epochTime;
		this.type = type;
	}

	public static String getDetailedUrl(String restUrl, String epochTime)
	{
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		parms.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(restUrl, parms);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse arg0)
	{
		try
		{
			T response = null;
			Gson gson = new Gson();
			String json = new String(arg0.data, HttpHeaderParser.parseCharset(arg0.headers));
			// type must describe User or a subclass; anything else makes the User cast throw, and
			// the catch turns that into a ParseError. Malformed JSON fails the same way. T must
			// accept a User, because the parsed object is cast through User.
			response = (T) (User) gson.fromJson(json, type);
			// The flag is cleared before the update is queued, so a failed update is not retried
			// on the next user fetch unless the flag is set again.
			if (DeviceResourceHandler.getInstance(context).getBooleanFromSharedPref("IS_GCM_TOKEN_HOLD", false))
			{
				DeviceResourceHandler.getInstance(context).addToSharedPref("IS_GCM_TOKEN_HOLD", false);
				updateGcmToken(DeviceResourceHandler.getInstance(context).getDataFromSharedPref("GCM_TOKEN"), (User) response);
			}
			return Response.success(response, HttpHeaderParser.parseCacheHeaders(arg0));
		} catch (Exception e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) 
	{
		if (null != listener)
		{
			listener.onResponse(response);
		}
	}

	/**
	 * First marks IS_SERVER_UPDATED as false in CacheOnApp. It then sends only gcm_token through
	 * UpdateUserRequest, with no listeners, and only when the user has an auth token and a token
	 * is held. Otherwise nothing is sent, but the cache entry is still reset.
	 */
	protected void updateGcmToken(String gcmToken, User user) 
	{
		// Send the held GCM token to the server
		CacheOnApp.getInstance().cache(false, "IS_SERVER_UPDATED");

		try 
		{
			if((user != null) && (user.getAuthToken() != null) && (gcmToken != null)) 
			{
				HashMap<String, String> userMap = new HashMap<String, String>();
				UpdateUserRequest.putParamInMap("gcm_token",  gcmToken, userMap);
				com.android.volley.RequestQueue mQueue = MyVolley.getRequestQueue();
				// The new request gets its own epochTime from the current clock instead of reusing
				// this request's value.
				UpdateUserRequest<User> requestUpdateUser = new UpdateUserRequest<User>(context, userMap,null, null, String.valueOf(System.currentTimeMillis()), null);
				mQueue.add(requestUpdateUser);
			}
		}catch (Exception e) 
		{
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		String digest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try {
			// The token is put here without a blank check, so a null or empty token is passed
			// straight to the map.
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			String strUrl = getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User), epochTime);
			digest = Util.getXPCHSignature(strUrl, "");
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		} catch (Exception jsonException) {
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				jsonException.printStackTrace();
			}
		}
		// This sits outside the try, so a failure while signing still adds x-pch-digest, with a
		// null value.
		headers.put(PARAM_X_PCH_HEADER, digest);
		return headers;
	}

	@Override
	public Priority getPriority()
	{
		// Always HIGH and there is no setter, so Volley's queue takes each user fetch ahead of
		// lower-priority waiting requests.
		return Priority.HIGH;
	}
}
