/*
 * Fetches the user's rich messages with a GET whose URL carries client and hash query parameters,
 * with hash holding epochTime. Parsing and delivery are StringRequest's own. Only getHeaders adds
 * work: it signs the URL rebuilt from the API_Messages endpoint with an empty body, then attaches
 * Authorization, x-pch-hash and x-pch-digest.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RichMessageRequest  extends StringRequest {

    private String epochTime;

    private static final String PARAM_HASH="hash";
    private static final String PARAM_X_PCH_HASH="x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String Param_Authorization = "Authorization";
    private static final String PARAM_CLIENT_ID = "client";

    public RichMessageRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
        super(Request.Method.GET, getDetailedUrl(ApiHandler.getInstance().getApiUserRichMessages(), epochTime), listener, errorListener);
        this.epochTime = epochTime;
        // Timeout and retry count are read from the passed context. A multiplier of 1 makes each
        // retry wait twice as long as the one before.
        RetryPolicy policy = new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1f);
        setRetryPolicy(policy);
    }

    /**
     * Both the constructor and getHeaders use this method, so the sent URL and the signed URL
     * share the query order client, hash.
     */
    private static String getDetailedUrl(String api,  String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH,hash));
        String url = Util.getUrlWithParams(api, params);
        return url;
    }
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Pure delegation, so text decoding and ParseError handling are StringRequest's.
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        // StringRequest passes the text to the listener given to the constructor.
        super.deliverResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        String hashHeader=null;
        Map<String, String> map = Util.addAnalyticHeader(null);
        try{
            map.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // A GET has no body, so an empty string is signed. The path comes from getEndPoint for
            // API_Messages, while the constructor uses ApiHandler's rich-message URL, so the two
            // must match for the digest to fit.
            hashHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Messages),epochTime),"");
            map.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        }
        catch (Exception e){
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // Set even when signing threw, in which case the value is null.
        map.put(PARAM_X_PCH_HEADER, hashHeader);
        return map;
    }
}
