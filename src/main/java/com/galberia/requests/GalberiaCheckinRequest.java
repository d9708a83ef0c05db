/*
 * Builds a signed POST to the user check-in endpoint, turns the reply into a CheckinDetails, and
 * records it in application state before the listener gets it. The constructor adds the client id
 * and the epoch to the URL. Volley then calls getHeaders and getParams to sign and encode the form
 * body, calls parseNetworkResponse on a worker thread, and calls deliverResponse after that. The
 * one epoch given to the constructor is used in the query, the signature and the hash header, so
 * all three carry the same value.
 */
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
import com.galberia.models.CheckinDetails;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GalberiaCheckinRequest<T> extends Request<T> {

    protected final Gson gson;

    protected Map<String, String> params = null;
    protected Response.Listener<T> listener = null;
    protected Context context = null;
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    /**
     * Epoch passed at construction. It is kept so getHeaders can rebuild the same query and hash
     * value each time Volley asks for headers, including on retries.
     */
    private String epochTime;

    public GalberiaCheckinRequest(Context context, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener, String epoch) {
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiUserCheckins(), epoch), errorListener);
        this.context = context;
        this.params = params;
        this.listener = listener;

        epochTime = epoch;
        gson = new Gson();

        // Timeout and retry count come from integer resources. With the default backoff multiplier
        // of 1, each retry doubles the current timeout; for example 5000 ms becomes 10000 ms.
        this.setRetryPolicy(
                new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries),
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds the HMAC client id under "client" and the epoch under "hash" through
     * Util.getUrlWithParams. getHeaders uses the same helper to rebuild the string it signs.
     */
    public static String getDetailedUrl(String url, String epoch) {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair(PARAM_HASH, epoch));
        return Util.getUrlWithParams(url, parameters);
    }

    /**
     * Called from parseNetworkResponse, so it runs on a Volley worker thread before delivery. It
     * stamps the check-in time and marks check-ins dirty even when the parsed reply is null. It
     * also swallows any exception, so a caching failure does not turn a successful reply into an
     * error.
     */
    private void saveCheckinData(final CheckinDetails checkindetails) {
        try {
            CacheOnApp.getInstance().cacheCheckinTime();
            GalberiaApplication.getAppliation().setCheckinDirty(true);

            if (checkindetails != null) {
                GalberiaApplication.getAppliation().setCheckinLocation(checkindetails.getLocationId());
                ArrayList<CheckinDetails> checkinList = GalberiaApplication.getAppliation().getCheckinDetails();

                // If no list is stored yet, a new one is started. Entries are only appended, so
                // repeated check-ins pile up, duplicates included.
                if (checkinList == null)
                    checkinList = new ArrayList<CheckinDetails>();

                checkinList.add(checkindetails);
                GalberiaApplication.getAppliation().setCheckinDetails(checkinList);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // TypeToken gives Gson the target type. The result is a CheckinDetails whatever T is,
            // and the return line passes it on as T through an unchecked cast.
            Type CheckinDetailsType = new TypeToken<CheckinDetails>() {
            }.getType();

            CheckinDetails obj = gson.fromJson(json, CheckinDetailsType);
            // Saving happens before success is returned. Application state is therefore updated
            // even if the request is later cancelled or has no listener.
            saveCheckinData(obj);

            return (Response<T>) Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            // Charset problems, malformed JSON and similar failures reach the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the result; the parsed data has already been saved by this point.
        if (listener != null)
            listener.onResponse(response);

    }

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        // Starts from the map returned by Util.addAnalyticHeader and adds the auth token to it.
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());

            // The signed URL is rebuilt from the endpoint resolved through getEndPoint, not taken
            // from getUrl. It is signed together with the encoded form body decoded as UTF-8.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Checkins), epochTime), new String(getBody(), "UTF-8"));

            // The hash header is Util.getMD5 of the HMAC secret id joined to the epoch. For
            // example, secret "abc" and epoch "123" give getMD5("abc123").
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // This sits outside the try, so the digest header is still added when an earlier step
        // throws. In that case it holds whatever signature was reached, which may be null.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;

    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Priority getPriority() {
        // HIGH lets Volley's queue take this ahead of NORMAL and LOW requests waiting at the same
        // time.
        return Priority.HIGH;
    }

}
