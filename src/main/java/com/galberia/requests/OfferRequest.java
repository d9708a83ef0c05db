package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserReward;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * GET request for the user's offers, parsed into a list of UserReward. T must accept an ArrayList.
 */
public class OfferRequest<T> extends Request<T> {

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";

    protected final Gson gson;
    protected Response.Listener<T> listener;

    /**
     * The same timestamp goes into the URL "hash" param and the x-pch-hash header. Changing one
     * without the other breaks the pair.
     */
    private String epochTime;

    public OfferRequest(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, String epochTime) {
        //noinspection deprecation
        super(Method.GET,
                getDetailedUrl(ApiHandler.getInstance().getApiUserOffers(),epochTime),
                errorListener);

        this.listener = listener;
        this.epochTime = epochTime;
        this.gson = new Gson();

        // Caching is off so offers are always fetched fresh.
        setShouldCache(false);

        int connectTimeout = context.getResources().getInteger(R.integer.api_timeout);
        int maxRetries = context.getResources().getInteger(R.integer.api_max_retries);
        setRetryPolicy(new DefaultRetryPolicy(connectTimeout, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @SuppressWarnings("deprecation")
    public static String getDetailedUrl(String api1, String epochTime) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        nameValuePairList.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairList.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(api1, nameValuePairList);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));

            // A non-array JSON body throws here and is reported as a ParseError.
            ArrayList<UserReward> users = gson.fromJson(jsonString, new TypeToken<List<UserReward>>(){}.getType());

            // Unchecked cast. A mismatched T surfaces only in the listener.
            return Response.success((T) users,HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }


    @Override
    public Map<String, String> getHeaders() {

        Map<String,String> headers = Util.addAnalyticHeader(null);
        String xpchSignature = null;

        try {
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());

            // Signed against the API_User_Rewards endpoint with an empty body, since a GET carries
            // none.
            final String urlQueryString = getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Rewards),epochTime);
            xpchSignature = Util.getXPCHSignature(urlQueryString, "");

            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Set outside the try, so it is null if anything above threw.
        headers.put(PARAM_X_PCH_HEADER, xpchSignature);

        return headers;
    }

}
