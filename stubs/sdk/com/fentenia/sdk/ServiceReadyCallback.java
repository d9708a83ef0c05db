/*
 * Stand-in for a callback of a Bluetooth beacon SDK (com.fentenia.sdk), which no package registry
 * serves. Written from BeaconDetactorService.
 */
package com.fentenia.sdk;

public interface ServiceReadyCallback {

    void onServiceReady();
}
