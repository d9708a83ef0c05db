/*
 * Sends a signed PUT that reports notification status, carrying rewards, user_notifications and
 * event_type as form fields, each only when it is non-null. The URL is the base API plus the
 * status endpoint resource, with client and hash query parameters. getHeaders rebuilds the signed
 * URL from the application's endpoint and the stored epochTime, then signs it together with the
 * encoded body from getBody, which Volley builds from getParams. The response reaches the listener
 * as a raw string through StringRequest.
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

public class NotificationStatusRequest extends StringRequest {

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String Param_Authorization = "Authorization";
    private static final String Param_Rewards = "rewards";
    private static final String Param_User_notifications = "user_notifications";
    private static final String Param_Event_Type = "event_type";




    /**
     * Defaults to NORMAL. Volley's priority queue orders a request when it is added, so
     * setPriority has an effect only if called before the request is queued.
     */
    private Priority mPriority = Priority.NORMAL;

    private String rewards = null;
    private String userNotifications= null;
    private String eventType = null;

    /**
     * Same timestamp as the URL's hash parameter, reused by getHeaders.
     */
    private String epochTime;


    public NotificationStatusRequest(Context context,  String rewards, String userNotifications,String event, Response.Listener<String> listener, Response.ErrorListener errorListener,String epochTime) {
        //noinspection deprecation
        super(Method.PUT,
                getDetailedUrl(getApi(context),epochTime),
                listener,
                errorListener);

        this.rewards = rewards;
        this.userNotifications = userNotifications;
        this.eventType = event;
        this.epochTime = epochTime;

        int connectTimeout = context.getResources().getInteger(R.integer.api_timeout);
        // Retries are fixed at 5 with a backoff of 2.0. With a 1000 ms timeout, for example, the
        // six attempts wait 1000, 3000, 9000, 27000, 81000 and 243000 ms.
        setRetryPolicy(new DefaultRetryPolicy(connectTimeout, 5, 2.0f));
    }

    private static String getApi(Context context) {
        // Builds the endpoint from AppSpecificConstatnts' base API and a string resource, not from
        // ApiHandler. It is static so it can run inside the super call.
        return AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_Notification_StatusMarker);
    }

    @SuppressWarnings("deprecation")
    public static String getDetailedUrl(String api1, String epochTime) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        nameValuePairList.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairList.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(api1, nameValuePairList);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String,String> headers = Util.addAnalyticHeader(null);
        String xpchSignature = null;

        try {
            headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            final String urlQueryString = getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Notification_StatusMarker),epochTime);
            // getBody form-encodes getParams, so the digest covers the same content that is sent
            // as the PUT body, as long as getParams yields the same map on each call.
            xpchSignature = Util.getXPCHSignature(urlQueryString, new String(getBody(), "UTF-8"));

            // MD5 of the HMAC secret id followed by epochTime.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Set outside the try; if signing failed, the header carries null.
        headers.put(PARAM_X_PCH_HEADER, xpchSignature);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() {

        // Builds a new map on each call because both getHeaders and Volley's send call getBody.
        // For example, rewards "5" and event "read" with no userNotifications give two fields,
        // rewards=5 and event_type=read, in HashMap order.
        Map<String, String> params = new HashMap<String, String>();

        if (rewards != null)
            params.put(Param_Rewards, rewards);

        if (userNotifications != null)
            params.put(Param_User_notifications, userNotifications);

        if (eventType !=null)
            params.put(Param_Event_Type, eventType);

        return params;
    }


    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }
}
