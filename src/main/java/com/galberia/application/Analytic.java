package com.galberia.application;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This class is used to initialize Application analytic services like Facebook app events and Firebase Analytics.
 *
 */
public class Analytic {

    /**
     * Set by initFirebaseAnalytic and lazily filled by sendFirebaseAnalyticsEvent; stays null if
     * neither has run or initialisation threw.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static FirebaseAnalytics getFirebaseAnalyticsInstance() {

        return firebaseAnalytics;
    }

    /**
     * this method  is used to initailise firebase analytic services.
     *
     * @param context
     */
    public static void initFirebaseAnalytic(Context context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            AppEventsLogger.activateApp(GalberiaApplication.getAppliation());
        } catch (Exception e) {
            // Any failure here leaves the Firebase field unset or collection not enabled, and
            // Facebook activation may be skipped; errors are swallowed.
            if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
        }
    }

    /**
     * method is to send FireBase Analytic Events
     *
     * @param eventName
     * @param params
     */
    public static void sendFirebaseAnalyticsEvent(String eventName, Bundle params) {
        try {
            FirebaseAnalytics analytic = null;
            // An empty event name also forces a fresh getInstance call, which replaces the cached
            // instance before logging.
            if (firebaseAnalytics == null || TextUtils.isEmpty(eventName)) {
                analytic = FirebaseAnalytics.getInstance(GalberiaApplication.getAppliation().getApplicationContext());
                firebaseAnalytics = analytic;
            } else analytic = firebaseAnalytics;
            analytic.logEvent(eventName, params);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
        }

    }


}
