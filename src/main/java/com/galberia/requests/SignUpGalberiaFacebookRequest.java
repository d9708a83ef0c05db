/*
 * Connects or registers a user through Facebook with a signed POST and turns the reply into a
 * saved User. The caller's map serves as the form body: the constructor reads the Facebook uid and
 * card number from it, and getParams adds exclude_root and, when badges are enabled,
 * gcm_token_readability into that same map. getHeaders signs the rebuilt endpoint URL together
 * with that encoded body and the epoch time. parseNetworkResponse, running on Volley's worker
 * thread, stores the user, updates the GCM token from shared preferences and starts beacon
 * tracking before the result is delivered.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpGalberiaFacebookRequest<T> extends BaseLoginSignupRequest<T> {

    /**
     * Public keys that callers use to fill the map given to the constructor; each key is sent as a
     * form field name.
     */
    public static final String Param_FB_ACCESS_TOKEN = "access_token";
    public static final String Param_LAST_NAME = "last_name";
    public static final String Param_FIRST_NAME = "first_name";
    public static final String Param_EMAIL_ID = "email";
    public static final String Param_FB_UID = "fb_uid";
    public static final String Param_GCM_TOKEN = "gcm_token";
    public static final String Param_AGE_VERIFIED = "age_verified";
    public static final String Param_BIRTHDAY = "birthday";
    public static final String Param_CARD_NUMBER = "card_number";
    public static final String Param_EXCLUDE_ROOT = "exclude_root";
    public static final String Param_pn_subscription = "marketing_pn_subscription";
    public static final String Param_email_subscription = "marketing_email_subscription";
    public static final String Param_GCM_TOKEN_READABILITY = "gcm_token_readability";
    public static final String Param_privacy_policy = "privacy_policy";
    public static final String Param_terms_condition = "terms_and_conditions";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PREFERRED_LOCALE = "preferred_locale";
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    /**
     * A non-blank card number makes parseNetworkResponse set the migration flag.
     */
    protected String cardNumber = null;
    private String epochTime;

    public SignUpGalberiaFacebookRequest(Context context, Map<String, String> headers,
                                       Response.Listener<T> listener, Response.ErrorListener errorListener, String timeStamp) {
        super(
                Method.POST,
                getDetailedUrl(ApiHandler.getInstance()
                        .getApiUserConnectWithFacebook(), timeStamp),
                errorListener);
        this.context = context;
        // The inherited headers field holds form parameters, not HTTP headers; getHeaders builds
        // its own separate header map.
        this.headers = headers;
        // A null map is allowed: loginId and cardNumber stay null and getParams creates an empty
        // map later.
        if (headers != null) {
            this.loginId = headers.get(Param_FB_UID);
            this.cardNumber = headers.get(Param_CARD_NUMBER);
        }
        this.listener = listener;
        this.epochTime = timeStamp;
        // Resources come from the application object rather than the passed context; a multiplier
        // of 1.0 doubles the timeout on each retry.
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources()
                .getInteger(R.integer.api_timeout), GalberiaApplication
                .getAppliation().getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    /**
     * Adds the HMAC client id, then the epoch time as the hash pair, to the given URL through
     * Util.getUrlWithParams.
     */
    public static String getDetailedUrl(String userInputUrl, String epochTime) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairs.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(userInputUrl, nameValuePairs);

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The migration flag is written before saveUser, so it stays set even if saving the
            // user then throws and the request ends with a ParseError.
            if (cardNumber != null && cardNumber.trim().length() != 0) {
                DeviceResourceHandler.getInstance(context).addToSharedPref(
                        "FLAG_MIGRATION_DONE", 1);
            }
            User user = saveUser(jsonString, User.LoginType.FB);
            // The GCM token is read from shared preferences under GCM_TOKEN, not taken from the
            // request map.
            updateGcmToken(DeviceResourceHandler.getInstance(context)
                    .getDataFromSharedPref("GCM_TOKEN"), user);
            trackBeacons();
            // Unchecked cast: T must be a type a User can be assigned to. Any exception in
            // parsing, saving or tracking becomes a ParseError.
            return Response.success((T) user,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() {

        // No Authorization header is added; the request carries only the analytics headers and the
        // two x-pch headers.
        Map<String, String> headers = Util.addAnalyticHeader(null);
        String xpchdigestSignature = null;
        try {

            String urlWithParams = getDetailedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User_ConnectWithFacebook), this.epochTime);

            // getBody encodes getParams, so this call also writes exclude_root and
            // gcm_token_readability into the map before the body is signed.
            xpchdigestSignature = Util.getXPCHSignature(urlWithParams, new String(this.getBody(), "UTF-8"));

            String xpchsecret = GalberiaApplication.getAppliation().getHMacSecretId();

            // MD5 of the secret followed by the epoch time, e.g. secret "s" and time "123" give
            // the MD5 of "s123".
            String digestSignature = Util.getMD5(xpchsecret+this.epochTime);

            headers.put(PARAM_X_PCH_HASH, digestSignature);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        // Put even when signing failed, in which case the value is null.
        headers.put(PARAM_X_PCH_HEADER, xpchdigestSignature);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();
        }
        // Written into the caller's own map, so the map passed to the constructor gains these
        // entries.
        headers.put(Param_EXCLUDE_ROOT, "1");
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges))
            headers.put(Param_GCM_TOKEN_READABILITY, "1");
        return headers;
    }
}
