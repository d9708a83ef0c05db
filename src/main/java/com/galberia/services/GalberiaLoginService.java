/*
 * Builds form parameters for customer login, login refresh, sign-up, Facebook sign-up and password
 * reset, then enqueues the matching request on the shared Volley queue from MyVolley. Results
 * reach the caller only through the supplied Response listeners. Most builders also add a
 * preferred_locale tag taken from the application's current configuration. The customer calls use
 * "user[...]" keys, while the Facebook calls use bare keys such as "email" and "fb_uid".
 */
package com.galberia.services;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.android.volley.Response;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.requests.ForgotPasswordRequest;
import com.galberia.requests.LoginGalberiaRequest;
import com.galberia.requests.LoginGalberiaRequestRefersh;
import com.galberia.requests.SignUpGalberiaFacebookRequest;
import com.galberia.requests.SignUpGalberiaRequest;
import com.galberia.utilities.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GalberiaLoginService {
    /**
     * Sends email and password, plus the push token when one is given. The request is sent even if
     * the locale step fails, just without preferred_locale.
     */
    public static void performCustomerLogin(Context context, String email, String password, String token, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        Map params = new HashMap();
        params.put("user[email]", email);
        params.put("user[password]", password);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves gcm_token out of the
        // map.
        if (!TextUtils.isEmpty(token)) {
            params.put("user[gcm_token]", token);
        }

        try {
            // The locale lookup is wrapped in try so that any failure inside it is non-fatal; if
            // the application context is null, the step is skipped silently.
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale sysLocale = config.locale;

                // With a country set, en_US becomes "en-US". With an empty country,
                // Locale.toString is used, so a bare French locale gives "fr".
                String currentLanguage = !Util.isEmptyString(sysLocale.getCountry()) ?
                        sysLocale.getLanguage() + "-" + sysLocale.getCountry() :
                        sysLocale + "";

                params.put("user[preferred_locale]", currentLanguage);

            }
        } catch (Exception e) {
            // Stack traces are printed only in non-release builds; in release, the failure leaves
            // no trace.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        // Each request receives the enqueue time in epoch milliseconds as a string, as its last
        // constructor argument.
        MyVolley.getRequestQueue().add(
                new LoginGalberiaRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));

    }
    /**
     * Writes gcm_token and preferred_locale straight into the caller's HashMap, replacing any
     * values already under those keys. The caller's map is therefore changed after the call.
     */
    public static void performCustomerLogin(Context context, HashMap<String,String> params, String token, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        if (!TextUtils.isEmpty(token)) {
            params.put("user[gcm_token]", token);
        }

        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale sysLocale = config.locale;

                String currentLanguage = !Util.isEmptyString(sysLocale.getCountry()) ?
                        sysLocale.getLanguage() + "-" + sysLocale.getCountry() :
                        sysLocale + "";

                params.put("user[preferred_locale]", currentLanguage);

            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        MyVolley.getRequestQueue().add(
                new LoginGalberiaRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));

    }
    /**
     * No parameters are built here; the refresh request gets only the context, the listeners and
     * the login type.
     */
    public static void performCustomerLoginRefersh(Context context, Response.Listener<User> callback, Response.ErrorListener eCallback,User.LoginType logintype) {


        MyVolley.getRequestQueue().add(
                new LoginGalberiaRequestRefersh<User>(
                        context,
                        callback,
                        eCallback,logintype,
                        String.valueOf(System.currentTimeMillis())));

    }

    /**
     * Delegates with null for every optional field, and putParamInMap drops those. Only names,
     * email, password, its confirmation, marketing subscription "1", the token and the locale are
     * sent.
     */
    public static void performCustomerSignUp(Context context, String firstName, String lastName, String email, String password, String token, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        performCustomerSignUp(context, firstName, lastName, email, password, null, null, null, null, null, null, token, null, callback, eCallback);
    }

    /**
     * The password is sent twice, as password and as password_confirmation, so the two always
     * match. Any null argument is left out of the map rather than sent empty.
     */
    public static void performCustomerSignUp(Context context, String firstName, String lastName, String email, String password, String birthday, String anniversary, String phone, String address, String postalCode, String gender, String token, String cardNumber, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        Map<String,String> params = new HashMap<>();

        putParamInMap("user[first_name]", firstName, params);
        putParamInMap("user[last_name]", lastName, params);
        putParamInMap("user[email]", email, params);
        putParamInMap("user[password]", password, params);
        putParamInMap("user[password_confirmation]", password, params);
        putParamInMap("user[birthday]", birthday, params);
        putParamInMap("user[anniversary]", anniversary, params);
        putParamInMap("user[phone]", phone, params);
        putParamInMap("user[address_line1]", address, params);
        putParamInMap("user[zip_code]", postalCode, params);
        putParamInMap("user[gender]", gender, params);
        // This overload always opts the user in to marketing email; the next overload takes the
        // value from its caller instead.
        putParamInMap("user[marketing_email_subscription]", "1", params);

        // putParamInMap already skips null, and this check also keeps an empty token out.
        if(!TextUtils.isEmpty(token)) {
            putParamInMap("user[gcm_token]", token, params);
        }

        putParamInMap("user[card_number]", cardNumber, params);

        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale sysLocale = config.locale;

                String currentLanguage = !Util.isEmptyString(sysLocale.getCountry()) ?
                        sysLocale.getLanguage() + "-" + sysLocale.getCountry() :
                        sysLocale + "";

                putParamInMap("user[preferred_locale]", currentLanguage, params);

            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }


        MyVolley.getRequestQueue().add(
                new SignUpGalberiaRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));


    }

    /**
     * Same field mapping as the previous overload, except that marketing_email_subscription comes
     * from marketingEmail; a null value leaves that key out.
     */
    public static void performCustomerSignUp(Context context, String firstName, String lastName, String email, String password, String birthday, String anniversary, String phone, String address, String postalCode, String gender, String token, String cardNumber,String marketingEmail, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        Map<String,String> params = new HashMap<>();

        putParamInMap("user[first_name]", firstName, params);
        putParamInMap("user[last_name]", lastName, params);
        putParamInMap("user[email]", email, params);
        putParamInMap("user[password]", password, params);
        putParamInMap("user[password_confirmation]", password, params);
        putParamInMap("user[birthday]", birthday, params);
        putParamInMap("user[anniversary]", anniversary, params);
        putParamInMap("user[phone]", phone, params);
        putParamInMap("user[address_line1]", address, params);
        putParamInMap("user[zip_code]", postalCode, params);
        putParamInMap("user[gender]", gender, params);
        putParamInMap("user[marketing_email_subscription]", marketingEmail, params);

        if(!TextUtils.isEmpty(token)) {
            putParamInMap("user[gcm_token]", token, params);
        }

        putParamInMap("user[card_number]", cardNumber, params);

        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale sysLocale = config.locale;

                String currentLanguage = !Util.isEmptyString(sysLocale.getCountry()) ?
                        sysLocale.getLanguage() + "-" + sysLocale.getCountry() :
                        sysLocale + "";

                putParamInMap("user[preferred_locale]", currentLanguage, params);

            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        MyVolley.getRequestQueue().add(
                new SignUpGalberiaRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));


    }
    /**
     * The caller's map is sent as is; no token or locale is added here.
     */
    public static void performCustomerSignUp(Context context, Map<String,String> params, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        MyVolley.getRequestQueue().add(
                new SignUpGalberiaRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Uses bare keys without the "user[...]" wrapper. token goes to access_token, token1 goes to
     * gcm_token, and fb goes to fb_uid.
     */
    public static void performFacebookSignUp(final Context context, String firstName, String lastName, String email, String birthday, String token, String fb, String token1, String cardNumber, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        Map<String,String> params = new HashMap<>();
        String uLastName = lastName;
        // Null names become "", so first_name and last_name are always present, while other null
        // fields are simply left out.
        if (uLastName == null) {
            uLastName = "";
        }
        String uFirstName = firstName;
        if(uFirstName == null) {
            uFirstName = "";
        }

        putParamInMap("first_name", uFirstName, params);
        putParamInMap("last_name", uLastName,params);

        if (!TextUtils.isEmpty(token1)) {
            putParamInMap("gcm_token", token1, params);
        }
        putParamInMap("email", email, params);
        putParamInMap("fb_uid", fb,params);
        putParamInMap("access_token", token,params);
        putParamInMap("birthday", birthday,params);
        putParamInMap("card_number", cardNumber,params);

        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale sysLocale = config.locale;

                String currentLanguage = !Util.isEmptyString(sysLocale.getCountry()) ?
                        sysLocale.getLanguage() + "-" + sysLocale.getCountry() :
                        sysLocale + "";

                putParamInMap("preferred_locale", currentLanguage, params);

            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        MyVolley.getRequestQueue().add(
                new SignUpGalberiaFacebookRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Same as the previous overload plus an optional phone, but this one adds no preferred_locale
     * to the map.
     */
    public static void performFacebookSignUp(final Context context, String firstName, String lastName, String email, String birthday, String token, String fb, String token1, String cardNumber,String phone, Response.Listener<User> callback, Response.ErrorListener eCallback) {
        Map<String,String> params = new HashMap<>();
        String uLastName = lastName;
        if (uLastName == null) {
            uLastName = "";
        }
        String uFirstName = firstName;
        if(uFirstName == null) {
            uFirstName = "";
        }

        putParamInMap("first_name", uFirstName, params);
        putParamInMap("last_name", uLastName,params);

        if (!TextUtils.isEmpty(token1)) {
            putParamInMap("gcm_token", token1, params);
        }
        putParamInMap("email", email, params);
        putParamInMap("fb_uid", fb,params);
        putParamInMap("access_token", token,params);
        putParamInMap("birthday", birthday,params);
        putParamInMap("card_number", cardNumber,params);
        if (phone!=null) {
            putParamInMap("phone", phone,params);
        }
        MyVolley.getRequestQueue().add(
                new SignUpGalberiaFacebookRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));
    }
    /**
     * Adds preferred_locale to the caller's map, overwriting any existing value. When gcm_token is
     * absent, it fills it from the "GCM_TOKEN" shared preference. Both steps share one try block,
     * so a failure in the locale step also skips the token step.
     */
    public static void performFacebookSignUp(final Context context,Map<String,String> params, Response.Listener<User> callback, Response.ErrorListener eCallback) {

        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Configuration config = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration();
                Locale sysLocale = config.locale;
                String currentLanguage;
                if (TextUtils.isEmpty(sysLocale.getCountry())) {
                    currentLanguage = sysLocale + "";
                } else {
                    currentLanguage = sysLocale.getLanguage() + "-" + sysLocale.getCountry();
                }

                putParamInMap("preferred_locale", currentLanguage, params);

                String gcmToken = GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref("GCM_TOKEN");

                // A token the caller already put in the map takes precedence over the stored one;
                // an empty stored value is not added.
                if (!params.containsKey("gcm_token")) {

                    if (!TextUtils.isEmpty(gcmToken)) {
                        putParamInMap("gcm_token", gcmToken, params);
                    }
                }

            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        MyVolley.getRequestQueue().add(
                new SignUpGalberiaFacebookRequest<User>(
                        context,
                        params,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Null values are dropped so the key is absent from the form, while empty strings are kept and
     * sent as empty.
     */
    private static void putParamInMap(String key, String value, Map<String,String> params){
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Only the email is passed on, and the listener receives a String rather than a User.
     */
    public static void sendPassword(String email, Response.Listener<String> callback, Response.ErrorListener eCallback) {
        MyVolley.getRequestQueue().add(
                new ForgotPasswordRequest<String>(
                        email,
                        callback,
                        eCallback,
                        String.valueOf(System.currentTimeMillis())));

    }
}
