/*
 * Stand-in for a listener of a Bluetooth beacon SDK (com.fentenia.sdk), which no package registry
 * serves. Written from BeaconDetactorService.
 */
package com.fentenia.sdk;

import java.util.List;

public interface RangingListener {

    /**
     * The beacons a scan found in a region being ranged.
     */
    void onBeaconsDiscovered(Region region, List<Beacon> beacons);
}
