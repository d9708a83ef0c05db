/*
 * Stand-in for the helpers of a Bluetooth beacon SDK (com.fentenia.sdk), which no package
 * registry serves. Written from BeaconDetactorService, which logs the distance of each beacon.
 */
package com.fentenia.sdk;

public class Utils {

    /**
     * Estimated distance to the beacon in metres, from the log-distance path loss model with a
     * path loss exponent of 2 (free space): 10 ^ ((measuredPower - rssi) / 20). Returns -1 when
     * no signal was received.
     */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.rssi == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.measuredPower - beacon.rssi) / 20.0);
    }
}
