/*
 * Posts an optional code to the scratch-match board endpoint, whose URL is the base API plus a
 * string resource with client and hash (epochTime) appended. The code is the only form field, and
 * getHeaders signs a URL rebuilt from getEndPoint together with the encoded form body. The
 * response text is handed to the stored listener.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScratchMatchBoardPostRequest extends StringRequest {

	private String code = null;
	private static final String Param_Authorization = "Authorization";
	private static final String Param_code = "code";
	private Priority mPriority = Priority.HIGH;

	private String epochTime;

	private Response.Listener<String> listener;
    private static final String PARAM_HASH="hash";
    private static final String PARAM_X_PCH_HASH="x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_CLIENT_ID = "client";

	public ScratchMatchBoardPostRequest(Context context, String code, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
		// The path here is base API plus the resource string, while getHeaders uses getEndPoint,
		// so both must produce the same URL for the digest to match.
		super(Request.Method.POST, getDetailedUrl(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Scratch_Match_Board), epochTime), listener, errorListener);
		this.code = code;
		this.epochTime = epochTime;
		this.listener = listener;
		int socketTimeout = context.getResources().getInteger(R.integer.api_timeout);
		// Uses a fixed 3 retries with multiplier 2, so each retry adds twice the current timeout,
		// for example 5000 ms, then 15000, 45000 and 135000 ms.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2f);
		setRetryPolicy(policy);
	}

    public static String getDetailedUrl(String api,  String hash) {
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
			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Decoding failures become a ParseError for the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// Only the listener is null-checked, so a null response string would still be passed on.
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		String hashHeader=null;
		Map<String, String> map = Util.addAnalyticHeader(null);
        try{
            map.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // When code is null, getParams is empty, so Volley's getBody returns null, new String
            // throws, and the digest header goes out as null.
            hashHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Scratch_Match_Board),epochTime),new String(getBody(),"UTF-8"));
            map.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        }
        catch (Exception e){
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // Always present, holding null when signing failed.
        map.put(PARAM_X_PCH_HEADER, hashHeader);
		return map;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();

		// The field is left out when code is null, rather than sent empty.
		if (code != null)
			params.put(Param_code, code);

		return params;
	}

	@Override
	public Priority getPriority() {
		// Stays HIGH unless setPriority is called.
		return mPriority;
	}

	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}
}
