/*
 * Schedules a daily broadcast to LoginDataUpdate while a user is signed in. Both onCreate and
 * onStartCommand register the alarm when the application reports a current user. Re-registering
 * with an equal PendingIntent replaces the earlier alarm rather than adding a second one.
 */
package com.galberia.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.galberia.application.GalberiaApplication;

public class BackgroundServiceUpdateUser extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentUser() != null)
                startLoginDataUpdate();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentUser() != null)
                startLoginDataUpdate();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startLoginDataUpdate() {
        Log.e("startLoginDataUpdate", "startLoginDataUpdate");
        Intent intent = new Intent(this, LoginDataUpdate.class);
        // Request code 0 and the same intent give an equal PendingIntent on each call, which is
        // why repeated scheduling replaces the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The first broadcast comes about 2000 ms after
        // scheduling, then one every day.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000,
                AlarmManager.INTERVAL_DAY, pi); // 24 hours
    }
}
