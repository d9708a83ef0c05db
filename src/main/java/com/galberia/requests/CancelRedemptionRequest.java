/*
 * Sends a signed DELETE that cancels one redemption by id and passes the raw response body to the
 * listener through StringRequest's default parsing. The request URL joins the base API, the cancel
 * path, a slash and the id, then appends client and hash parameters. getHeaders rebuilds the same
 * path from the endpoint lookup and the stored id and time to compute the digest header.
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelRedemptionRequest extends StringRequest {

    private final String Param_Authorization = "Authorization";
    private Priority mPriority = Priority.NORMAL;
    /**
     * Stored so getHeaders can rebuild the signed path after construction.
     */
    private String redemptionId;

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private String epochTime;

    public CancelRedemptionRequest(Context context,String redemptionId, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener,String time) {
        super(Request.Method.DELETE,getDetailedUrl(getUrl(context,redemptionId),time), listener, errorListener);
        this.redemptionId=redemptionId;
        epochTime=time;

        // Retries are fixed at 3 with a backoff multiplier of 2; Volley adds twice the current
        // timeout on each retry, so a 10 s timeout grows to 30 s, then 90 s.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 3,
               2));
    }

    public static String getDetailedUrl(String url, String hash) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, hash));

        return Util.getUrlWithParams(url, params);
    }

    private static String getUrl(Context context, String redemptionId)
    {
        // The id is appended exactly as given, so any characters in it become part of the path.
        return AppSpecificConstatnts.getBaseApi()+context.getString(R.string.API_Cancel_Redemption) + "/" + redemptionId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Util.addAnalyticHeader(null);

        String signature = null;

        try {
            headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // Signed with an empty body string, even though this is a DELETE.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Cancel_Redemption) + "/" + redemptionId, epochTime), "");

            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime)) ;
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // If any step above throws, the digest header is written with a null signature.
        headers.put(PARAM_X_PCH_HEADER, signature);

        return headers;
    }

    @Override
    public Priority getPriority() {
        // Volley dispatches queued requests by this value; it is NORMAL by default.
        return mPriority;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }
}
