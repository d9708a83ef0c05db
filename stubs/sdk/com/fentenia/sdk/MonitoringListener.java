/*
 * Stand-in for a listener of a Bluetooth beacon SDK (com.fentenia.sdk), which no package registry
 * serves. Written from BeaconDetactorService.
 */
package com.fentenia.sdk;

public interface MonitoringListener {

    void onEnteredRegion(Region region);

    void onExitedRegion(Region region);
}
