/*
 * Builds a GET request that fetches referral-friend data for one check-in and passes the raw
 * response text to the listener. The constructor gets the URL from ApiHandler and appends the
 * client id and the epochTime value as query parameters. getHeaders later builds an equivalent URL
 * from the check-in endpoint pieces, signs it with an empty body, and adds a hash of the HMac
 * secret plus the same epochTime. Because the URL and the headers both come from epochTime, it is
 * kept in a field for getHeaders to reuse.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetReferFriendRequest extends StringRequest
{
	private String epochTime;
	private final String Param_Authorization = "Authorization";
	private Response.Listener<String> listener = null;
	private final String checkinId;
	private Priority priority = Priority.HIGH;
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	public GetReferFriendRequest(Context context, boolean isAdministrative, String checkinId, Type type, Response.Listener<String> listener, Response.ErrorListener errorListener, Priority priority, String epochTime)
	{
		super(Method.GET, getDetailedUrl(getAPI(checkinId), epochTime), listener, errorListener);
		this.priority = priority;
		this.listener = listener;
		this.checkinId = checkinId;
		this.priority = priority;
		this.epochTime = epochTime;
		// Timeout and retry count come from integer resources. With Volley's default backoff
		// multiplier, each retry adds the current timeout again, so the timeout doubles per
		// attempt.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	private static String getAPI(String checkinId)
	{
		return ApiHandler.getInstance().getApiReferFriend(checkinId);
	}

	/**
	 * Appends client (the HMac client id) and hash (the epochTime string) to restUrl through
	 * Util.getUrlWithParams. The request URL and the URL that getHeaders signs both go through
	 * this method, so they carry the same parameters.
	 */
	public static String getDetailedUrl(String restUrl, String epochTime)
	{
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		parms.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(restUrl, parms);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse arg0)
	{
		try
		{
			// Decodes the body with the charset from Content-Type, which HttpHeaderParser treats
			// as ISO-8859-1 when none is given. A decoding failure becomes a ParseError for the
			// error listener.
			String json = new String(arg0.data, HttpHeaderParser.parseCharset(arg0.headers));
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(arg0));
		} catch (Exception e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response)
	{
		// Volley calls this on the main thread with the parsed string; with a null listener the
		// result is dropped.
		if (null != listener)
		{
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() 
	{
		String digest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try 
		{
			String token = GalberiaApplication.getAppliation().getAuthToken();
			// A null or blank token leaves the Authorization header out instead of sending an
			// empty value.
			if(null != token && token.trim().length()!=0)
			{
			headers.put(Param_Authorization, token);
			}
			String urlEndoint = AppSpecificConstatnts.API_User_Checkins+"/"+checkinId+AppSpecificConstatnts.API_Refferal_friends;
			String apiUrl = GalberiaApplication.getAppliation().getEndPoint(urlEndoint);
			
			// The signature covers the endpoint-derived URL with client and hash parameters, plus
			// an empty body because a GET sends none.
			String strUrl = getDetailedUrl(apiUrl, epochTime);
			digest = Util.getXPCHSignature(strUrl, "");
			// x-pch-hash is the MD5 of the HMac secret joined with epochTime. For example, secret
			// S and epochTime 12345 give the MD5 of S12345.
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		}
		catch (Exception jsonException) 
		{
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				jsonException.printStackTrace();
			}
		}
		// This sits outside the try, so if signing throws, the header is still added with a null
		// digest.
		headers.put(PARAM_X_PCH_HEADER, digest);
		return headers;
	}

	@Override
	public Priority getPriority()
	{
		return priority;
	}

	public void setPriority(Priority priority) 
	{
		this.priority = priority;
	}

}
