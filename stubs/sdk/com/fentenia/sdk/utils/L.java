/*
 * Stand-in for the logging switch of a Bluetooth beacon SDK (com.fentenia.sdk), which no package
 * registry serves. Written from BeaconDetactorService; BeaconManager logs through it.
 */
package com.fentenia.sdk.utils;

import android.util.Log;

public class L {

    private static final String TAG = "BeaconSDK";

    private static boolean debugLogging = false;

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public static void d(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
