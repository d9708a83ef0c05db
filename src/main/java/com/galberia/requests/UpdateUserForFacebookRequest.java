/*
 * Sends a PUT to the sign-up endpoint that links a Facebook account, and optionally a secondary
 * email and push token, to the user named by a given auth token. The reply is parsed into a User
 * with Gson and, when present, saved as an FB_UPGRADED login together with the Facebook uid and
 * access token. Delivery then flags the cache entry IS_SERVER_UPDATED before handing off to the
 * base class. Headers sign the form body that getParams builds, under a URL rebuilt from the
 * API_User_SignUp endpoint with the same epochTime.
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
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateUserForFacebookRequest<T> extends BaseLoginSignupRequest<T> {


    private String authToken = null;
    private String gcmToken = null;
    private String secondaryEmail = null;
    private String fbAccessToken = null;
    private String fbUid = null;
    /**
     * Starts LOW; setPriority changes it, and Volley orders queued requests by getPriority.
     */
    private Priority priority = Priority.LOW;
    private String epochTime;

    private static final String Param_Access_token = "access_token";
    private static final String Param_Fb_uid = "fb_uid";
    private static final String Param_Secondary_email = "secondary_email";
    private static final String Param_Android_token = "android_token";
    private static final String Param_Authorization = "Authorization";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";

    private static final String PARAM_HASH = "hash";
    private static final String PARAM_CLIENT_ID = "client";


    public UpdateUserForFacebookRequest(Context context, String authToken,
                                        String gcmToken, String secondaryEmail, String accessToken,
                                        String uid, Response.Listener<T> onSuccess, Response.ErrorListener onError,
                                        String epochTime) {
        // The URL gets the client and hash pairs from getDetailedUrl; the success listener is not
        // passed to this super call.
        super(Method.PUT, getDetailedUrl(ApiHandler.getInstance().getApiUserSighUp(), epochTime), onError);
        this.authToken = authToken;
        this.gcmToken = gcmToken;
        this.secondaryEmail = secondaryEmail;
        this.fbAccessToken = accessToken;
        this.fbUid = uid;
        this.epochTime = epochTime;
        // listener is not declared in this class, so it is the field inherited from
        // BaseLoginSignupRequest; the success callback is stored there.
        this.listener = onSuccess;

        // Timeout and retry count come from the context's integer resources with Volley's default
        // backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds client (the application's HMAC client id) then hash (epochTime) to url through
     * Util.getUrlWithParams; used for both the request URL and the signed URL.
     */
    public static String getDetailedUrl(String url, String epochTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Gson gson = new Gson();
            // Gson returns null for an empty body, in which case nothing is saved and a success
            // carrying null is returned; saving runs on the parsing thread, before Volley delivers
            // on the main thread.
            User user = gson.fromJson(parsed, User.class);
            if (null != user) {
                User.saveUser(user, User.LoginType.FB_UPGRADED, fbUid, fbAccessToken);
            }
            // Unchecked cast: T must be User or a supertype, or the listener receiving it fails
            // with ClassCastException.
            return Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Set on every delivered success, before the base class receives the response.
        CacheOnApp.getInstance().cache(true, "IS_SERVER_UPDATED");
        super.deliverResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers;
        String xpchHeader = null;
        headers = Util.addAnalyticHeader(null);
        try {
            // Uses the token given to the constructor, not the one stored in the application.
            headers.put(Param_Authorization, authToken);
            // getBody encodes the map from getParams, so the digest covers exactly the fields
            // sent; the signed URL is rebuilt from the API_User_SignUp endpoint resource.
            xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_SignUp), epochTime), new String(getBody(), "UTF-8"));
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        headers.put(PARAM_X_PCH_HEADER, xpchHeader);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // Each field is sent only when non-null; an empty string is still sent as an empty value.
        if (null != fbAccessToken) {
            params.put(Param_Access_token, fbAccessToken);
        }
        if (null != fbUid) {
            params.put(Param_Fb_uid, fbUid);
        }
        if (null != secondaryEmail) {
            params.put(Param_Secondary_email, secondaryEmail);
        }
        if (null != gcmToken) {
            params.put(Param_Android_token, gcmToken);
        }
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }


}
