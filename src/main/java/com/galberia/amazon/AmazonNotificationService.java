package com.galberia.amazon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.galberia.R;
import com.galberia.utilities.Util;

/**
 * Shows upload progress in a status bar notification.
 */
public class AmazonNotificationService extends Service {

    /** The Constant STATUS_BAR_NOTIFICATION. */
    private static final int STATUS_BAR_NOTIFICATION = 1;

    /** The m binder. */
    private IBinder mBinder = new MyBinder();

    /** The m run. */
    private static boolean mRun = true;

    /** The m count. */
    private static int mCount = 0;

    /** The nm. */
    // NotificationManager
    private static NotificationManager nm;

    /** The noti. */
    // Notification
    private static Notification noti;

    /** The context. */
    private Context context;

    /** The worker thread. */
    private Thread mWorker;

    /** The shared preferences. */
    private SharedPreferences sharedPreferences;

    /**
     * My binder.
     */
    public class MyBinder extends Binder {
    }

    /**
     * Creates the notification.
     */
    private void initNotification() {
        context = getApplicationContext();

        sharedPreferences = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
        // Progress is restored from preferences so that a restarted service continues the bar
        // rather than starting at zero.
        mCount = sharedPreferences.getInt("mCount", 0);

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.launcher;
        CharSequence tickerText = "";
        long when = System.currentTimeMillis();
        noti = new Notification(icon, tickerText, when);
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        // The percentage is the count modulo 100, so a stored value of 100 or more would wrap
        // around.
        String contentTitle = context.getString(R.string.str_uploading) + mCount % 100 + "%";

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.status_icon, R.drawable.launcher);
        contentView.setTextViewText(R.id.status_text, contentTitle);
        // The bar's maximum is 100. The initial value is the raw count, while later updates use
        // the count modulo 100.
        contentView.setProgressBar(R.id.status_progress, 100, mCount, false);
        noti.contentView = contentView;

        nm.notify(STATUS_BAR_NOTIFICATION, noti);

        // handling notification click
        notificationClick(contentView);

        Log.e("mCount ", "==========" + mCount);

        // The loop runs only while this static flag is true. The cancel receiver clears it from
        // outside the service.
        mRun = true;

    }

    /**
     * Notification click.
     *
     * @param contentView the content view
     */
    private void notificationClick(RemoteViews contentView) {

        // Notification Upload Cancel Button
        Intent intent = new Intent("AmazonUploadCancelReceiver");
        // The broadcast action must match the name the cancel receiver is registered for; request
        // code 0 and flags 0 mean the same PendingIntent is reused.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
        contentView.setOnClickPendingIntent(R.id.imageButton, pintent);
    }

    /**
     * Start progress.
     */
    private void startProgress() {

        // The worker updates the notification every 200 ms. A further onStartCommand while the
        // worker is still running does not start another thread.
        if (mWorker != null && mWorker.isAlive()) {
            return;
        }
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRun) {

                    // Losing network access resets the saved progress to 0 and ends the service,
                    // so the next start begins from zero.
                    if (!Util.hasInternetAccess(AmazonNotificationService.this)) {
                        nm.cancel(STATUS_BAR_NOTIFICATION);
                        sharedPreferences = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putInt("mCount", 0).commit();
                        stopSelf();
                        return;
                    }
                    // The count goes up by 1 per 200 ms step, so 0 to 100 takes about 20 seconds.
                    mCount++;

                    // setting delay
                    SystemClock.sleep(200);

                    // change notification
                    String contentTitle = context.getString(R.string.str_uploading) + mCount % 100 + "%";

                    noti.contentView.setTextViewText(R.id.status_text, contentTitle);
                    noti.contentView.setProgressBar(R.id.status_progress, 100, mCount % 100, false);

                    // Exactly at 80 the background service is started, so it begins before the bar
                    // completes. The strict equality means it runs once per pass.
                    if (mCount == 80) {
                        // start the background service
                        startService(new Intent(AmazonNotificationService.this, GalberiaBackgroundService.class));
                    }

                    // progress complete: cancel notification
                    if (mCount == 100) {

                        // Reaching 100 ends the loop and clears the saved count. Progress beyond
                        // 100 is never reached.
                        mRun = false;
                        sharedPreferences.edit().putInt("mCount", 0).commit();
                        nm.cancel(STATUS_BAR_NOTIFICATION);
                        stopSelf();
                    }

                    // Once the flag is false, the notification is not re-posted, so the
                    // notification cancelled above stays gone.
                    if (mRun) {
                        // saving progress to shared preferences
                        sharedPreferences.edit().putInt("mCount", mCount).commit();
                        nm.notify(STATUS_BAR_NOTIFICATION, noti);
                    }

                }
            }
        });
        mWorker.start();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Notification Service", "onCreate");
        initNotification();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.e("Notification Service", "onDestroy");

        // The stored count is reset on every destroy, so any stop, including a cancel, restarts
        // progress from 0.
        sharedPreferences = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("mCount", 0).commit();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startProgress();
        // START_STICKY lets the system recreate the service after it is killed. onCreate then
        // restores the count from preferences.
        return Service.START_STICKY;
    }

    /**
     * Cancel Upload Notification.
     */
    public static class AmazonUploadCancelReceiver extends BroadcastReceiver {

        /**
         * Cancel notification.
         *
         * @param context the context
         * @param notifyId the notify id
         */
        private void cancelNotification(Context context, final int notifyId) {

            final NotificationManager notificationManager = (NotificationManager) context
            		.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
        }

        /**
         * Checks if is my service running.
         *
         * @param context the context
         * @param serviceClass the service class
         * @return true, if is my service running
         */
        private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // This only finds services the system still reports to this app.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Clearing the static flag first makes the worker loop exit on its next check instead
            // of re-posting the notification.
            mRun = false;
            cancelNotification(context, STATUS_BAR_NOTIFICATION);
            // stop Amazon Notification service when user click cancel
            // button
            context.stopService(new Intent(context, AmazonNotificationService.class));

            // stop the background service too if it is running
            if (isMyServiceRunning(context, GalberiaBackgroundService.class)) {
                // The background service is stopped only if it was already started, which happens
                // at 80 percent.
                context.stopService(new Intent(context, GalberiaBackgroundService.class));
            }
        }
    }
}
