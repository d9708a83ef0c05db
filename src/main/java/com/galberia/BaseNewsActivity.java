/*
 * Base for news screens: while the activity is in the foreground, a broadcast receiver listens for
 * push notifications and asks the subclass to refetch its list and updates the badge counter. The
 * receiver is registered in onResume and unregistered in onPause, with failures logged only in
 * non-release builds. Opening the screen sends a notifications analytics event, and destroying it
 * clears any alert view.
 */
package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.utilities.Alert;

public abstract class BaseNewsActivity extends BaseDrawerActivity {

    protected BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, per BroadcastReceiver rules, so subclasses can touch views
            // in updateNewsList.
            onPushReceived(intent);
        }
    };

    /** Refresh the news list and the badge counter when a push arrives. */
    protected void onPushReceived(Intent intent) {
        // Passes true so the subclass refetches data instead of redrawing what it already holds.
        updateNewsList(true);
        setBadgeCounter();
    }

    /** Refreshes the news shown by the subclass. */
    protected abstract void updateNewsList(boolean reFetchData);

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The alert view is cleared before super.onDestroy tears down the activity.
        Alert.clearAlertView(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Matches the registration in onResume; an unregister that throws, for example because
            // registration had failed, is caught.
            unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered only while resumed, so pushes that arrive in the background do not
            // trigger a refresh here.
            registerReceiver(pushReceiver, new IntentFilter(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Notifications), null);
    }

}
