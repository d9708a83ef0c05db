/*
 * Holds the app-wide session state for the process and sets it up at launch. onCreate publishes
 * the instance through a static field, loads configs, applies the locale, builds the Volley queue
 * and image loader, then starts location tracking and APIGuard. The user, card and balance are
 * cached in fields and reloaded from shared preferences when the field is null, so their setters
 * write both places. logout and forceLogout stop background services, clear notifications, tell
 * the server and reset the cached session; forceLogout waits for the server reply and then also
 * opens the home screen.
 */
package com.galberia.application;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apiguard3.APIGuard;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.galberia.R;
import com.galberia.amazon.AmazonNotificationService;
import com.galberia.amazon.GalberiaBackgroundService;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotificationV2;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.services.BackgroundServiceUpdateUser;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.LocationManager;
import com.galberia.utilities.GalberiaLogin;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Application class is a global class that extends from the Android Application. Its purpose is to initialize the global state of our application, which includes:
 * - Loading the app configs.
 * - Initialize Image cacher and the request queue
 * - 'Caches' the user and any resources related to the user
 * - Retrieves the current location and holds it to be used during the session.
 * - Any other util classes that may help with maintaining state.
 * <p/>
 */
public class GalberiaApplication extends MultiDexApplication implements APIGuard.Callback {

    /**
     * Static handle set in onCreate; getAppliation returns null before that, and the catch blocks
     * here, in Analytic and in MyVolley call isRelease on it.
     */
    private static GalberiaApplication galberiaApplication;
    public Locale appLocale;
    protected LocationManager locationManager;
    public String serverDate = "";
    protected String checkinId = "";
    private User currentUser;
    private BalanceDetails balanceDetails = null;
    private String mBarCode = "";
    /**
     * Starts true and is set back to true by logout and resetSessionAndGoHome, so check-in data
     * counts as stale until setCheckinDirty(false) is called.
     */
    private boolean isCheckinDirty = true;
    private boolean metadataUpdatedInBackground = false;
    private boolean isIBeaconInrange = false;
    private Card currentCard = null;
    private DeviceResourceHandler deviceResourceHandler = null;
    /**
     * Current location, throughout the application.
     */
    private Location location = null;
    private boolean isBluetoothDisabled = false;
    private ArrayList<UserNotificationV2> userNotifications = new ArrayList<>();
    private String HMacClientId = null;
    private String HMacSecretId = null;
    private String httpHeaderValue = null;
    private Card.ValidationType mValidationType;
    /**
     * Defaults to true, so the catch blocks print stack traces only after setRelease(false).
     */
    private boolean isRelease = true;


    /**
     * Created with the instance; initApiGuard initializes it at the end of onCreate.
     */
    private APIGuard apiGuard = new APIGuard();

    public GalberiaApplication() throws Throwable {
    }

    /**
     * Returns the instance stored by onCreate, or null if called before it.
     */
    public static GalberiaApplication getAppliation() {
        return galberiaApplication;
    }

    /**
     * Sets the global application instance.
     *
     * @param application The application to set.
     */
    private static void setAppliation(GalberiaApplication application) {
        GalberiaApplication.galberiaApplication = application;
    }

    /**
     * @param serviceClass Name of service class used to check if service is being runned or not
     * @return true if service is already running
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Scans every running service the system reports (the limit is Integer.MAX_VALUE) and
        // matches on the fully qualified class name.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void initApiGuard() {
        // Passes this instance both as the context and as the APIGuard.Callback that receives
        // checkCertificates and log.
        apiGuard.initialize(this, this, R.raw.shape_config, 2, "default");
    }

    protected void onStartup() {
        //Override if you need.
    }

    /**
     * Only checks the fine-location permission and requests nothing, so tracking starts only if
     * the permission was already granted.
     */
    protected void requestLocationPermission() {
        if (GalberiaPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocationManager();
        }
    }

    /**
     * Stores the location and stops periodic updates once one is known.
     *
     * @param location
     */
    protected void updateLocation(Location location) {
        // A null fix is stored too but leaves updates running; the first non-null fix stops them.
        setLocation(location);
        if (location != null && locationManager != null) {
            locationManager.stopPeriodicUpdates();
        }
    }

    /**
     * Stores the given card when isAddCard is set, otherwise loads the saved card if none is cached.
     *
     * @param card
     * @param isAddCard
     * @return the current card
     */
    public synchronized Card actionOnCard(Card card, boolean isAddCard) {
        // With isAddCard the card is written to the "current_card" preference and cached, even
        // when it is null. Otherwise the preference is read only when nothing is cached, and the
        // result stays null if it holds no data. Synchronized so the lazy load and the write
        // cannot interleave across threads.
        if (isAddCard) {
            getDeviceResourceHandler().addToSharedPref("current_card", Serializer.serialize(card));
            currentCard = card;
        } else if (currentCard == null) {
            String data = getDeviceResourceHandler().getDataFromSharedPref("current_card");
            if (data != null) {
                card = (Card) Serializer.deserialize(data);
                currentCard = card;
            }
        }


        return currentCard;
    }

    @Override
    public void checkCertificates(List<Certificate> list, String s) {
    }

    public boolean checkValidPhoneNumber(User user) {
        // True only when the user has a non-empty phone number whose length is not 10; e.g.
        // "12345" gives true, while a 10-character or empty number gives false. isUserNotExist
        // treats true as incomplete data.
        return (user != null && !TextUtils.isEmpty(user.getPhoneNumber()) && user.getPhoneNumber().length() != 10);
    }

    public void clearCurrentCard() {
        // Clears only the cached field; the "current_card" preference is left as is, so the next
        // getCurrentCard reloads the saved card.
        this.currentCard = null;
    }

    /**
     * start listening for location updates
     */
    protected void initLocationManager() {
        // The callback sends every fix through updateLocation, which stores it and may stop
        // further updates.
        locationManager = new LocationManager(this, new LocationManager.LocationChangeCallBack() {
            @Override
            public void onLocationChange(Location location) {
                updateLocation(location);
            }
        });
    }

    /**
     * disable Push Notification
     *
     * @param context
     */
    public void disablePushNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes every notification this app has posted.
            notificationManager.cancelAll();
        }
    }

    protected void resetSessionAndGoHome() {

        // Same reset steps as the end of logout, plus the badge counters; called from the
        // forceLogout Volley callbacks.
        setBalanceDetails(null);
        initCurrentUser(null, true);
        setCheckinDirty(true);
        clearCurrentCard();
        resetBadgeCounts();
        Context context = getAppliation().getApplicationContext();
        // The intent is started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void resetBadgeCounts() {
        try {
            // Counters are zeroed in order; an exception in one skips those after it.
            BadgeUtils.setUserRewardBadgeCount(this, 0);
            BadgeUtils.setUserNewsBadgeCount(this, 0);
            BadgeUtils.setUserTotalOfferCount(this, 0);
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }

    }

    /**
     * Stops the same services as logout, but leaves the cached session in place until the server
     * call answers; with no current user nothing is reset and no screen is opened.
     */
    public void forceLogout() {
        try {
            if (isServiceRunning(BackgroundServiceUpdateUser.class)) {
                stopService(new Intent(getApplicationContext(), BackgroundServiceUpdateUser.class));
            }
            if (isServiceRunning(GalberiaBackgroundService.class)) {
                stopService(new Intent(getApplicationContext(), GalberiaBackgroundService.class));
            }
            if (isServiceRunning(AmazonNotificationService.class)) {

                Intent broadCastIntent = new Intent();
                broadCastIntent.setAction("AmazonUploadCancelReceiver");
                this.sendBroadcast(broadCastIntent);// asks the upload receiver to cancel pending uploads
                stopService(new Intent(getApplicationContext(), AmazonNotificationService.class));
            }

        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }


        try {

            if (getCurrentUser() != null) {
                // Facebook logout runs only for Facebook users who still hold an access token.
                if (getAppliation().getCurrentUser().isFbUser() && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                disablePushNotification(getApplicationContext());

                Response.Listener<String> successListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        resetSessionAndGoHome();
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a 401 response resets the session; any other error, or one without
                        // a network response, leaves the user logged in locally.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            resetSessionAndGoHome();
                        }
                    }
                };
                // The token is read now, before any callback runs resetSessionAndGoHome and clears
                // the current user.
                User.notifyForLogoutWithCallBack(getApplicationContext(), getCurrentUser().getAuthToken(), successListener, errorListener);
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }
    }

    public APIGuard getApiGuard() {
        return apiGuard;
    }

    public void setApiGuard(APIGuard apiGuard) {
        this.apiGuard = apiGuard;
    }

    /**
     * @return auuthToken
     */
    public String getAuthToken() {
        // Returns null when no user is cached or stored.
        if (getCurrentUser() != null) {
            return getCurrentUser().getAuthToken();
        }
        return null;
    }

    public BalanceDetails getBalanceDetails() {
        // Lazy load from "SP_BALANCE_DETAIL"; the field stays null if nothing is stored, so each
        // call repeats the read.
        if (balanceDetails == null) {
            final String data = getDeviceResourceHandler().getDataFromSharedPref("SP_BALANCE_DETAIL");
            if (data != null) {
                balanceDetails = (BalanceDetails) Serializer.deserialize(data);
            }
        }
        return balanceDetails;
    }

    public String getBarCode() {
        return mBarCode;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<CheckinDetails> getCheckinDetails() {
        // Check-ins live in the "current_user" preferences file under a key suffixed with the user
        // id, so each user keeps a separate list.
        SharedPreferences prefs = getSharedPreferences("current_user", MODE_PRIVATE);
        ArrayList<CheckinDetails> checkinArray = null;
        try {
            // With no current user, getUserId throws inside the try and the method returns null,
            // the same as when nothing is stored.
            String data = prefs.getString("CheckinsArray" + getCurrentUser().getUserId(), null);
            if (data != null) checkinArray = (ArrayList<CheckinDetails>) Serializer.deserialize(data);
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }
        return checkinArray;
    }

    public String getCheckinId() {
        return checkinId;
    }

    /**
     * @return locations
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> getCheckinLocations() {
        SharedPreferences prefs = getSharedPreferences("current_user", MODE_PRIVATE);
        ArrayList<String> stabularNmArrayFav = null;
        try {
            // Stored per user in the same way as the check-in list, and returns null on a missing
            // user or missing data.
            String data = prefs.getString("CURRENT_USER_FAV_LOCATIONS" + getCurrentUser().getUserId(), null);
            if (data != null) stabularNmArrayFav = (ArrayList<String>) Serializer.deserialize(data);
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }
        return stabularNmArrayFav;
    }

    public String getCreateFeedbackId() {
        // Shares the checkinId field with getCheckinId, so setting either id replaces the other.
        return checkinId;
    }

    public Card getCurrentCard() {
        // A null card with isAddCard false only reads, returning the cached card or loading it
        // from preferences.
        return actionOnCard(null, false);
    }

    /**
     * This method returns the current logged in user
     *
     * @return
     */
    public User getCurrentUser() {
        try {
            // Reads "current_user" only while the field is null; a failed deserialization is
            // caught and null is returned.
            if (currentUser == null) {
                String data = getDeviceResourceHandler().getDataFromSharedPref("current_user");
                if (data != null) {
                    currentUser = (User) Serializer.deserialize(data);
                }
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }
        return currentUser;
    }

    /**
     * @return DeviceResourceHandler
     */
    public DeviceResourceHandler getDeviceResourceHandler() {
        if (deviceResourceHandler == null) {
            // Fetched once and reused for every preference read and write in this class.
            deviceResourceHandler = DeviceResourceHandler.getInstance(this);
        }
        return deviceResourceHandler;
    }

    /**
     * Here each endpoint is calculated
     * <p/>
     * Each endpoint is calculated in the form [ApiVersion][Endpoint]
     * <p/>
     * Taken from strings.xml
     *
     * @param endPointRed
     * @return
     */
    public String getEndPoint(int endPointRed) {
        // Joins the API_Version string with the endpoint resource; e.g. a version of "v2/" and an
        // endpoint of "login" give "v2/login". No separator is added, so the resources must carry
        // their own slashes.
        return this.getString(R.string.API_Version) + this.getString(endPointRed);
    }

    /**
     * Here each endpoint is calculated
     * <p/>
     * Each endpoint is calculated in the form [ApiVersion][Endpoint]
     * <p/>
     * The API version is taken from strings.xml
     *
     * @param endPointRed
     * @return
     */
    public String getEndPoint(String endPointRed) {
        return this.getString(R.string.API_Version) + endPointRed;
    }

    public String getFBMessage() {
        final String data = getDeviceResourceHandler().getDataFromSharedPref("FB_MESSANGER_MESSAGE");
        // Returns null when no message has been saved.
        return (data != null) ? (String) Serializer.deserialize(data) : data;
    }

    public String getFBSubject() {
        final String data = getDeviceResourceHandler().getDataFromSharedPref("FB_MESSANGER_SUBJECT");
        return (data != null) ? (String) Serializer.deserialize(data) : data;
    }

    public int getForceUpdateLargeIconResource() {
        return R.drawable.launcher;
    }

    public int getForceUpdateSmallIconResource() {
        return R.drawable.launcher;
    }

    public String getHMacClientId() {
        return HMacClientId;
    }

    public void setHMacClientId(String HMacClientId) {
        this.HMacClientId = HMacClientId;
    }

    public String getHMacSecretId() {
        return HMacSecretId;
    }

    public void setHMacSecretId(String HMacSecretId) {
        this.HMacSecretId = HMacSecretId;
    }

    public String getHttpHeaderValue() {
        return httpHeaderValue;
    }

    public void setHttpHeaderValue(String httpHeaderValue) {
        this.httpHeaderValue = httpHeaderValue;
    }

    public Locale getLocal(Context activity) {
        return appLocale;
    }

    public String getLocaleLanguage() {

        DeviceResourceHandler deviceResourceHandler = getDeviceResourceHandler();

        // A stored language of "ENGLISH", in any case, picks secondary_locale; a missing value or
        // any other text picks primary_locale.
        return getString((deviceResourceHandler.getDataFromSharedPref("language") == null || !deviceResourceHandler.getDataFromSharedPref("language").equalsIgnoreCase("ENGLISH")) ? R.string.primary_locale : R.string.secondary_locale);
    }

    /**
     * @return the location
     */
    public Location getLocation() {
        return location;
    }

    public String getServerDate() {
        return serverDate;
    }

    public ArrayList<UserNotificationV2> getUserNotifications() {
        return userNotifications;
    }

    public Card.ValidationType getValidationType() {
        return mValidationType;
    }

    public void initCurrentUser(User currentUser) {
        initCurrentUser(currentUser, false);
    }

    /**
     * @param currentUser
     * @param isDataOverWrite
     */
    public void initCurrentUser(User currentUser, boolean isDataOverWrite) {
        // The preference is written only when it is empty or isDataOverWrite is set, but the field
        // is always replaced. E.g. initCurrentUser(u2) while u1 is stored caches u2 in memory but
        // keeps u1 in preferences, so a cold start loads u1. Logout passes (null, true) to
        // overwrite the stored entry.
        if (getDeviceResourceHandler().getDataFromSharedPref("current_user") == null || isDataOverWrite) {
            getDeviceResourceHandler().clearSharedPref("current_user");
            getDeviceResourceHandler().addToSharedPref("current_user", Serializer.serialize(currentUser));
        }
        this.currentUser = currentUser;
    }

    public boolean isBluetoothDisabled() {
        return isBluetoothDisabled;
    }

    public boolean isCheckinDirty() {
        return isCheckinDirty;
    }

    public boolean isIBeaconInrange() {
        return isIBeaconInrange;
    }

    public boolean isMetadataUpdatedInBackground() {
        return metadataUpdatedInBackground;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public boolean isUserNotExist(User currentUser) {
        // True when a user is given but has no presentable email, first name or last name, or when
        // checkValidPhoneNumber flags the number; a null user gives false.
        if (currentUser != null && (TextUtils.isEmpty(User.getPresentableEmail(currentUser)) || TextUtils.isEmpty(currentUser.getFirstName()) || TextUtils.isEmpty(currentUser.getLastName()) || checkValidPhoneNumber(currentUser)))
            return true;
        return false;
    }

    @Override
    public void log(String s) {
    }

    /**
     * Unlike forceLogout, the local session is cleared right away whatever the server call does,
     * and no screen is opened.
     */
    public void logout(Activity currentActivity) {

        try {
            if (isServiceRunning(BackgroundServiceUpdateUser.class)) {
                stopService(new Intent(getApplicationContext(), BackgroundServiceUpdateUser.class));
            }
            if (isServiceRunning(GalberiaBackgroundService.class)) {
                stopService(new Intent(getApplicationContext(), GalberiaBackgroundService.class));
            }
            if (isServiceRunning(AmazonNotificationService.class)) {
                Intent broadCastIntent = new Intent();
                broadCastIntent.setAction("AmazonUploadCancelReceiver");
                this.sendBroadcast(broadCastIntent);// asks the upload receiver to cancel pending uploads
                stopService(new Intent(getApplicationContext(), AmazonNotificationService.class));
            }

            disablePushNotification(getApplicationContext());
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }

        // The Facebook session is cleared only when an activity is passed.
        if (currentActivity != null) GalberiaLogin.clearFBSession(currentActivity);

        if (getCurrentUser() != null) {
            try {
                // A failure here is caught so the local reset below still runs.
                User.notifyServerForLogout(currentActivity, getCurrentUser().getAuthToken());
            } catch (Exception e) {
                if (!getAppliation().isRelease()) e.printStackTrace();
            }
        }

        setBalanceDetails(null);
        initCurrentUser(null, true);
        setCheckinDirty(true);
        clearCurrentCard();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so code run later in onCreate, including Analytic and MyVolley, can
        // reach the instance through getAppliation.
        setAppliation(this);
        // When no admin URL is cached and the cached server is set but differs from
        // BASE_PRODUCTION_API, both saved server preferences are cleared.
        if (TextUtils.isEmpty(CacheOnApp.getInstance().fetch("GALBERIA_ADMIN_URL")) && !TextUtils.isEmpty(CacheOnApp.getInstance().fetch("SP_CACHE_SERVER")) && !CacheOnApp.getInstance().fetch("SP_CACHE_SERVER").equalsIgnoreCase(getString(R.string.BASE_PRODUCTION_API))) {
            getDeviceResourceHandler().clearSharedPref("SP_CACHE_IS_SERVER_SAVED");
            getDeviceResourceHandler().clearSharedPref("SP_CACHE_SERVER");
        }
        /**
         * load app configs
         */
        AppSpecificConstatnts.setGalberiaConfigs(this);
        /**
         * set local language
         */
        setLocale(getLocaleLanguage());

        /**
         * create volley request queue
         */
        MyVolley.initRequestQueue(this);

        MyImageLoader.initImageLoader(this);

        // A no-op hook here; subclass setup runs after the queue and image loader exist and before
        // location tracking and APIGuard start.
        onStartup();

        requestLocationPermission();

        initApiGuard();
    }

    public void setBalanceDetails(BalanceDetails balanceDetails) {
        // The preference is written before the field, so passing null also replaces the stored
        // balance.
        getDeviceResourceHandler().addToSharedPref("SP_BALANCE_DETAIL", Serializer.serialize(balanceDetails));
        this.balanceDetails = balanceDetails;
    }

    public void setBarCode(String barCode) {
        mBarCode = barCode;
    }

    public void setBluetoothDisabled(boolean isBluetoothDisabled) {
        this.isBluetoothDisabled = isBluetoothDisabled;
    }

    public void setCheckinDetails(ArrayList<CheckinDetails> checkinDetails) {
        try {
            // Nothing is saved without a user and user id; apply writes in the background.
            if (getCurrentUser() != null && getCurrentUser().getUserId() != null) {
                String jsonForCheckinArray;
                SharedPreferences prefs = getSharedPreferences("current_user", MODE_PRIVATE);

                SharedPreferences.Editor edit = prefs.edit();
                jsonForCheckinArray = Serializer.serialize(checkinDetails);
                edit.putString("CheckinsArray" + getCurrentUser().getUserId(), jsonForCheckinArray);
                edit.apply();
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }
    }

    public void setCheckinDirty(boolean isCheckinDirty) {
        this.isCheckinDirty = isCheckinDirty;
    }

    public void setCheckinId(String checkinId) {
        this.checkinId = checkinId;
    }

    public void setCheckinLocation(String checkinLocation) {
        ArrayList<String> stabularNmArrayFav = this.getCheckinLocations();
        if (stabularNmArrayFav == null) {
            stabularNmArrayFav = new ArrayList<String>();
        }
        // Removing and then appending moves a repeat to the end without a duplicate; e.g. [A, B,
        // C] plus A becomes [B, C, A].
        stabularNmArrayFav.remove(checkinLocation);
        stabularNmArrayFav.add(checkinLocation);
        try {
            SharedPreferences prefs = this.getSharedPreferences("current_user", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            edit.putString("CURRENT_USER_FAV_LOCATIONS" + this.getCurrentUser().getUserId(), Serializer.serialize(stabularNmArrayFav));
            // commit writes synchronously, unlike apply in setCheckinDetails.
            edit.commit();
        } catch (Exception e) {
            if (!getAppliation().isRelease()) e.printStackTrace();
        }

    }

    public void setCreateFeedbackId(String checkinId) {
        this.checkinId = checkinId;
    }

    public void setCurrentCard(Card card) {
        actionOnCard(card, true);

    }

    public void setFBMessage(String fbMsg) {
        getDeviceResourceHandler().addToSharedPref("FB_MESSANGER_MESSAGE", Serializer.serialize(fbMsg));
    }

    public void setFBSubject(String fbSubtitle) {
        getDeviceResourceHandler().addToSharedPref("FB_MESSANGER_SUBJECT", Serializer.serialize(fbSubtitle));
    }

    public void setIBeaconInrange(boolean isInrange) {
        this.isIBeaconInrange = isInrange;
    }

    public void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        // From API 24 the locale is set on the resources' own configuration; older versions use
        // the deprecated updateConfiguration on the base context's resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            getBaseContext().createConfigurationContext(config);
            getResources().getConfiguration().setLocale(locale);
        } else {
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }

        // appLocale is read back from the resources, not taken from the argument, so getLocal
        // returns what the resources hold.
        appLocale = getResources().getConfiguration().locale;
        Log.e("appLocale : ", "" + appLocale);
    }

    /**
     * @param location the location to set
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMetadataUpdatedInBackground(boolean metadataUpdatedInBackground) {
        this.metadataUpdatedInBackground = metadataUpdatedInBackground;
    }

    public void setRelease(boolean release) {
        isRelease = release;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public void setUserNotifications(ArrayList<UserNotificationV2> userNotifications) {
        // Replaces the list reference; passing null makes getUserNotifications return null.
        this.userNotifications = userNotifications;
    }

    public void setValidationType(Card.ValidationType validationType) {
        mValidationType = validationType;

    }
}
