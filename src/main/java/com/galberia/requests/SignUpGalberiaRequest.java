/*
 * Creates a Galberia account from email and password data through a signed POST whose fields use
 * the nested user[...] form names. The caller's map is the form body: the constructor takes the
 * GCM token and card number from it, and getParams adds user[exclude_root] and, when badges are
 * shown, user[gcm_token_readability]. getHeaders signs the endpoint URL and the encoded body, then
 * passes the header map through ShapeNetworkUtils with the application's API guard. Both the
 * success path and deliverError feed response headers back to that guard. A successful reply is
 * saved as a User, may set the migration flag, updates the GCM token and starts beacon tracking.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.ApiHandler;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.ShapeNetworkUtils;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpGalberiaRequest<T> extends BaseLoginSignupRequest<T> {

    /**
     * Form keys use the nested user[...] style; the spouse keys all address relation index 0.
     */
    public static final String SIGN_UP_FIRST_NAME = "user[first_name]";
    public static final String SIGN_UP_LAST_NAME = "user[last_name]";
    public static final String SIGN_UP_EMAIL_ID = "user[email]";
    public static final String SIGN_UP_PASSWORD = "user[password]";
    public static final String SIGN_UP_PASSWORD_CONFIRM = "user[password_confirmation]";
    public static final String SIGN_UP_GCM_TOKEN = "user[gcm_token]";
    public static final String SIGN_UP_AGE_VERIFIED = "user[age_verified]";
    public static final String SIGN_UP_BIRTHDAY = "user[birthday]";
    public static final String SIGN_UP_CARD_NUMBER = "user[card_number]";
    public static final String SIGN_UP_EXCLUDE_ROOT = "user[exclude_root]";
    public static final String SIGN_UP_PN_SUBSCRIPTION = "user[marketing_pn_subscription]";
    public static final String SIGN_UP_EMAIL_SUBSCRIPTION = "user[marketing_email_subscription]";
    public static final String SIGN_UP_GCM_TOKEN_READABILITY = "user[gcm_token_readability]";
    public static final String SIGN_UP_PREFERRED_lOCALE = "user[preferred_locale]";
    public static final String SIGN_UP_PRIVACY_POLICY = "user[privacy_policy]";
    public static final String SIGN_UP_TERMS_CONDITION = "user[terms_and_conditions]";
    public static final String SIGN_UP_PHONE = "user[phone]";
    public static final String SIGN_UP_TITLE = "user[title]";
    public static final String SIGN_UP_ZIP_CODE = "user[zip_code]";
    public static final String SIGN_UP_GENDER = "user[gender]";
    public static final String SIGN_UP_ADDRESS = "user[address_line1]";
    public static final String SIGN_UP_CITY = "user[city]";
    public static final String SIGN_UP_STATE = "user[state]";
    public static final String SIGN_UP_WORK_ZIP_CODE = "user[work_zipcode]";
    public static final String SIGN_UP_SPOUSE_RELATION = "user[user_relations_attributes][0][relation]";
    public static final String SIGN_UP_SPOUSE_NAME = "user[user_relations_attributes][0][name]";
    public static final String SIGN_UP_SPOUSE_BDAY = "user[user_relations_attributes][0][birthday]";
    public static final String SIGN_UP_ANNIVERSARY = "user[anniversary]";
    public static final String AVATAR_REMOTE_URL = "user[avatar_remote_url]";
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    /**
     * Both are copied from the map at construction, so later changes to the map under these keys
     * are not seen by parseNetworkResponse.
     */
    protected String gcmToken = null;
    protected String cardNumber = null;
    private String epochTime;

    public SignUpGalberiaRequest(Context context, Map<String, String> headers,
                               Response.Listener<T> listener, Response.ErrorListener errorListener, String epochTime) {
        super(
                Method.POST,
                getDetailedUrl(ApiHandler.getInstance()
                                .getApiUserSighUp(), epochTime),
                errorListener);
        this.context = context;
        this.headers = headers;
        // A null map is permitted: both fields stay null and getParams creates an empty map.
        if (headers != null) {
            this.gcmToken = headers.get(SIGN_UP_GCM_TOKEN);
            this.cardNumber = headers.get(SIGN_UP_CARD_NUMBER);
        }
        this.listener = listener;
        this.epochTime = epochTime;
        // A multiplier of 1.0 in Volley's DefaultRetryPolicy doubles the timeout on each retry: t,
        // then 2t, then 4t.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.api_timeout), context.getResources()
                .getInteger(R.integer.api_max_retries), 1.0f));
    }

    /**
     * Adds the client id first, then the epoch time as hash, and passes both pairs to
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
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The user is saved first, so the migration flag is set only after saveUser succeeds;
            // a failure there skips the flag and returns a ParseError.
            User user = saveUser(jsonString, User.LoginType.GALBERIA);
            if (cardNumber != null && cardNumber.trim().length() != 0) {
                DeviceResourceHandler.getInstance(context).addToSharedPref(
                        "FLAG_MIGRATION_DONE", 1);
            }
            // Uses the token taken from the request map at construction, not one read from shared
            // preferences.
            updateGcmToken(this.gcmToken, user);
            trackBeacons();

            // Response headers reach the API guard only when every earlier step succeeded; an
            // exception before this line skips it.
            ShapeNetworkUtils.parseResponseHeaders(response, GalberiaApplication.getAppliation().getApiGuard());
            return Response.success((T) user,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // error.networkResponse is passed as given, including when Volley received no response at
        // all; the guard update runs before the error listener is called.
        if (error != null)
            ShapeNetworkUtils.parseResponseHeaders(error.networkResponse,GalberiaApplication.getAppliation().getApiGuard());
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Util.addAnalyticHeader(null);
        String xpchdigestSignature = null;
        try {
            String urlWithParams = getDetailedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User_SignUp), this.epochTime);

            // getBody encodes getParams, so this call also writes the exclude_root and readability
            // flags into the map before the body is signed.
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

        // The map returned by ShapeNetworkUtils, not the local one, is what Volley sends; the
        // guard is given the ApiHandler sign-up URL with the client and hash pairs added.
        return ShapeNetworkUtils.getRequestHeaders(getDetailedUrl(ApiHandler.getInstance()
                .getApiUserSighUp(), epochTime), headers, GalberiaApplication.getAppliation().getApiGuard());
    }

    @Override
    protected Map<String, String> getParams() {
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();
        }
        // Written into the caller's map, so the map passed to the constructor gains these entries.
        headers.put(SIGN_UP_EXCLUDE_ROOT, "1");
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges))
            headers.put(SIGN_UP_GCM_TOKEN_READABILITY, "1");
        return headers;
    }
}
