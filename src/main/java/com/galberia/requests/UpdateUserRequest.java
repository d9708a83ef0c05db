/*
 * Sends a PUT with a caller-built map of profile fields to the user endpoint and stores the User
 * parsed from the reply. Callers fill the map with the public key constants, often through
 * putParamInMap, and can join favourite location ids with getFavLocationsArray. When getParams
 * sees push-marketing subscription turned on while the device blocks notifications, it cancels the
 * request and calls OnAppNotificationsOff so the caller can react. getHeaders reaches that same
 * check, because signing encodes the body from getParams. On success the IS_SERVER_UPDATED cache
 * flag is set before the listener runs.
 */
package com.galberia.requests;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateUserRequest<T> extends Request<T> {

    /**
     * Public so callers building the params map use the same field names this class reads and the
     * server receives.
     */
    public static final String UpdateUser_Param_Authorization = "Authorization";
    public final static String UpdateUser_Param_Android_token = "gcm_token";
    public final static String UpdateUser_Param_GCM_TOKEN_READABILITY = "gcm_token_readability";
    public static final String UpdateUser_Param_First_name = "first_name";
    public static final String UpdateUser_Param_Last_name = "last_name";
    public static final String UpdateUser_Param_email = "email";
    public static final String UpdateUser_Param_phone = "phone";
    public static final String UpdateUser_Param_zip_code = "zip_code";
    public static final String UpdateUser_Param_anniversary = "anniversary";
    public static final String UpdateUser_Param_address = "address_line1";
    public static final String UpdateUser_Param_CITY = "city";
    public static final String UpdateUser_Param_STATE = "state";
    public static final String UpdateUser_Param_promo_code = "invite_code";
    public static final String UpdateUser_Param_birthday = "birthday";
    public static final String UpdateUser_Param_pn_subscription = "marketing_pn_subscription";
    public static final String UpdateUser_Param_email_subscription = "marketing_email_subscription";
    public static final String UpdateUser_Param_Secondary_email = "secondary_email";
    public static final String UpdateUser_Param_currentPassword = "current_password";
    public static final String UpdateUser_Param_newPassword = "password";
    public static final String UpdateUser_Param_confirmPassword = "password_confirmation";
    /**
     * The bracketed form and the plain UpdateUser_Param_preferred_menu_items below are distinct
     * keys, so a map can hold an entry under each.
     */
    public static final String UpdateUser_Param_Param_preferred_menu_items = "preferred_menu_items[]";
    public static final String UpdateUser_Param_Preferred_Locale = "preferred_locale";
    public static final String UpdateUser_Param_wants_menu_notifications = "wants_menu_notifications";
    public static final String UpdateUser_Param_AGE_VERIFIED = "age_verified";
    public static final String UpdateUser_Param_card_number="card_number";
    public static final String UpdateUser_Param_Profile_Field_Answer = "profile_field_answers";
    public static final String UpdateUser_Param_preferred_menu_items = "preferred_menu_items";
    public static final String UpdateUser_Param_work_zip_code = "work_zipcode";
    public static final String UpdateUser_Param_terms_condition = "terms_and_conditions";
    public static final String UpdateUser_Param_privacy_policy = "privacy_policy";
    public static final String UpdateUser_Param_favourite_locations = "favourite_locations";
    public static final String UpdateUser_Param_gender = "gender";

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_CLIENT_ID = "client";

    protected Context context = null;
    /**
     * Supplied by the caller and returned as is by getParams, which replaces a null map with an
     * empty one stored here.
     */
    protected Map<String, String> params = null;
    private Response.Listener<T> listener;
    /**
     * Must be non-null whenever the map turns pn subscription on, since getParams calls it without
     * a check when notifications are off.
     */
    private OnAppNotificationsOff onUpdateRequestCancel;
    private Priority priority = Priority.LOW;
    private String epochTime;



    public UpdateUserRequest(Context context, Map<String, String> params, Response.Listener<T> onLoadSuccess, Response.ErrorListener onError, String epochTime, OnAppNotificationsOff onUpdateRequestCancel) {
        // The request URL joins the base API from AppSpecificConstatnts with the API_User string;
        // getHeaders signs a URL built from getEndPoint(R.string.API_User) with the same
        // epochTime.
        super(Method.PUT, getDetailedUrl(AppSpecificConstatnts.getBaseApi()+context.getString(R.string.API_User), epochTime), onError);

        this.context = context;
        this.params = params;
        this.listener = onLoadSuccess;
        this.epochTime = epochTime;
        this.onUpdateRequestCancel = onUpdateRequestCancel;
        // Timeout and retry count come from the context's integer resources with Volley's default
        // backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds client (the application's HMAC client id) then hash (epochTime) to url through
     * Util.getUrlWithParams.
     */
    public static String getDetailedUrl(String url, String epochTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        return Util.getUrlWithParams(url, params);
    }

    /**
     * Joins ids with commas and no spaces: [3, 7, 12] gives "3,7,12" and [5] gives "5". The list
     * must be non-null and non-empty, because the first element is read before the try, so an
     * empty list throws IndexOutOfBoundsException to the caller.
     */
    public static String getFavLocationsArray(ArrayList<Integer> favLocationList) {
        StringBuilder sb = new StringBuilder(favLocationList.get(0).toString());
        try {
            for (int i = 1; i < favLocationList.size(); i++) {
                sb.append(',').append(favLocationList.get(i));
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Adds the pair only for a non-null value, so this never stores a null value, and an existing
     * entry for key stays untouched when value is null.
     */
    public static void putParamInMap(String key, String value, Map<String, String> params) {
        if (null != value) {
            params.put(key, value);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Gson gson = new Gson();
            User user = gson.fromJson(parsed, User.class);
            // Receives the parsed user on every parse that does not throw, including a null user
            // from an empty body; an exception here turns the result into a ParseError.
            User.saveUpdatedUser(user);
            // Unchecked cast: T must be User or a supertype for the listener to accept it.
            return Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Set on every delivered success, even when no listener is registered.
        CacheOnApp.getInstance().cache(true, "IS_SERVER_UPDATED");
        if (null != listener) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers;
        String xpchHeader = null;
        headers = Util.addAnalyticHeader(null);
        try {
            // Uses the application's stored auth token, read each time headers are built.
            headers.put(UpdateUser_Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());

            // Calling getBody runs getParams, so the notification check there can cancel the
            // request and call the caller's callback while headers are being built.
            xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User), epochTime), new String(getBody(), "UTF-8"));
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Added even when signing threw, in which case the value is null.
        headers.put(PARAM_X_PCH_HEADER, xpchHeader);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // A null map becomes an empty one kept in the field, so getBody and later calls see the
        // same object; the subscription check runs only for a supplied map.
        if (null == params) {
            params = new HashMap<String, String>();
        }
        else if(null !=params.get(UpdateUserRequest.UpdateUser_Param_pn_subscription) && (params.get(UpdateUserRequest.UpdateUser_Param_pn_subscription).equalsIgnoreCase("true") || params.get(UpdateUserRequest.UpdateUser_Param_pn_subscription).equalsIgnoreCase("1"))){
            if(!NotificationManagerCompat.from(context).areNotificationsEnabled()){
                // cancel makes Volley skip delivering a response, but the map is still returned to
                // whoever called getParams.
                cancel();
                onUpdateRequestCancel.promptNotificationOff();
            }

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

    /**
     * Called from getParams right after cancel, when the map asks for push marketing while
     * notifications are disabled on the device.
     */
    public interface OnAppNotificationsOff{
        public void promptNotificationOff();
    }
}
