/*
 * Launch screen that checks device integrity and then routes the user onward. onCreate loads the
 * application state and the shared-preference handler, then runs checkDeviceIntegrity. A pass, or
 * a failure flagged as forced, sets isRootVerified and calls continueLaunch. Any other failure
 * shows an alert whose only button closes the activity. When proceedToTarget is reached, a first
 * launch goes to HOME_FRAME, a signed-in user goes through handleFacebookUser, and anyone else
 * goes to the login-first screen.
 */
package com.galberia.vinovolo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.galberia.SplashActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.state.VinoVoloApplication;
import com.scottyab.rootbeer.RootBeer;

public class VinoVoloStartPage extends SplashActivity {

    private VinoVoloApplication mVVAppState = null;
    private DeviceResourceHandler mDeviceResourceManager;
    private boolean isFirstTime = true;

    /**
     * The first-launch flag is checked before the user, so even a signed-in user sees HOME_FRAME
     * on first launch. The flag defaults to true when absent and is stored as false afterwards.
     * The signed-in branch returns before finish(), because launchHomeActivity calls finish
     * itself.
     */
    private void startTargetActivity() {
        User user = mVVAppState
                .getCurrentUser();
        if (mDeviceResourceManager.getBooleanFromSharedPref("first_time_launch", true))
        {
            startActivity(new Intent("android.intent.action.vinovolo.HOME_FRAME"));
            mDeviceResourceManager.addToSharedPref("first_time_launch", false);

        } else if (user != null) {
            handleFacebookUser();
            return;

        } else {
            startActivity(new Intent("android.intent.action.vinovolo.LOGINFIRST"));
        }
        finish();
    }

    /**
     * On API 21 and above, this uses the framework builder with a colour and big-text style. API
     * 26 and above also need a channel, whose id and name are both the app name. Below 21, the
     * compat builder posts with id 0, so each new notification replaces the last one.
     */
    protected void showNotification(Context context, String message, Intent intent, int icon) {
        if (Build.VERSION.SDK_INT >= 21) {
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);

            Notification.Builder builder = new Notification.Builder(this);
            builder.setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.galberia_app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(getResources().getColor(R.color.red))
                    .setContentIntent(
                            PendingIntent.getActivity(this, 0, intent,
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)).setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel = null;
                String galberiaAppName = getString(R.string.galberia_app_name);
                notificationChannel = new NotificationChannel(galberiaAppName, galberiaAppName, NotificationManager.IMPORTANCE_HIGH);
                // Creating a channel whose id already exists does not add a second channel, so
                // this is repeated on every call.
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(galberiaAppName);
            }
            Notification notification = new Notification.BigTextStyle(builder).bigText(message).build();
            // The icon argument serves as the notification id here; showNotificationText passes a
            // time-derived value so messages do not replace each other.
            notificationManager.notify(icon, notification);
        } else {
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.launcher)
                    .setTicker(message)
                    .setContentTitle(getString(R.string.galberia_app_name))
                    .setContentText(message)
                    .setContentIntent(
                            PendingIntent.getActivity(this, 0, intent,
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .setAutoCancel(true);
            nm.notify(0, mBuilder.build());
        }
    }

    @Override
    protected void showNotificationText(String message) {
        Intent intent = getNotificationIntent(this);
        // The int cast keeps only the low 32 bits of the millisecond clock, so ids can be negative
        // and repeat roughly every 49.7 days.
        int id = (int) System.currentTimeMillis();
        showNotification(this, message, intent, id);
    }

    @Override
    public Intent getNotificationIntent(Context context) {
        // CLEAR_TOP together with SINGLE_TOP brings an existing home instance forward instead of
        // stacking a new one.
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;

    }

    @Override
    protected void proceedToTarget() {
        startTargetActivity();
    }

    /**
     * Function handles Facebook user(If user logged via facebook check first user got updated or not)
     */
    @Override
    protected void handleFacebookUser() {
        // All three conditions must hold to open profile editing with request code 8888.
        // Short-circuit evaluation keeps isUserNotExist and isFbUser from being called when there
        // is no current user.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null &&
                GalberiaApplication.getAppliation().isUserNotExist(GalberiaApplication.getAppliation().getCurrentUser()) && GalberiaApplication.getAppliation().getCurrentUser().isFbUser()) {
            performEditFacebookDetailActivityLaunch(8888);
        } else {
            launchHomeActivity();
        }
    }

    /**
     * Launches the home activity.
     */
    @Override
    protected void launchHomeActivity() {
        Intent intent;
        // Both branches use the home action. A deep link adds a marker extra and the link itself.
        if (isFromDeepLinking) {
            intent = new Intent(getString(R.string.INTENT_HOME));
            intent.putExtra(getString(R.string.str_from_deep_linking), true);
            intent.putExtra(getString(R.string.link_str), deepLink);
        } else {
            intent = new Intent(getString(R.string.INTENT_HOME));
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the VinoVolo application state.
        mVVAppState = (VinoVoloApplication) getApplicationContext();
        mDeviceResourceManager = DeviceResourceHandler.getInstance(this);
        // Runs after super.onCreate, so the pass or fail callback can continue the launch or block
        // it.
        checkDeviceIntegrity();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRootVerificationConnectivityFailed() {
        Alert.showAlertView(VinoVoloStartPage.this);
    }

    /**
     * Root verification failed alert box.
     */
    @Override
    public void onRootVerificationFailed(String msg, boolean forceCrashed) {
        // The isFinishing guard stops the alert from being shown on an activity that is closing. A
        // forced failure is treated as verified and continues the launch.
        if (!isFinishing()) {
            if (forceCrashed) {
                isRootVerified = true;
                continueLaunch();
            } else {
                // The Okay button is the only way out, and it closes the activity. The key
                // listener returns true for every key, so Back cannot dismiss the alert.
                Util.showAlert(this, getString(R.string.str_device_verifcation), msg, "Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.dismiss();
                                finish();

                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(
                                    DialogInterface dialog,
                                    int keyCode,
                                    KeyEvent event) {
                                return true;
                            }
                        });

            }
        }

    }

    @Override
    public void onRootVerificationPassed() {
        isRootVerified = true;
        continueLaunch();
    }

    /**
     * root verification functions
     */
    protected void checkDeviceIntegrity() {
        try {
            // The device fails if either Crashlytics' helper reports an emulator or root, or
            // RootBeer reports root. A failure takes the non-forced path, which shows the blocking
            // alert. If a check throws, the exception is printed and neither callback runs.
            if (CommonUtils.isEmulator() || CommonUtils.isRooted()
                    || new RootBeer(this).isRooted()) {
                onRootVerificationFailed(
                        getString(R.string.str_device_verification_failed),
                        false);
            } else {
                onRootVerificationPassed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRootVerificationFailedEvent(String screenName, String
            customHitString) {
    }
}
