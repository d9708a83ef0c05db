/*
 * Sends a PUT to one scratch-match board, addressed by uuid appended to the board endpoint, with
 * up to four pick fields as form parameters. getHeaders rebuilds the same board URL from
 * getEndPoint and signs it together with the encoded form body. It also adds the Authorization
 * token and x-pch-hash. The JSON response is parsed with Gson into the caller's Type and passed to
 * the listener.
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
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScratchMatchBoardPutRequest<T> extends Request<T> {

	private final String Param_Authorization = "Authorization";
	private final Gson mGson;
	private static final String Param_pick1 = "pick1";
	private static final String Param_pick2 = "pick2";
	private static final String Param_pick1_pos = "pick1_position";
	private static final String Param_pick2_pos = "pick2_position";
	private String pick1 = null;
	private String pick2 = null;
	private String pick1_pos = null;
	private String pick2_pos = null;
	private Type type;
	private Priority mPriority = Priority.HIGH;
	private Response.Listener<T> listener;
	private String uuid, epochTime;
    private static final String PARAM_HASH="hash";
    private static final String PARAM_X_PCH_HASH="x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_CLIENT_ID = "client";

	public ScratchMatchBoardPutRequest(Context context, Type type, String uuid, String pick1, String pick2, String pick1_pos, String pick2_pos, Response.Listener<T> listener, Response.ErrorListener errorListener, String epochTime) {
		// getUrl yields base + endpoint + "/" + uuid, and getDetailedUrl then adds client and hash
		// (epochTime), so the uuid is a path segment, not a query value.
		super(Request.Method.PUT, getDetailedUrl(getUrl(context, uuid), epochTime), errorListener);
		this.listener = listener;
		mGson = new Gson();
		this.pick1 = pick1;
		this.pick2 = pick2;
		this.pick1_pos = pick1_pos;
		this.pick2_pos = pick2_pos;
		this.type = type;
		this.uuid = uuid;
		this.epochTime = epochTime;
		int socketTimeout = context.getResources().getInteger(R.integer.api_timeout);
		// Fixed 3 retries with multiplier 2, so each retry lasts three times the previous one, for
		// example 5000, 15000, 45000 and 135000 ms.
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

	/**
	 * Static because the constructor calls it before any field is set.
	 */
	private static String getUrl(Context context, String uuid) {
		return AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Scratch_Match_Board) + "/" + uuid;
	}



	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cast to T is unchecked; Gson builds whatever object type describes.
			return Response.success((T) mGson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// The stack trace is printed only outside release builds, and a ParseError is returned
			// in every case.
			if(!GalberiaApplication.getAppliation().isRelease())
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// The response itself is not null-checked, so a null parse result still reaches the
		// listener.
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		String hashHeader=null;
		Map<String, String> map = Util.addAnalyticHeader(null);
        try{
            map.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // The signed path is getEndPoint plus "/" + uuid, which must equal the constructor's
            // getUrl result for the digest to match.
            hashHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Scratch_Match_Board) + "/" + uuid,epochTime),new String(getBody(),"UTF-8"));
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
		// Each field is optional. If all four are null the map is empty, getBody returns null, and
		// signing in getHeaders throws, leaving the digest null.
		if (pick1 != null)
			params.put(Param_pick1, pick1);
		if (pick2 != null)
			params.put(Param_pick2, pick2);
		if (pick1_pos != null)
			params.put(Param_pick1_pos, pick1_pos);
		if (pick2_pos != null)
			params.put(Param_pick2_pos, pick2_pos);

		return params;
	}

	@Override
	public Priority getPriority() {
		// HIGH by default; setPriority changes it.
		return mPriority;
	}


	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}

}
