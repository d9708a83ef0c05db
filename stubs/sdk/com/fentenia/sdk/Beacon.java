/*
 * Stand-in for the beacon type of a Bluetooth beacon SDK (com.fentenia.sdk), which no package
 * registry serves. Written from BeaconDetactorService: one advertisement seen by a scan.
 */
package com.fentenia.sdk;

public class Beacon {

    private final String proximityUUID;
    private final int major;
    private final int minor;
    /** Signal strength expected at 1 m, in dBm, as the beacon advertises it. */
    final int measuredPower;
    /** Signal strength received, in dBm. */
    final int rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
