/*
 * Wraps a Google Play services GoogleApiClient to obtain the device location through the fused
 * location provider. The constructor checks Play services and, when they are available, builds a
 * high-accuracy LocationRequest, builds the client and connects. onConnected then starts periodic
 * updates and reads the last known location. Every location obtained, whether last known or from
 * an update, is stored in the application with setLocation, and only updates are also passed to
 * the LocationChangeCallBack. When Play services are missing nothing is built, and the
 * client-dependent methods do nothing or return null.
 */
package com.galberia.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	public Context activity;
	public GoogleApiClient mGoogleApiClient;
	public LocationRequest mLocationRequest;
	/**
	 * Called on every update without a null check, so it must be non-null.
	 */
	public final LocationChangeCallBack mCallback;
	boolean updatesRequested = false;

	public interface LocationChangeCallBack {
		void onLocationChange(Location location);
	}

	public LocationManager(Context activity, LocationChangeCallBack mCallback) {
		this.activity = activity;
		this.mCallback = mCallback;

		// Without Play services the client stays null; connect, getUserLocation and the update
		// methods check for that and skip their work.
		if (checkPlayServices()) {
			// If this check succeeds, proceed with normal processing.
			setupLocationClient();
			buildGoogleApiClient();
			connectGoogleApiClient();
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't and the error is user resolvable, show a toast asking the user
	 * to update Play Services.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability mGoogleAPI = GoogleApiAvailability.getInstance();
		int resultCode = mGoogleAPI.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (mGoogleAPI.isUserResolvableError(resultCode)) {
				Toast.makeText(activity, R.string.str_play_service_update, Toast.LENGTH_LONG).show();
			}
			return false;
		}

		return true;
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	public synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	public void connectGoogleApiClient() {
		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}

	/**
	 * Returns the fused provider's last known fix and also stores it in the application, even when
	 * it is null, as it can be before any fix exists.
	 */
	public Location getUserLocation() {
		Location mLocation = null;
		if (mGoogleApiClient != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The permission result is not acted upon; the last location is requested regardless.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				}
			}
			mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			GalberiaApplication.getAppliation().setLocation(mLocation);
		}
		return mLocation;
	}

	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}

	public LocationRequest getmLocationRequest() {
		return mLocationRequest;
	}

	/**
	 * Returns true if the GPS is enabled on this device
	 *
	 * @return Whether or not the GPS is enabled
	 */
	public boolean isGpsEnabled() {
		// Works independently of the Play services client, asking the platform location service
		// whether the GPS provider is enabled.
		android.location.LocationManager mService = (android.location.LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);

		return mService.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	/**
	 * Periodic updates start here because the request needs a connected client; getUserLocation
	 * runs once inside startPeriodicUpdates and once more here.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		startPeriodicUpdates();
		getUserLocation();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The failure is only logged and no reconnect is attempted, so no updates arrive after
		// this.
		Log.i("Location", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once; onConnected then requests updates again.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update overwrites the application's stored location before the callback sees it.
		Log.d("Location", "" + location.getAccuracy());
		GalberiaApplication.getAppliation().setLocation(location);
		mCallback.onLocationChange(location);
	}

	public void setUpdatesRequested(boolean updatesRequested) {
		this.updatesRequested = updatesRequested;
	}

	public void setmGoogleApiClient(GoogleApiClient mGoogleApiClient) {
		this.mGoogleApiClient = mGoogleApiClient;
	}

	public void setmLocationRequest(LocationRequest mLocationRequest) {
		this.mLocationRequest = mLocationRequest;
	}

	/**
	 * Must run before startPeriodicUpdates, which passes mLocationRequest to the provider; the
	 * constructor runs it before connecting.
	 */
	public void setupLocationClient() {
		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Set the update interval to 10 seconds
		mLocationRequest.setInterval(10000);
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(1000);
		updatesRequested = false;
	}

	/**
	 * The same update request is made whatever the permission check returns. Any exception it
	 * throws is caught and printed only in non-release builds, and the last known location is
	 * still read afterwards.
	 */
	public void startPeriodicUpdates() {
		try {
			if (mGoogleApiClient != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
								this);
					} else {
						LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
								this);
					}
				} else {
					LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

		// request fresh location
		getUserLocation();
	}

	public void stopPeriodicUpdates() {
		// Removing updates needs a connected client, so this does nothing before connecting or
		// after a failed connection.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}
}
