/*
 * Reports entering or leaving a beacon region as a signed string request. An entry is a POST to
 * the entry endpoint with uuid, major, minor and location id in the form body. An exit is a DELETE
 * to the exit endpoint with those fields in the query string instead. getHeaders rebuilds the same
 * URL from the stored fields and the same epochTime to sign it, and includes the body only for a
 * POST.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BeaconRequest extends StringRequest {

	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	private static final String Param_Authorization ="Authorization";

	/**
	 * Chooses the method, the endpoint and where the beacon fields go. It is fixed at
	 * construction.
	 */
	private boolean entry;
	private static final String Param_location = "location_id";
	private static final String Param_Beacon_uuid = "beacon_uuid";
	private static final String Param_Beacon_major = "beacon_major";
	private static final String Param_Beacon_minor = "beacon_minor";
	/**
	 * Defaults to IMMEDIATE, while the other signed requests here default to HIGH.
	 */
	private Priority mPriority = Priority.IMMEDIATE;
	private Context mContext;
	private String location_id = null,beacon_uuid=null,beacon_major=null,beacon_minor=null,epochTime;
	private HashMap<String,String> params = new HashMap<String, String> ();
	
	/**
	 * For an exit, the non-null beacon fields come first in uuid, major, minor, location order,
	 * followed by client and hash. For an entry, only client and hash are added. Example: an exit
	 * with uuid and minor set and major null yields beacon_uuid, beacon_minor, client, hash.
	 */
	public static String getDetailedUrl(String url, boolean entry, String location_id,String uuid,String major,String minor ,String epochTime) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		if(!entry){
		if(uuid !=null){
		valuePairs.add(new BasicNameValuePair(Param_Beacon_uuid,uuid));
		}
		if(major !=null){
		valuePairs.add(new BasicNameValuePair(Param_Beacon_major,major));
		}
		if(minor !=null){
		valuePairs.add(new BasicNameValuePair(Param_Beacon_minor,minor));
		}
		if(location_id !=null){
		valuePairs.add(new BasicNameValuePair(Param_location, location_id));
		}
		}
		valuePairs.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation()
				.getHMacClientId()));
		valuePairs.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		url = Util.getUrlWithParams(url, valuePairs);
		return url;
	}

	public BeaconRequest(Context context, String location_id,String uuid,String major,String minor, boolean entry,
			Response.Listener<String> listener, Response.ErrorListener errorListener,String epochTime) {
		// super must run first, so the method and URL are computed from the arguments before the
		// fields are stored.
		super(getRequestType(entry), getDetailedUrl(getApi(context, entry), entry, location_id,uuid,major,minor,epochTime),
				listener, errorListener);
		this.entry = entry;
		this.location_id = location_id;
		this.epochTime = epochTime;
		mContext = context;
		beacon_uuid = uuid;
		beacon_major = major;
		beacon_minor = minor;
		// Three retries with a backoff of 2.0 triple the timeout each time, so 10000 ms becomes
		// 30000, then 90000, then 270000 ms.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources()
				.getInteger(R.integer.api_timeout), 3, 2.0f));
	}

	private static int getRequestType(boolean entry) {
		return entry ? Request.Method.POST
				: Request.Method.DELETE;
	}
	/**
	 * The full URL is the base API followed by the entry or exit path from resources.
	 */
	private static String getApi(Context context, boolean entry) {
		return AppSpecificConstatnts.getBaseApi() + context.getString(entry ? R.string.API_BeaconEntry
				: R.string.API_BeaconExit);
	}

	@Override
	public Map<String, String> getHeaders() {

		String signatureDigest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try{
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			String urlWithHash = getDetailedUrl(GalberiaApplication.getAppliation()
					.getEndPoint(entry ? R.string.API_BeaconEntry :R.string.API_BeaconExit),entry,location_id,beacon_uuid,beacon_major,beacon_minor,this.epochTime);
			String secret = GalberiaApplication.getAppliation().getHMacSecretId();
			// Only a POST signs its form body; a DELETE signs the empty string.
			signatureDigest = Util.getXPCHSignature(urlWithHash,
					getRequestType(entry) == Method.POST ? new String(getBody(), "UTF-8") : "");
			headers.put(PARAM_X_PCH_HASH, Util.getMD5(secret+this.epochTime));
		} catch (Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
		}
		// A failure above leaves the digest null, and it is put anyway.
		headers.put(PARAM_X_PCH_HEADER,signatureDigest);
		return headers;

	}

	@Override
	protected Map<String, String> getParams() {
		// The map is rebuilt on every call so it reflects the current fields, and null fields are
		// left out. For an entry, Volley form-encodes this map as the body that getHeaders signs.
		params = new HashMap< String, String>();
		if(beacon_uuid != null)
			params.put(Param_Beacon_uuid,beacon_uuid);
		if(beacon_major != null)
			params.put(Param_Beacon_major,beacon_major);
		if(beacon_minor != null)
			params.put(Param_Beacon_minor,beacon_minor);
		if(location_id != null)
			params.put(Param_location, location_id);
		return params;
	}

	/**
	 * @return the mPriority
	 */
	@Override
	public Priority getPriority() {
		return mPriority;
	}

	/**
	 * @param mPriority
	 *            the mPriority to set
	 */
	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}
}
