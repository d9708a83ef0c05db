/*
 * Posts an invitation for a list of friends, each sent with a name, fb_uid and an empty email. The
 * friends are encoded as a JSON array and placed in the invitation query parameter alongside
 * client and hash, so the data travels in the URL rather than in a request body. getHeaders builds
 * that URL again from the endpoint, signs it with the body text, and adds the MD5 of the HMac
 * secret with epochTime. The raw response text goes to the listener.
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
import com.galberia.models.UserFilterList;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFbFriendsRequest extends StringRequest
{
	/**
	 * getHeaders uses this list to build the invitation parameter again. The request URL is fixed
	 * in the constructor, so replacing the list afterwards changes only the signed URL.
	 */
	protected ArrayList<UserFilterList> userFilters;
	private String epochTime;
	private Response.Listener<String> listener = null;
	private final String Param_Authorization = "Authorization";
	private Priority priority = Priority.HIGH;
	public static final String INVITATION = "invitation";
	public static final String EMAIL = "email";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String FB_UID = "fb_uid";
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";

	public InviteFbFriendsRequest(Context context, ArrayList<UserFilterList> userFilters, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime)
	{
		// userFilters must not be null, because getJson calls size() on it while the URL is built
		// here.
		super(Method.POST, getDetailedUrl(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Invite_FB_Friends), userFilters, epochTime), listener, errorListener);
		this.userFilters = userFilters;
		this.listener = listener;
		this.epochTime = epochTime;
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	private static String getDetailedUrl(Context context,ArrayList<UserFilterList> userFilters)
	{
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair(INVITATION,getJson(userFilters)));
		return Util.getUrlWithParams(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Invite_FB_Friends),parms);
	}

	/**
	 * Parameter order is invitation, client, hash. getHeaders calls this same method, so the
	 * signed URL keeps that order; for example, two friends give a two-element array in
	 * invitation.
	 */
	public static String getDetailedUrl(String restUrl,ArrayList<UserFilterList> userFilters, String epochTime)
	{
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair(INVITATION,getJson(userFilters)));
		parms.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		parms.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(restUrl,parms);
	}

	/**
	 * Each entry becomes an object with email set to an empty string, plus first_name, last_name
	 * and fb_uid, in list order; an empty list gives []. A JSONException skips only the remaining
	 * puts for that entry, and the entry is still appended.
	 */
	private static String getJson(ArrayList<UserFilterList> userFilters)
	{
		JSONArray jsonArray = new JSONArray();
		for(int i =0; i< userFilters.size();i++)
		{
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(EMAIL, "");
				jsonObject.put(FIRST_NAME, userFilters.get(i).getFname());
				jsonObject.put(LAST_NAME, userFilters.get(i).getLname());
				jsonObject.put(FB_UID, userFilters.get(i).getFbid());
			} catch (JSONException e) {
				if(!GalberiaApplication.getAppliation().isRelease())
				{
					e.printStackTrace();
				}
			}
			jsonArray.put(jsonObject);

		}
		return jsonArray.toString();

	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse arg0)
	{
		try
		{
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
		if (null != listener)
		{
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		String token = GalberiaApplication.getAppliation().getAuthToken();
		String digest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try {
			if (null != token && token.trim().length()!=0) {
				headers.put(Param_Authorization, token);
			}
			String apiUrl = GalberiaApplication.getAppliation().getEndPoint(R.string.API_Invite_FB_Friends);
			String strUrl = getDetailedUrl(apiUrl, userFilters, epochTime);
			// StringRequest leaves getParams null, so Volley's getBody returns null here and the
			// signature is computed over an empty string.
			byte[] body = getBody();
			digest = Util.getXPCHSignature(strUrl, null == body ? "" : new String(body, "UTF-8"));
			// The MD5 of the HMac secret with epochTime matches the hash query parameter that
			// getDetailedUrl added to the URL.
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		}
		catch (Exception e)
		{
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
		// Added after the try, so a signing failure still sends x-pch-digest, with a null value.
		headers.put(PARAM_X_PCH_HEADER, digest);
		return headers;

	}

	@Override
	public Priority getPriority()
	{

		// Defaults to HIGH. Volley's queue orders waiting requests by this value first, then by
		// sequence number.
		return priority;
	}

	/**
	 * Set this before the request is added to the queue, since the queue reads the priority when
	 * ordering waiting requests.
	 */
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

}
