/*
 * Stand-in for the manager of a Bluetooth beacon SDK (com.fentenia.sdk), which no package registry
 * serves. Written from BeaconDetactorService and BeaconUtility. There is no beacon radio here: the
 * manager reports the platform's Bluetooth state, connects at once, and keeps the listeners, scan
 * periods and the regions being ranged or monitored. A run reports what a scan would have seen
 * through reportBeaconsDiscovered, reportEnteredRegion and reportExitedRegion on the connected
 * managers that live() returns.
 */
package com.fentenia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fentenia.sdk.utils.L;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    /** Managers between connect() and disconnect(). */
    private static final List<BeaconManager> LIVE = new ArrayList<BeaconManager>();

    private final Context context;
    private long backgroundScanPeriod;
    private long backgroundWaitTime;
    private long foregroundScanPeriod;
    private long foregroundWaitTime;
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private final List<Region> rangedRegions = new ArrayList<Region>();
    private final List<Region> monitoredRegions = new ArrayList<Region>();

    public BeaconManager(Context context) {
        this.context = context;
    }

    /**
     * True when the platform declares Bluetooth LE or has a Bluetooth adapter.
     */
    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                || getAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        backgroundScanPeriod = scanPeriodMillis;
        backgroundWaitTime = waitTimeMillis;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        foregroundScanPeriod = scanPeriodMillis;
        foregroundWaitTime = waitTimeMillis;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    /**
     * Connects at once and calls back on the calling thread.
     */
    public void connect(ServiceReadyCallback callback) {
        synchronized (LIVE) {
            if (!LIVE.contains(this)) {
                LIVE.add(this);
            }
        }
        L.d("connected");
        callback.onServiceReady();
    }

    /**
     * Stops all ranging and monitoring; reports no longer reach this manager.
     */
    public void disconnect() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
        rangedRegions.clear();
        monitoredRegions.clear();
        L.d("disconnected");
    }

    public void startRangingAndDiscoverDevice(Region region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        L.d("ranging " + region);
    }

    public void stopRanging(Region region) {
        rangedRegions.remove(region);
    }

    public void startMonitoring(Region region) {
        if (!monitoredRegions.contains(region)) {
            monitoredRegions.add(region);
        }
        L.d("monitoring " + region);
    }

    public void stopMonitoring(Region region) {
        monitoredRegions.remove(region);
    }

    // Run-time hooks: what a scan would report. Regions match by identifier, and the listener
    // gets the region this manager holds.

    /**
     * The connected managers, oldest first.
     */
    public static List<BeaconManager> live() {
        synchronized (LIVE) {
            return new ArrayList<BeaconManager>(LIVE);
        }
    }

    public List<Region> getRangedRegions() {
        return new ArrayList<Region>(rangedRegions);
    }

    public List<Region> getMonitoredRegions() {
        return new ArrayList<Region>(monitoredRegions);
    }

    /**
     * Hands the beacons to the ranging listener when the region is being ranged.
     *
     * @return true when the listener was called
     */
    public boolean reportBeaconsDiscovered(Region region, List<Beacon> beacons) {
        Region held = find(rangedRegions, region);
        if (held == null || rangingListener == null) {
            return false;
        }
        rangingListener.onBeaconsDiscovered(held, beacons);
        return true;
    }

    /**
     * Tells the monitoring listener the region was entered, when it is being monitored.
     *
     * @return true when the listener was called
     */
    public boolean reportEnteredRegion(Region region) {
        Region held = find(monitoredRegions, region);
        if (held == null || monitoringListener == null) {
            return false;
        }
        monitoringListener.onEnteredRegion(held);
        return true;
    }

    /**
     * Tells the monitoring listener the region was left, when it is being monitored.
     *
     * @return true when the listener was called
     */
    public boolean reportExitedRegion(Region region) {
        Region held = find(monitoredRegions, region);
        if (held == null || monitoringListener == null) {
            return false;
        }
        monitoringListener.onExitedRegion(held);
        return true;
    }

    private static Region find(List<Region> regions, Region region) {
        int index = regions.indexOf(region);
        return index < 0 ? null : regions.get(index);
    }
}
