/*
 * Shows the current card's store locations on a Google map and frames the camera around those
 * nearest the device or a searched address. onCreateView loads the locations and requests the map,
 * and onMapReady adds a pin per store, optionally clustered. gotLocation measures distances once
 * from the device and arranges the camera. performSearchAction geocodes typed text and passes the
 * result through handleLocationAddress and checkLocationsWithinRadius, which re-measure, sort and
 * frame the stores near that point. Distances are kept as strings on each BusinessLocation, and
 * pins are found in markersByName by trimmed store name. The host must implement
 * IGalberiaMapFragment and be a MapStoresActivity.
 */
package com.galberia.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.galberia.ConfigCheckActivity;
import com.galberia.MapStoresActivity;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.googlemaps.GoogleMaps;
import com.galberia.googlemaps.LocationAddress;
import com.galberia.googlemaps.MapsJSONParser;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.CustomSpinKitDialogUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Receives the map through onMapReady and serves as every click listener of the cluster manager.
 * The cluster and item callbacks at the end add no behaviour of their own.
 */
public class GalberiaMapFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<MarkerItem>,
		ClusterManager.OnClusterInfoWindowClickListener<MarkerItem>,
		ClusterManager.OnClusterItemClickListener<MarkerItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem> {

    /**
     * Stays null unless doShowMapClustering is true; addLocationMarkers and
     * addCurrentLocationMarker touch it only behind that same resource flag.
     */
    protected ClusterManager<MarkerItem> clusterManager;
    protected GalberiaApplication application;

    /**
     * Assigned from getActivity in onCreateView, so methods that cast it to MapStoresActivity must
     * not run before the view is created.
     */
    protected Activity activity = null;
    protected Dialogs dialogs;
    /**
     * Remains null until gotLocation accepts a fix with a non-zero latitude; passing it to
     * updateDistances while null clears every store's distance.
     */
    protected LatLng currentLatLng;
    /**
     * Holds the first geocoding result of the last successful search; while set,
     * moveToShowAllLocations(true) places the search pin here and includes it in the camera
     * bounds.
     */
    protected LatLng searchLatLng;
    protected Location currentLocation;
    protected ProgressDialog progressDialog;
    /**
     * At most one search pin is kept; moveToShowAllLocations removes the previous one before
     * adding its replacement.
     */
    protected Marker searchMarker;
    protected GoogleMap googleMap;
    protected Button currentLocationButton;
    protected View rootView;
    /**
     * Stored in pixels, not dp, because it is passed straight to
     * CameraUpdateFactory.newLatLngBounds.
     */
    protected int mapPadding;
    /**
     * Keyed by trimmed store name plus the literal "current_locaion" for the device pin; two
     * stores with the same trimmed name share one entry, and the later one wins.
     */
    protected HashMap<String, Marker> markersByName = new HashMap<>();
    protected ArrayList<BusinessLocation> businessLocations;

    protected int maxStoreDistanceRadius;

    /**
     * Flag to check if the pins origin(Current Location) has been marked
     */
    public boolean isCurrentLocMarkerDrawn = false;

    /**
     * Flag to check if the distance between origin(Current Location) and all the
     * destinations(Business Points) have been calculated
     */
    public boolean isDistanceCalculated;

    /**
     * Flag to check whether the map has been zoomed to show all the markers for
     * a particular distance
     */
    public boolean isMapAnimatedForUser;

    /**
     * Threshold used by arrangeMap against the parsed distance strings, in whatever unit
     * Util.distanceBetweenTwoPoints returns.
     */
    protected static double nearbyDistance = 3.0;

    public static GalberiaMapFragment newInstance() {
        return new GalberiaMapFragment();
    }

    /**
     * With the default pin the map's standard marker icon is used; otherwise the bundled
     * current-location drawable replaces it.
     */
    protected MarkerOptions currentLocationMarkerOptions(
            boolean isDefaultPinUsed, LatLng position) {
        if (isDefaultPinUsed) {
            return new MarkerOptions().position(position);
        } else {
            return new MarkerOptions().position(position).icon(
                    BitmapDescriptorFactory
                            .fromResource(R.drawable.map_pin_current_location));
        }
    }

    /**
     * Must run after googleMap is set. Routing camera-idle and marker-click events to the manager
     * lets it re-cluster whenever the camera stops and handle taps on clustered pins.
     */
    protected void initClusterManager() {
        clusterManager = new ClusterManager<>(activity, googleMap);
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
        // Installed last because the IconRenderer constructor passes the already-assigned
        // clusterManager and googleMap to its superclass.
        clusterManager.setRenderer(new IconRenderer());
    }

    protected void setMapPadding(int padding) {
        // For example, onCreateView passes 90, which the utility turns into 90 dp worth of pixels
        // for the current screen density.
        mapPadding = Util.convertDpToPixel(padding, activity);
    }

    /**
     * Writes each store's distance from point as a string, or null for every store when point is
     * null. For example, a point 2.5 units from store A and 1.0 from store B sets "2.5" and "1.0",
     * and the sort then puts B first.
     */
    protected void updateDistances(LatLng point) {
        for (int i = 0; i < businessLocations.size(); i++) {
            BusinessLocation businessLocation = businessLocations.get(i);
            LatLng latLang = new LatLng(businessLocation.getLatitude(),
                    businessLocation.getLongitude());
            businessLocations.get(i).setDistance(
                    (point != null) ? String.valueOf(Util
                            .distanceBetweenTwoPoints(point, latLang)) : null);
        }
        // The sort is skipped for a null point because the comparator parses every distance, and
        // null strings would make it throw.
        if (point != null) {
            sortLocationsByDistance();
        }
    }

    protected void moveCameraToBounds(LatLngBounds.Builder bounds) {
        // LatLngBounds.Builder.build throws if nothing was included, and newLatLngBounds needs a
        // laid-out map; every caller wraps this in try/catch, so such failures leave the camera
        // where it is.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                bounds.build(), mapPadding);
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Treats the geocode as usable only when the status equals "Ok" ignoring case and at least one
     * result exists. It then searches around the first result.
     */
    protected void handleLocationAddress(LocationAddress locationAddress) {
        boolean hasLocations = false;
        boolean isSuccesfull = false;
        if (locationAddress.getStatus().equalsIgnoreCase("Ok")
                && hasLocationResults(locationAddress)) {
            isSuccesfull = true;
            searchLatLng = new LatLng(locationAddress.getResult().get(0)
                    .getLatitude(), locationAddress.getResult().get(0)
                    .getLongitude());
            hasLocations = checkLocationsWithinRadius(searchLatLng);
            if (!hasLocations) {
                // Only the no-store branch dismisses loading here. The unconditional
                // dismissLoading at the end covers every other path.
                dismissLoading();
            }
        }

        // Because checkLocationsWithinRadius returns true after showing its own no-store dialog,
        // this generic error appears only for a failed geocode or an empty store list. In both
        // cases the search box is cleared.
        if (!isSuccesfull || !hasLocations) {
            ((MapStoresActivity) activity).searchLocationEditText.setText("");
            dialogs.showDialog(getResources().getString(
                    R.string.map_search_error));
        }

        dismissLoading();
    }

    /**
     * The spinner type is fixed by useSpinKitDialog, read from resources in onCreateView;
     * dismissLoading consults the same flag so it closes the matching dialog.
     */
    protected void showLoading(String title, String message,
                               boolean indeterminate) {
        if(useSpinKitDialog){
            showSpinKitLoading(title, message, indeterminate);
        } else {
            showProgressDialog(title, message, indeterminate);
        }
    }
    /**
     * Zooms to show every store within nearbyDistance plus the device pin, but only once per
     * fragment through isMapAnimatedForUser. With distances "1.2", "2.9" and "8.0", the first two
     * stores are included. If none is near, it frames the first list entry instead.
     */
    public void arrangeMap() {
        if (businessLocations != null && businessLocations.size() > 0) {
            try {
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                boolean hasNearBy = false;
                for (int i = 0; i < businessLocations.size(); i++) {
                    // A null distance, which occurs before any location fix, makes parsing throw.
                    // The catch below then skips arranging the camera entirely.
                    if (Double.parseDouble(businessLocations.get(i)
                            .getDistance()) <= nearbyDistance) {
                        hasNearBy = true;
                        bounds.include(markersByName.get(businessLocations.get(i)
                                .getName().trim()).getPosition());
                    }
                }
                if (hasNearBy) {
                    if (!isMapAnimatedForUser) {
                        isMapAnimatedForUser = true;
                        // Relies on addCurrentLocationMarker having stored the device pin under
                        // this key. gotLocation draws it before calling arrangeMap whenever the
                        // map is ready.
                        bounds.include(markersByName.get("current_locaion")
                                .getPosition());
                        moveCameraToBounds(bounds);
                    }
                } else {
                    // After updateDistances has sorted the list, index 0 is the nearest store, so
                    // the camera frames it together with the device position.
                    animateCameraToLocation(new LatLng(businessLocations.get(0)
                            .getLatitude(), businessLocations.get(0)
                            .getLongitude()));
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses between the standard map marker and the bundled search-pin drawable.
     */
    protected MarkerOptions searchMarkerOptions(boolean isDefaultPinUsed,
                                                LatLng position) {
        if (isDefaultPinUsed) {
            return new MarkerOptions().position(position);
        } else {
            return new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_search_pin));
        }
    }

    /**
     * Recomputes every store's distance from point and counts those strictly inside the card's
     * maximum radius. For example, a radius of 5 with distances 3 and 7 gives a count of 1, so the
     * list is sorted and framed. A radius of 0 disables the count and the no-store dialog.
     */
    protected Boolean checkLocationsWithinRadius(LatLng point) {
        int locationCount = 0;
        double storeDistanceRadius = GalberiaApplication.getAppliation()
                .getCurrentCard().getMaxStoreDistanceRadius();
        for (int i = 0; i < businessLocations.size(); i++) {
            BusinessLocation businessLocation = businessLocations.get(i);
            LatLng latLang = new LatLng(businessLocation.getLatitude(),
                    businessLocation.getLongitude());
            double distance = Util.distanceBetweenTwoPoints(point, latLang);
            businessLocations.get(i).setDistance(String.valueOf(distance));
            if (storeDistanceRadius != 0 && distance < storeDistanceRadius) {
                locationCount++;
            }
        }

        // Returns true after showing its own message so that handleLocationAddress does not add a
        // second, generic error dialog. The distances are first reset to the device position.
        if (locationCount == 0 && storeDistanceRadius != 0) {
            resetSearchedLocations();
            dialogs.showDialog(getString(R.string.str_no_location_found,
                    (int) storeDistanceRadius));
            return true;
        }
        // An empty store list also resets the distances, and returning false lets the caller show
        // the search error.
        if (businessLocations.size() < 1) {
            resetSearchedLocations();
            return false;
        } else {
            sortByDistanceAndShowAll();
            // The listener is told about the new ordering only when location filtering is enabled
            // in resources.
            if (((MapStoresActivity) activity).getResources().getBoolean(
                    R.bool.enableLocationFiltering) && listener != null) {
                listener.onLocationUpdate();
            }
            return true;
        }

    }

    /**
     * Adds a store-icon pin per location and records it in markersByName so the camera methods can
     * read positions by name. When clustering is on, each store becomes a MarkerItem and the plain
     * pin is taken off the map again, although its map entry is kept.
     */
    protected void addLocationMarkers() {
        boolean doShowClustering = getResources().getBoolean(
                R.bool.doShowMapClustering);

        for (int i = 0; i < businessLocations.size(); i++) {

            BusinessLocation businessLocation = businessLocations.get(i);

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(
                            new LatLng(businessLocation.getLatitude(),
                                    businessLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_pin_store)));

            marker.setTitle(businessLocation.getName());

            markersByName.put(businessLocations.get(i).getName().trim(), marker);

            if (doShowClustering) {
                clusterManager.addItem(new MarkerItem(new LatLng(
                        businessLocation.getLatitude(), businessLocation
                        .getLongitude()), businessLocation.getName()));
                marker.remove();
            }
        }

        // Frames every store without distance filtering; onMapReady repeats this call right after
        // adding the markers.
        moveToShowAllLocations(false);

        // Store details open by comparing each untrimmed store name to the tapped marker's title;
        // the first match is sent in the intent, and the loop stops there.
        googleMap
                .setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker markerp) {
                        Util.hideKeypad(activity, rootView);
                        for (int i = 0; i < businessLocations.size(); i++) {
                            if (businessLocations.get(i).getName()
                                    .equals(markerp.getTitle())) {
                                startActivity(new Intent(
                                        getString(R.string.INTENT_STORE_DETAIL))
                                        .putExtra("EXTRA_MAP_BUSINESS_LOCATION",
                                                businessLocations.get(i)));
                                break;
                            }
                        }
                    }
                });

    }

    /**
     * Takes the pin off the map but keeps the reference, so a later moveToShowAllLocations call
     * removes it again before creating a new one.
     */
    public void clearSearchMarker() {
        if (searchMarker != null) {
            searchMarker.remove();
        }
    }

    /**
     * Sorts the list in place by numeric distance, ascending. Any null or non-numeric distance
     * string makes the comparator throw.
     */
    protected void sortLocationsByDistance() {
        Collections.sort(businessLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation first, BusinessLocation second) {
                return Double.valueOf(Double.parseDouble(first.getDistance())).compareTo(
						Double.parseDouble(second.getDistance()));
            }
        });
    }

    /**
     * Uses the same ascending ordering and then frames the search point and the stores inside the
     * radius.
     */
    protected void sortByDistanceAndShowAll() {
        Collections.sort(businessLocations, new Comparator<BusinessLocation>() {
            public int compare(BusinessLocation first, BusinessLocation second) {
                return Double.valueOf(Double.parseDouble(first.getDistance())).compareTo(
						Double.parseDouble(second.getDistance()));
            }
        });

        moveToShowAllLocations(true);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. Its OK button is the only way
     * out, and it leaves the screen for the store.
     */
    protected void showGetGooglePlayDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_get_googleplay);
        dialog.setTitle(activity
                .getString(R.string.str_get_google_play_sevices));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlayStore();
            }
        });
        dialog.show();
    }

    /**
     * Any open dialog is closed first, so at most one progress dialog exists. The boolean
     * parameter is passed as the cancelable argument of ProgressDialog.show, and indeterminate is
     * fixed to true.
     */
    protected void showProgressDialog(String header, String message,
                                      boolean isIndeterminate) {
        dismissLoading();
        try {
            progressDialog = ProgressDialog.show(activity, header, message,
                    true, isIndeterminate);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the Play store listing for the Google Play services package and then finishes the host
     * activity; an exception from finish is only printed outside release builds.
     */
    protected void openGooglePlayStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + "com.google.android.gms")));

        try {
            activity.finish();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The header and message are not passed on. The spinner receives isIndeterminate and a fixed
     * true flag.
     */
    protected void showSpinKitLoading(String header, String message,
                                      boolean isIndeterminate) {
        dismissLoading();
        CustomSpinKitDialogUtility.showSpinKitDialog(activity, isIndeterminate, true);
    }

    /**
     * Null-safe check used before handleLocationAddress reads the first result.
     */
    protected boolean hasLocationResults(LocationAddress locationAddress) {
        return locationAddress != null && locationAddress.getResult() != null
                && locationAddress.getResult().size() > 0;
    }

    /**
     * This function adds marker for the current location of the user. It also
     * adds the current location in the cluster manager if clustering is to be
     * done
     */
    protected void addCurrentLocationMarker() {

        // When clustering is on, an extra device pin is placed in a new marker collection of the
        // cluster manager's MarkerManager. This is in addition to the plain pin added below.
        if (getResources().getBoolean(R.bool.doShowMapClustering)) {
            Marker marker = clusterManager.getMarkerManager().newCollection()
                    .addMarker(
							currentLocationMarkerOptions(
									getResources().getBoolean(
											R.bool.doShowDefaultMapPin),
									currentLatLng));

            marker.setTitle(getString(R.string.str_current_location));
        }

        // The plain pin is always added and registered under "current_locaion", which arrangeMap
        // reads when framing nearby stores.
        Marker marker = googleMap.addMarker(currentLocationMarkerOptions(
                getResources().getBoolean(R.bool.doShowDefaultMapPin),
                currentLatLng));

        marker.setTitle(getString(R.string.str_current_location));
        markersByName.put("current_locaion", marker);

    }
    /**
     * Shares isMapAnimatedForUser with arrangeMap, so whichever of them moves the camera first
     * blocks every later automatic framing. Bounds cover position and currentLatLng with 50 px
     * padding.
     */
    protected void animateCameraToLocation(LatLng position) {

        try {
            // Only animate the camera once for the user
            if (!isMapAnimatedForUser) {
                isMapAnimatedForUser = true;
                LatLngBounds bounds = new LatLngBounds.Builder().include(
                        position).include(currentLatLng).build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, 50));
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the held list itself, so callers see the in-place ordering produced by the distance
     * sorts.
     */
    public ArrayList<BusinessLocation> getBusinessLocation() {
        return businessLocations;
    }

    /**
     * Set in onAttach from the host activity and notified whenever store distances or the
     * filtering state change.
     */
    protected IGalberiaMapFragment listener = null;
    public interface IGalberiaMapFragment {
        void onLocationUpdate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement IGalberiaMapFragment or attaching fails. Other methods also cast
        // the activity to MapStoresActivity.
        if (activity == null || !(activity instanceof IGalberiaMapFragment)) {
            throw new RuntimeException(
                    "Activity must implement GalberiaMapFragment.IGalberiaMapFragment interface");
        }

        this.listener = (IGalberiaMapFragment) activity;
    }

    /**
     * A null location is ignored. Otherwise the fix is stored and published to the application,
     * the device pin is drawn once if the map exists, distances are computed once, and the camera
     * is arranged.
     */
    public void gotLocation(Location location) {
        if (location != null) {
            currentLocation = location;

            // Adding a check to make sure that current location is not null and there is valid lat long.
            if(currentLocation.getLatitude() == 0.00) return;

            currentLatLng = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            GalberiaApplication.getAppliation().setLocation(currentLocation);

            // Repeats the zero-latitude test on the derived LatLng. The device pin waits for the
            // map, and isCurrentLocMarkerDrawn keeps later fixes from adding duplicates.
            if (!((currentLatLng == null) || (currentLatLng.latitude == 0.0))) {
                if (!isCurrentLocMarkerDrawn && (googleMap != null)) {
                    addCurrentLocationMarker();
                    isCurrentLocMarkerDrawn = true;
                }
            }

            try {
                // Only the first accepted fix sorts the stores; later fixes update currentLatLng
                // but keep the distances from that first fix until a search or reset recomputes
                // them.
                if (!isDistanceCalculated) {
                    updateDistances(currentLatLng);
                    isDistanceCalculated = true;
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }

            if (googleMap != null) {
                arrangeMap();
            }

            // The listener fires when filtering is off, or when the search box is empty or a
            // search was performed. With filtering on, the text "abc" and no search performed,
            // nothing is sent.
            if (listener != null) {
                if(!((MapStoresActivity) activity).getResources().getBoolean(
                        R.bool.enableLocationFiltering) || (((MapStoresActivity) activity).searchLocationEditText.getText() != null
                            &&  (((MapStoresActivity) activity).searchLocationEditText.getText().toString()
                                .trim().length() == 0
                                || ((MapStoresActivity) activity).isSearchPerformed()))) {
                    listener.onLocationUpdate();
                }
            }

        }
    }

    /**
     * Errors while dismissing are swallowed, so it can be called when no dialog is showing.
     */
    protected void dismissLoading() {
        try {
            if(useSpinKitDialog) {
                CustomSpinKitDialogUtility.hideSpinKitDialog();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks Google Play services availability and is true only for ConnectionResult.SUCCESS.
     */
    public boolean isGoogleMapsInstalled() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * With a known position the camera animates there at zoom 10. Otherwise the user sees a toast
     * to enable GPS or network if fine-location permission is granted, or the host asks for the
     * permission.
     */
    public void moveToCurrentLocation() {
        if (currentLatLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng,
                    10);
            googleMap.animateCamera(cameraUpdate);
        } else {
            if (GalberiaPermissions.hasPermissions(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(activity,
                        R.string.map_msg_enable_newtwork_or_gps,
                        Toast.LENGTH_SHORT).show();
            } else {
                ((MapStoresActivity) getActivity()).requestLocationPermission();
            }
        }
    }

    /***
     * doFilterLocations - true if location filtering is required else false
     */
    public void moveToShowAllLocations(boolean doFilterLocations) {

        // With filtering, the bounds cover the search pin (when searchLatLng is set) plus stores
        // strictly inside the card radius. For a radius of 10 and distances "2.5", "12.0" and an
        // unparsable value, the first and third are included.
        if (doFilterLocations) {

            double storeDistanceRadius = GalberiaApplication.getAppliation()
                    .getCurrentCard().getMaxStoreDistanceRadius();

            if (businessLocations != null && businessLocations.size() > 0) {

                try {
                    LatLng currentWorkingPoint = searchLatLng;

                    LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                    if (currentWorkingPoint != null) {
                        if (searchMarker != null) {
                            searchMarker.remove();
                        }

                        searchMarker = googleMap
                                .addMarker(searchMarkerOptions(false,
										currentWorkingPoint));
                        bounds.include(searchMarker.getPosition());
                    }

                    for (int i = 0; i < businessLocations.size(); i++) {
                        double distance = 0;
                        try {
                            distance = Double.parseDouble(businessLocations.get(i)
                                    .getDistance());
                        } catch (Exception e) {
                            // An unparsable or null distance counts as 0, which is inside any
                            // positive radius, so such stores are still framed.
                            distance = 0;
                        }

                        // With a radius of 0 no store is included; if there is also no search
                        // point, building the bounds throws and the catch leaves the camera
                        // unchanged.
                        if (storeDistanceRadius != 0
                                && distance < storeDistanceRadius) {
                            bounds.include(markersByName.get(
                                    businessLocations.get(i).getName().trim())
                                    .getPosition());
                        }
                    }

                    moveCameraToBounds(bounds);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The unfiltered path includes every store's pin. A store without an entry in
            // markersByName throws, which aborts the whole framing through the catch.
            try {
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                for (int i = 0; i < businessLocations.size(); i++) {
                    bounds.include(markersByName.get(
                            businessLocations.get(i).getName().trim()).getPosition());
                }
                moveCameraToBounds(bounds);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity, the spinner choice and the padding are set before the map is requested because
        // the map and location callbacks read them.
        rootView = inflater.inflate(R.layout.view_fragment_tab_map, container,
                false);

        activity = getActivity();

        useSpinKitDialog = getResources().getBoolean(R.bool.showSpinkitDialog);

        setMapPadding(90);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragment_google_map_view);
        // The map arrives later through onMapReady; nothing that needs googleMap may run before
        // that callback.
        mapFragment.getMapAsync(this);

        application = GalberiaApplication.getAppliation();

        currentLocationButton = (Button) rootView
                .findViewById(R.id.view_map_button_current_location);

        dialogs = new Dialogs(activity);
        // The current card supplies both the store list and the radius used for filtering.
        businessLocations = GalberiaApplication.getAppliation().getCurrentCard()
                .getBusinessLocation();
        maxStoreDistanceRadius = GalberiaApplication.getAppliation()
                .getCurrentCard().getMaxStoreDistanceRadius();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the nested map fragment through the fragment manager; failures are printed
            // only outside release builds.
            SupportMapFragment f = (SupportMapFragment) getFragmentManager()
                    .findFragmentById(R.id.fragment_google_map_view);
            if (f != null) {
                getFragmentManager().beginTransaction().remove(f).commit();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first because every marker and camera helper reads this field.
        this.googleMap = googleMap;

        // Clustering is set up before the markers are added because addLocationMarkers hands each
        // store to clusterManager when the same flag is on.
        if (getResources().getBoolean(R.bool.doShowMapClustering)) {
            initClusterManager();
        }

        // Without Play services no markers are drawn; the blocking store dialog is shown instead.
        if (isGoogleMapsInstalled()) {
            addLocationMarkers();
            moveToShowAllLocations(false); // Don't filter by distance
        } else {
            showGetGooglePlayDialog();
        }

        // Current location button
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToCurrentLocation();
            }
        });

        /**
         * Set all locations in the distance format
         */
        resetSearchedLocations();

    }

    /**
     * Empty text does nothing, and missing connectivity shows an alert. Otherwise a loading dialog
     * covers a geocoding request signed with the card's Android geocode key.
     */
    public void performSearchAction(String text) {
        Util.hideKeypad(activity, rootView);
        if (text.length() > 0) {
            if (Util.hasInternetAccess(activity)) {

                showLoading(null, getString(R.string.fetch_store), false);

                Response.Listener<String> listener = new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        ((MapStoresActivity) activity).searchSuccessfullyPerformed = true;

                        // The host's success flag is set before parsing, so it stays true even
                        // when the geocode yields no usable result.
                        LocationAddress locationAddress = MapsJSONParser
                                .getLocationDetails(response);
                        handleLocationAddress(locationAddress);
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.ga_event_LocationSearch),
                                getString(R.string.ga_action_LocationSeachSucess));
                        Analytic.sendFirebaseAnalyticsEvent(
								getString(R.string.ga_Screen_StoreLocator), bundle);
                    }
                };

                // The error path closes the loading dialog and logs the failure. If the host is a
                // ConfigCheckActivity that does not treat the error as an authorization failure,
                // the error's message is shown in a dismiss-only alert.
                Response.ErrorListener errorListener = new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.ga_event_LocationSearch),
                                getString(R.string.ga_action_LocationSearchFailure));
                        Analytic.sendFirebaseAnalyticsEvent(
								getString(R.string.ga_Screen_StoreLocator), bundle);
                        if (activity instanceof ConfigCheckActivity) {
                            if (!((ConfigCheckActivity) activity)
                                    .isAuthorizationFailure(error, true)) {
                                String errorMessage = new CustomVolleyError(
                                        error).getErrorMessage();
                                ((ConfigCheckActivity) activity)
                                        .showAlertDialog(activity, null,
												errorMessage,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
                            }
                        }
                    }
                };
                GoogleMaps.findAddressFromLocationString(activity, text,
						listener, errorListener, GalberiaApplication
								.getAppliation().getCurrentCard()
								.getAndroidGeocodeApiKey());
            } else {
                Alert.showAlertView(activity);
            }
        }
    }

    /**
     * Clears the host's search flag and measures distances from the device again. A null
     * currentLatLng leaves every distance null and the order unchanged.
     */
    public void resetSearchedLocations() {
        ((MapStoresActivity) activity).searchSuccessfullyPerformed = false;
        updateDistances(currentLatLng);

        if (((MapStoresActivity) activity).getResources().getBoolean(
                R.bool.enableLocationFiltering) && listener != null) {
            listener.onLocationUpdate();
        }
    }


    /* Cluster manager code starts here */

    @Override
    public boolean onClusterClick(Cluster<MarkerItem> cluster) {
        // Returning false leaves the click unconsumed, so the map's default marker behaviour still
        // applies.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MarkerItem> cluster) {

    }

    @Override
    public boolean onClusterItemClick(MarkerItem markerItem) {
        return false;
    }

    /**
     * This function will be triggered if there is an info window click on
     * clustered markers
     */
    @Override
    public void onClusterItemInfoWindowClick(MarkerItem markerItem) {

    }

    /**
     * Read once from resources in onCreateView and used by both showLoading and dismissLoading.
     */
    boolean useSpinKitDialog = false;

    /**
     * Draws clusters as a text bubble showing the cluster size and single
     * items as store pins.
     */
    protected class IconRenderer extends DefaultClusterRenderer<MarkerItem> {

        /**
         * Built from the application context, so application must already be set when the renderer
         * is created.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(
                application);

        private final float mDensity = application.getResources()
                .getDisplayMetrics().density;

        private final Context context = application;

        /**
         * Maps a cluster size to its bubble icon so each distinct count is rendered only once.
         */
        private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();

        /**
         * Uses the text_bubble layout as the icon content and removes the generator's default
         * background so only the layout shows.
         */
        public IconRenderer() {
            super(application, googleMap, clusterManager);
            View multiProfile = LayoutInflater.from(getContext()).inflate(
                    R.layout.text_bubble, null);
            mIconGenerator.setContentView(multiProfile);
            mIconGenerator.setBackground(null);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MarkerItem> cluster, MarkerOptions markerOptions) {
            // Cache one icon per cluster size.
            int clusterSize = cluster.getSize();
            BitmapDescriptor descriptor = mIcons.get(clusterSize);
            if (descriptor == null) {
                // For a cluster of 12 items, the text "12" is drawn into the bubble, stored under
                // key 12 and reused for every later cluster of that size.
                descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(clusterSize + ""));
                mIcons.put(clusterSize, descriptor);
            }
            // The map toolbar is disabled on each render, so tapping a cluster or pin shows no map
            // toolbar buttons.
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            markerOptions.icon(descriptor);
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {
            // Single items get the same store drawable as unclustered pins, and their title is the
            // store name.
            markerOptions
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_pin_store)).title(item.name);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
        }

    }

}
