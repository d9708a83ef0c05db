/*
 * Issues a signed GET to the base API plus the invite-friends path and hands the body to the
 * listener through StringRequest's default parsing and delivery. The constructor fixes the URL
 * with client id and epochTime query parameters. getHeaders signs a URL built from the endpoint
 * resource with an empty body, and adds the auth token and an MD5 of the HMAC secret plus
 * epochTime.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

    public class GetFacebookIdRequest<T> extends StringRequest {
	
	private static final String PARAM_CLIENT_ID = "client";
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private static final String Param_Authorization = "Authorization";
	private String epochTime;

		public GetFacebookIdRequest(Context context,String userFacebookId,
				Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
		super(Method.GET,getDetailedUrl(getAPI(context),epochTime),listener,errorListener);
		this.epochTime = epochTime;
		// A backoff multiplier of 1 doubles the timeout on each retry.
		setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context
				.getResources().getInteger(R.integer.api_max_retries), 1));
	}
		
		/**
		 * Joins the base API with the invite-friends path resource to form the request URL.
		 */
		private static String getAPI(Context context) {
			return AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Invite_FB_Friends_On_Network);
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
	public Map<String, String> getHeaders() {
		Map<String, String> headers = Util.addAnalyticHeader(null);
		String xpchSignature = null;
		try {
			// Added before signing, so it survives a signing failure.
			headers.put(Param_Authorization,GalberiaApplication.getAppliation()
					.getAuthToken());
			// Signs the URL rebuilt from the endpoint resource with the stored epochTime, using an
			// empty body.
			xpchSignature = Util.getXPCHSignature(getDetailedUrl(
					GalberiaApplication.getAppliation().getEndPoint(R.string.API_Invite_FB_Friends_On_Network), epochTime), "");
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
			ex.printStackTrace();
		}
		// Always present, and null when signing threw.
		headers.put(PARAM_X_PCH_HEADER, xpchSignature);
		return headers;
	}

	
}
