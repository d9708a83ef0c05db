/*
 * Requests the scratch-match board with a GET on the base endpoint, with no id and no body. The
 * URL carries client and hash (epochTime) query parameters. getHeaders signs a URL rebuilt from
 * getEndPoint with an empty body and adds Authorization and x-pch-hash. The decoded text goes to
 * the stored listener, and decoding failures go to the error listener.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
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

public class ScratchMatchBoardScratchIdRequest extends StringRequest {

	private static final String Param_Authorization = "Authorization";
	private Priority mPriority = Priority.HIGH;

	private Response.Listener<String> listener;
    private static final String PARAM_HASH="hash";
    private static final String PARAM_X_PCH_HASH="x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_CLIENT_ID = "client";
    private String epochTime;

	public ScratchMatchBoardScratchIdRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
		// The path is base API plus the resource string, while getHeaders uses getEndPoint, so the
		// two must agree for the digest to match.
		super(Request.Method.GET, getDetailedUrl(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Scratch_Match_Board), epochTime), listener, errorListener);
		this.listener = listener;
		this.epochTime = epochTime;
		int socketTimeout = context.getResources().getInteger(R.integer.api_timeout);
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2f);
		// Fixed 3 retries with multiplier 2, so a 5000 ms timeout grows to 15000, 45000 and 135000
		// ms.
		setRetryPolicy(policy);
	}

    /**
     * Shared by the constructor and getHeaders, so both URLs carry client before hash.
     */
    public static String getDetailedUrl(String api, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH,hash));
        String url = Util.getUrlWithParams(api, params);
        return url;
    }

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Returns the text as it is, with no JSON parsing.
			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// Only the listener is null-checked, not the response.
		if (listener != null)
			listener.onResponse(response);
	}
	
	
	@Override
	public Map<String, String> getHeaders() {
		String hashHeader=null;
		Map<String, String> map = Util.addAnalyticHeader(null);
        try{
            map.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // An empty string is signed because a GET sends no body.
            hashHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Scratch_Match_Board),epochTime),"");
            map.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        }
        catch (Exception e){
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // Always present, holding null when the try block failed.
        map.put(PARAM_X_PCH_HEADER, hashHeader);
		return map;
	}

	@Override
	public Priority getPriority() {
		// HIGH unless setPriority is called.
		return mPriority;
	}

	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}

}
