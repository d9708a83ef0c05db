/*
 * Watches for beacons of the current card's business and reports each entry and exit to the app
 * and the server. onStartCommand builds a wide region from the card's beacon UUID and business id,
 * creates a fresh manager and connects it. Once connected, the manager ranges over that region
 * until a beacon is seen. The first beacon found switches the manager from ranging to monitoring
 * only that beacon's UUID, major and minor. On exit, monitoring stops and ranging of the wide
 * region resumes, so the service cycles between the two modes; isInRegion and ALL_BEACONS_REGION
 * are shared by both listeners and reset on each start command.
 */
package com.galberia.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentenia.sdk.Beacon;
import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.MonitoringListener;
import com.fentenia.sdk.RangingListener;
import com.fentenia.sdk.Region;
import com.fentenia.sdk.ServiceReadyCallback;
import com.fentenia.sdk.Utils;
import com.fentenia.sdk.utils.L;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.requests.BeaconRequest;
import com.galberia.requests.CustomVolleyError;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconDetactorService extends Service {
	 
    /**
     * Replaced on every accepted start command; null until the first one.
     */
    private BeaconManager iBeaconManager;
	
	/**
	 * Set by setRegionDetectorObject before the manager is built, and reused whenever ranging
	 * restarts after an exit.
	 */
	private Region ALL_BEACONS_REGION = null;
	/**
	 * True from an entry until the next exit of the monitored beacon; while true, the ranging
	 * listener does not switch regions again.
	 */
	private boolean isInRegion = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	}

	@Override
	public void onDestroy() {
		disconnectBeaconManager();
	    super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// SDK debug logging is on only when the isTesting resource is false.
		L.enableDebugLogging(!getResources().getBoolean(R.bool.isTesting));
		final Integer businessId = getBusinessMajor();
		// The region needs both a business id and a beacon UUID on the current card; without
		// either, the service stops itself.
		if (businessId != null && (GalberiaApplication.getAppliation().getCurrentCard()!=null && GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid() != null)){
			
			// Tears down any manager from an earlier start command before a new one replaces it.
			disconnectBeaconManager();
			isInRegion = false;
			setRegionDetectorObject(businessId);
			
			iBeaconManager = new BeaconManager(this);
			// Background and foreground scanning both get 5000 ms and 25000 ms.
			iBeaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(5),
						TimeUnit.SECONDS.toMillis(25));
			iBeaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(5),
					TimeUnit.SECONDS.toMillis(25));
			iBeaconManager.setRangingListener(new RangingListener() {

				@Override
				public void onBeaconsDiscovered(Region region, List<Beacon> listBeacons) {
					listBeacons(listBeacons);
					
					// Only the first non-empty result while outside the region switches modes;
					// ranging of the wide region stops before monitoring of a single beacon
					// starts.
					if (!isInRegion && listBeacons != null && listBeacons.size()>0){
						try {
							iBeaconManager.stopRanging(ALL_BEACONS_REGION);
						} catch (Exception e) {
							if(!GalberiaApplication.getAppliation().isRelease()){
								e.printStackTrace();
							}
						}
						// When several beacons are found, the first in the list wins; e.g. beacons
						// with minors 3 and 8, in that order, lead to monitoring minor 3 only.
						Beacon beacon = listBeacons.get(0);
						try {
							iBeaconManager.startMonitoring(new Region("regionId",
									beacon.getProximityUUID(), beacon.getMajor(),
										beacon.getMinor()));
							Log.d("BEACON Monitoring: ", "Beacon:"+beacon.getProximityUUID()+", "+beacon.getMajor()+", "+beacon.getMinor());
						} catch (Exception e) {
							if(!GalberiaApplication.getAppliation().isRelease()){
								e.printStackTrace();
							}
						}
					}
				}
			});
			iBeaconManager.setMonitoringListener(new MonitoringListener() {

				@Override
				public void onEnteredRegion(Region region) {
					isInRegion = true;
					sendBeaconNotification(region, true);
					Bundle params = new Bundle();
					// The analytics parameter is keyed by the entry event name, with the success
					// action as its value.
					params.putString(getString(R.string.ga_event_BeaconEntry), getString(R.string.ga_action_BeaconEntrySuccess));
					Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Beacon_Service), params);
				}

				@Override
				public void onExitedRegion(Region region) {
					
					// Stopping and restarting sit in separate try blocks, so a failure to stop
					// monitoring still lets ranging resume.
					try {
						iBeaconManager.stopMonitoring(region);
					} catch (Exception e) {
						if(!GalberiaApplication.getAppliation().isRelease()){
							e.printStackTrace();
						}
					}
					try {
						iBeaconManager.startRangingAndDiscoverDevice(ALL_BEACONS_REGION);
					} catch (Exception e) {
						if(!GalberiaApplication.getAppliation().isRelease()){
							e.printStackTrace();
						}
					}
					isInRegion = false;
					sendBeaconNotification(region, false);
				}
			});
			connectBeaconManager();
		} else {
			stopSelf();
		}
		// The service is sticky even when stopSelf was called just above.
		return Service.START_STICKY;
	}
	
	/**
	 * Connects nothing when the device lacks Bluetooth or has it turned off. Ranging starts only
	 * in the ready callback, after the connection exists.
	 */
	private void connectBeaconManager(){
		
		if(!iBeaconManager.hasBluetooth() || !iBeaconManager.isBluetoothEnabled()){
			return;
		}
		iBeaconManager.connect(new ServiceReadyCallback() {
			  @Override
			  public void onServiceReady() {
				  
				  try {
					  iBeaconManager.startRangingAndDiscoverDevice(ALL_BEACONS_REGION);
				  } catch (Exception e) {
					  if(!GalberiaApplication.getAppliation().isRelease()){
						  e.printStackTrace();
					  }
				  }
			  }
		});
	}
	
	/**
	 * On the first start iBeaconManager is still null; the catch absorbs the resulting exception
	 * along with SDK errors.
	 */
	private void disconnectBeaconManager(){
		try {
			iBeaconManager.stopRanging(ALL_BEACONS_REGION);
			iBeaconManager.disconnect();
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the current card's business id, which becomes the region's major. Returns null when
	 * there is no card, the id is negative, or reading it throws; zero counts as valid.
	 */
	private Integer getBusinessMajor() {
		Integer businessId = null;
		try {
			if( GalberiaApplication.getAppliation().getCurrentCard()!=null
					&& GalberiaApplication.getAppliation().getCurrentCard().getBusinessId()>-1 ){
				businessId = GalberiaApplication.getAppliation().getCurrentCard().getBusinessId();
			}
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
		return businessId;
	}
	
	/**
	 * Logs each beacon together with the SDK's computed accuracy.
	 */
	private void listBeacons(List<Beacon> listBeacons){
		for (Beacon beacon : listBeacons) {
			Log.d("Beacon Listed", "Beacon:"+beacon.getProximityUUID()+", "+beacon.getMajor()+", "+beacon.getMinor()+", "+ Utils.computeAccuracy(beacon));
		}
	}
	
	/**
	 * Handles both entry and exit. When the campaign-tracking resource is on, the in-range state
	 * is stored on the application and a broadcast is sent, even without a login. The server
	 * request goes out only when an auth token exists.
	 */
	private void sendBeaconNotification(Region region, final boolean isEntryway){
		try {
			if(getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)){
				GalberiaApplication.getAppliation().setIBeaconInrange(isEntryway);
				sendBroadcast(new Intent(Constants.RECEIVER_BEACON_DETECTER_INTENT_FILTER));
			}
				
			if(GalberiaApplication.getAppliation().getAuthToken() == null){
				return;
			}
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					Log.e("Beacon RESPONSE", "Success:"+result);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CustomVolleyError customError=new CustomVolleyError(error);
					Log.e("Beacon RESPONSE","Error:"+customError.getErrorMessage());
				}
			};
			// Major and minor are sent as decimal strings, e.g. major 12 becomes "12"; the current
			// time in milliseconds is sent as a string too.
			MyVolley.getRequestQueue().add(new BeaconRequest(getBaseContext(), null, region.getProximityUUID(), Integer.toString(region.getMajor()), Integer.toString(region.getMinor()), isEntryway, responseListener, errorListener, String.valueOf(System.currentTimeMillis())));
			Log.d("CALL BEACON: ", "Entry:"+isEntryway+">>"+region.getProximityUUID()+", "+region.getMajor()+", "+region.getMinor());
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Minor is null here, so the region is defined only by the card's UUID and the business id as
	 * major.
	 */
	private void setRegionDetectorObject(final Integer businessId){
		ALL_BEACONS_REGION = new Region("AppBeaconRegion", GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid(), businessId, null);
	}
    
}
