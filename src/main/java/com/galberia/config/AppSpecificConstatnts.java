/*
 * Resolves the server base URLs and loads every endpoint path, cache file name and app identifier
 * from resources into static strings that the rest of the app reads directly. setGalberiaConfigs
 * is the single loader: it reads the Facebook and push IDs, calls setEnvironment to pick the base
 * URL, then records the storage directory, the version code and all the endpoint paths. getBaseApi
 * and getShapeApiURL join a base URL with API_Version at call time, so they reflect whatever
 * setGalberiaConfigs last stored.
 */
package com.galberia.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.Util;

/**
 * Holds server base URLs and endpoint paths as static strings; setGalberiaConfigs must run before
 * any getter is used, since every value starts empty or null.
 */
public class AppSpecificConstatnts {

    /**
     * Base for the "shape" requests; setEnvironment makes it a separate production host only when
     * BASE_API is the production URL, otherwise it equals BASE_API.
     */
    private static String SHAPE_BASE_API = "";
    /**
     * Chosen by setEnvironment from an admin override, a cached server or the build's testing
     * flag; it has no initial value.
     */
    private static String BASE_API;
    /**
     * Appended to both base URLs by the getters, so a change here moves every composed URL at
     * once.
     */
    public static String API_Version = "";
    public static String API_Card_Metadata = "";
    public static String API_User = "", API_User_ConnectWithFacebook = "", API_User_SignIn = "";
    public static String API_Locations_list = "", API_Fetch_Account_Balance = "", API_Coupon_Code = "";
    public static String API_GameAchievement = "", API_Braintree_Token = "", API_Payment_Nonce = "";
    public static String API_User_SignUp = "", API_User_SignIn_Update = "", API_Messages = "";
    public static String API_User_ForgotPassword = "", API_User_Checkins = "", API_User_Balance = "", API_Passcode_Generate = "";
    public static String API_User_Notifications = "", API_Refferal_friends = "", API_USER_NEWS = "", API_Reload_A_Card = "";
    public static String API_Redemptions_create = "", API_Get_Version = "", API_Purchase_Gift_Card = "", API_Gift_A_Gift_Card = "";
    public static String API_Feedback = "", APP_VERSION_CODE = "", FB_APP_ID = "", PUSH_SENDER_ID = "", API_Async_User = "", API_Balance_Gift_Card = "";
    public static String SERVER_CACHE_DIRECTORY = "", API_USER_REWARDS = "", API_Survey = "", API_Share_A_Card = "", API_Revoke_Sharing_Of_A_Card = "",
            FILE_Card_Metadata = "", FILE_User_Checkins = "", FILE_Locations_list = "", API_Add_Existing_Card = "", API_Add_Payeezy_Card = ""
            , API_Passcode_Forgot = "", FILE_User_Notifications = "", FILE_Redemptions_create = "", API_Card_History = "",
            API_Transfer_A_Card = "", API_List_Of_Gift_Cards = "", API_Delete_Gift_Card = "", API_survey_response = "", API_Survey_Details = "", API_User_Notifications_And_Rewards = "";
    public static String API_Migration = "", API_Migration_Update_Account = "", API_VALIDATE_MIGRATE_USER = "", API_User_Profile_Lookup = "";

    /**
     * Concatenates base URL and version, so API_Version must be loaded as well; until
     * setGalberiaConfigs runs it is empty and only the bare base URL is returned.
     */
    public static String getBaseApi() {
        return BASE_API + API_Version;
    }

    /**
     * Returns exactly the same string as getBaseApi.
     */
    public static String getResourcePrefix() {
        return getBaseApi();
    }

    /**
     * Built like getBaseApi but from SHAPE_BASE_API, so outside production both getters return the
     * same URL.
     */
    public static String getShapeApiURL() {
        return SHAPE_BASE_API + API_Version;
    }

    /**
     * Precedence is: a non-empty cached GALBERIA_ADMIN_URL wins; otherwise, on the first run the
     * resource URL is chosen and cached; on later runs the cached server is reused.
     */
    private static void setEnvironment(Context context) {
        if (!TextUtils.isEmpty(CacheOnApp.getInstance().fetch("GALBERIA_ADMIN_URL"))) {
            BASE_API = CacheOnApp.getInstance().fetch("GALBERIA_ADMIN_URL");
        } else if (!CacheOnApp.getInstance().fetchBoolean("SP_CACHE_IS_SERVER_SAVED")) {
            // Only reached when no server has been saved yet; the isTesting resource picks the
            // development or production URL.
            BASE_API = context.getString(context.getResources().getBoolean(R.bool.isTesting) ?
                    R.string.BASE_DEVELOPMENT_API :
                    R.string.BASE_PRODUCTION_API);
            // The URL is cached before the saved flag is set, so a later launch that sees the flag
            // finds SP_CACHE_SERVER filled.
            CacheOnApp.getInstance().cache(BASE_API, "SP_CACHE_SERVER");
            CacheOnApp.getInstance().cache(true, "SP_CACHE_IS_SERVER_SAVED");
        } else {
            // After the first run the cached value is used and isTesting is no longer read, so a
            // build with a different flag keeps the earlier server until the cache is cleared.
            BASE_API = CacheOnApp.getInstance().fetch("SP_CACHE_SERVER");
        }
        // For example, if BASE_API equals BASE_PRODUCTION_API, shape calls go to
        // SHAPE_PRODUCTION_API; a development or admin URL is used for both.
        SHAPE_BASE_API = BASE_API.equals(context.getString(R.string.BASE_PRODUCTION_API)) ?
                context.getString(R.string.SHAPE_PRODUCTION_API) : BASE_API;
    }

    /**
     * Must run before any URL getter or public field is read; setEnvironment runs before
     * API_Version is loaded, which is fine because the getters concatenate only when called.
     */
    public static void setGalberiaConfigs(Context context) {

        /*Set Facebook app ID, push sender ID to use in further activities */
        Resources resources = context.getResources();
        FB_APP_ID = resources.getString(R.string.facebook_app_id);
        PUSH_SENDER_ID = resources.getString(R.string.push_sender_id);

        /*Set both Desired and cached URLS*/
        setEnvironment(context);


        /* Folder used for storing all cached data*/
        SERVER_CACHE_DIRECTORY=new Util().getStorageLocation(context);
        try {
            // The integer versionCode is turned into a string by concatenating it with an empty
            // string.
            APP_VERSION_CODE = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            // On failure APP_VERSION_CODE keeps its previous value, empty on first load; the stack
            // trace is printed only in non-release builds.
            if(!GalberiaApplication.getAppliation().isRelease())
            e.printStackTrace();
        }
        /*set all api constants from stringresources */

        API_Version = context.getString(R.string.API_Version);
        // Each path is read through the given context, so any resource qualifiers active for that
        // context decide which string is used.
        API_Card_Metadata = context.getString(R.string.API_Card_Metadata);
        API_User = context.getString(R.string.API_User);
        API_User_ConnectWithFacebook = context.getString(R.string.API_User_ConnectWithFacebook);
        API_User_SignIn = context.getString(R.string.API_User_SignIn);
        API_User_SignIn_Update = context.getString(R.string.API_User_SignIn_Update);
        API_User_SignUp = context.getString(R.string.API_User_SignUp);
        API_User_ForgotPassword = context.getString(R.string.API_User_ForgotPassword);
        API_User_Checkins = context.getString(R.string.API_User_Checkins);
        API_User_Balance = context.getString(R.string.API_User_Balance);
        API_Locations_list = context.getString(R.string.API_Locations_list);
        API_User_Notifications = context.getString(R.string.API_User_Notifications);
        API_User_Notifications_And_Rewards = context.getString(R.string.API_User_Notifications_And_Rewards);
        API_USER_REWARDS = context.getString(R.string.API_User_Rewards);
        API_USER_NEWS = context.getString(R.string.API_User_News);
        API_Redemptions_create = context.getString(R.string.API_Redemptions_create);
        API_Refferal_friends = context.getString(R.string.API_Refferal_friends);
        API_Feedback = context.getString(R.string.API_Feedback);
        API_Version = context.getString(R.string.API_Version);
        API_Get_Version = context.getString(R.string.API_GetVersion);
        API_Survey = context.getString(R.string.API_Surveys);
        API_survey_response = context.getString(R.string.API_Surveys_Response);
        API_Survey_Details = context.getString(R.string.API_Surveys_Details);
        API_Migration = context.getString(R.string.API_Migration);
        API_Migration_Update_Account = context.getString(R.string.API_Migration_Update_Account);
        API_GameAchievement = context.getString(R.string.API_Gaming_Achievements);
        API_User_Profile_Lookup = context.getString(R.string.API_User_Profile_Lookup);
        API_Braintree_Token = context.getString(R.string.API_Braintree_ClientToken);
        API_Payment_Nonce = context.getString(R.string.API_Payment_Nonce);
        API_List_Of_Gift_Cards = context.getString(R.string.API_List_Gift_Cards_Of_User);
        API_Purchase_Gift_Card = context.getString(R.string.API_Purchase_Gift_Card);
        API_Add_Existing_Card = context.getString(R.string.API_Add_Existing_Card);
        API_Reload_A_Card = context.getString(R.string.API_Reload_A_Card);
        API_Share_A_Card = context.getString(R.string.API_Share_A_Card);
        API_Transfer_A_Card = context.getString(R.string.API_Transfer_A_Card);
        API_Revoke_Sharing_Of_A_Card = context.getString(R.string.API_Revoke_Sharing_Of_A_Card);
        API_Card_History = context.getString(R.string.API_Card_History);
        API_Gift_A_Gift_Card = context.getString(R.string.API_Gift_A_Gift_Card);
        API_Delete_Gift_Card = context.getString(R.string.API_Delete_Gift_Card);
        API_Balance_Gift_Card = context.getString(R.string.API_Balance_Gift_Card);
        API_Add_Payeezy_Card = context.getString(R.string.API_Add_Payeezy_Card);
        API_Passcode_Generate = context.getString(R.string.API_Passcode_Generate);
        API_Passcode_Forgot = context.getString(R.string.API_Passcode_Forgot);
        API_Async_User = context.getString(R.string.API_Async_User);
        API_Fetch_Account_Balance = context.getString(R.string.API_Fetch_Account_Balance);
        API_Coupon_Code = context.getString(R.string.API_Coupon_Code);
        API_Messages = context.getString(R.string.API_Messages);

        // These FILE_ names are loaded as plain strings from resources, like the endpoint paths.
        FILE_Card_Metadata = context.getString(R.string.FILE_Card_Metadata);
        FILE_User_Checkins = context.getString(R.string.FILE_User_Checkins);
        FILE_Locations_list = context.getString(R.string.FILE_Locations_list);
        FILE_User_Notifications = context.getString(R.string.FILE_User_Notifications);
        FILE_Redemptions_create = context.getString(R.string.FILE_Redemptions_create);

        // Loaded last, but it does not depend on any earlier value.
        API_VALIDATE_MIGRATE_USER = context.getString(R.string.API_VALIDATE_MIGRATE_USER);
    }

}
