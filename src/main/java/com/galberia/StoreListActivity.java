/*
 * Shows the current card's business locations as a searchable list and returns the user's choice
 * through shared preferences. On create it asks for fine location permission, loads the card's
 * locations (only image-validated ones when the launching intent sets a flag), and wires row
 * clicks and search-box filtering into the adapter. Location fixes flow from LocationManager
 * through handleLocationUpdate and refreshLocation into updateDistances, sortByDistance and
 * populateList. populateList puts up to three recent check-in favourites first, fills up to five
 * rows with the next locations, and appends every remaining location sorted by name once "more" is
 * pressed or no user position is known.
 */
package com.galberia;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.galberia.adaptor.AdaptorStoreSelection;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BusinessLocation;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.LocationManager;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreListActivity extends ConfigCheckActivity implements AdaptorStoreSelection.PublishFilterResults, GalberiaPermissions.PermissionCallbacks {
    /**
     * Rows are built by populateList; the adapter is replaced each time populateList finds
     * something to show.
     */
    protected ListView listView;
    protected AdaptorStoreSelection storeAdapter;
    private EditText mSearchEditBox;
    private Dialogs mDialog;
    private Button clearText;

    /**
     * Working copy of the card's locations; sorting reorders this list, but its elements are the
     * card's own objects, so setDistance and setFav change them too.
     */
    protected ArrayList<BusinessLocation> locations;
    /**
     * Set by the first valid fix only, so the one-time distance update in handleLocationUpdate
     * runs once.
     */
    protected boolean locationReady = false;

    protected GalberiaApplication application;
    protected LocationManager locationManager;
    protected LatLng userLatLng;

    /**
     * Rows currently handed to the adapter, rebuilt from scratch by each populateList call.
     */
    protected ArrayList<BusinessLocation> displayedLocations = null;


    protected ArrayList<BusinessLocation> cardLocations = null;
    protected ArrayList<BusinessLocation> filteredLocations = null;

    /**
     * Never cleared in this class, so the "more" button depends only on showAllLocations and
     * userLatLng.
     */
    protected boolean moreAvailable = true;
    protected boolean showAllLocations = false;

    protected Location lastLocation = null;
    /**
     * Null until loadCheckinLocations runs, which then caches the list for later calls.
     */
    protected ArrayList<String> checkinLocationIds = null;


    /**
     * Request code 122 must match the check in onRequestPermissionsResult. Once
     * onPermissionsDenied has stored the never-ask-again flag, no request is made and the list is
     * built without distances.
     */
    protected void checkLocationPermission() {
        if (GalberiaPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationUpdates();
        } else if (!DeviceResourceHandler.getInstance(this).getBooleanFromSharedPref(Constants.LOCATION_PERMISSION_DENIED, false)) {
            requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Saves the fix on the application first, because refreshLocation reads it back from there
     * rather than from this parameter.
     */
    protected void handleLocationUpdate(Location location) {
        if (location != null) {
            GalberiaApplication.getAppliation().setLocation(location);

            // Stop receiving updates if it was coming from the locationManager
            if (locationManager != null)
                locationManager.stopPeriodicUpdates();

            lastLocation = location;

            // Invalid location
            if (location.getLatitude() == 0) {
                return;
            }

            // Only the first valid fix updates distances here; refreshLocation below recomputes
            // them from the same stored location anyway.
            if (!locationReady) {
                locationReady = true;
                userLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                updateDistances(userLatLng);
                if (storeAdapter != null) {
                    storeAdapter.notifyDataSetChanged();
                }
            }

            refreshLocation();
        }
    }


    /**
     * Stores each location's distance from the user as a string; with a null userLatLng every
     * distance becomes null, which sortByDistance treats as equal to everything.
     */
    protected void updateDistances(LatLng userLatLng) {
        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                BusinessLocation tempLocation = locations.get(i);
                LatLng locationLatLng = new LatLng(tempLocation.getLatitude(), tempLocation.getLongitude());
                String distanceVal = (userLatLng != null) ? String.valueOf(Util.distanceBetweenTwoPoints(userLatLng, locationLatLng)) : null;
                locations.get(i).setDistance(distanceVal);
            }
        }
    }


    /**
     * The choice is written to the "current_user" preferences under the name, validation-type and
     * id resource keys, and commit writes it synchronously before the activity finishes with
     * RESULT_OK and no result data.
     */
    protected void selectLocation(BusinessLocation selectedLocation) {
        Integer locationId = selectedLocation.getLocationId();
        String locationName = selectedLocation.getName();
        String validationType = selectedLocation.getValidationType();
        SharedPreferences.Editor loginPrefsEditor = getSharedPreferences("current_user", 0).edit();
        loginPrefsEditor.putString(getString(R.string.selectd_location), locationName);
        loginPrefsEditor.putString(getString(R.string.validation_type), validationType);
        loginPrefsEditor.putInt(getString(R.string.location_id), locationId);
        loginPrefsEditor.commit();
        Intent locationIntent = new Intent();
        locationIntent.putExtra(getString(R.string.selectd_location), selectedLocation);
        Util.hideKeypad(StoreListActivity.this, mSearchEditBox);
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Creating the manager is what starts updates; each fix comes back through
     * handleLocationUpdate, and its presence also makes refreshLocation and the lifecycle methods
     * use it.
     */
    protected void startLocationUpdates() {
        locationManager = new LocationManager(StoreListActivity.this, new LocationManager.LocationChangeCallBack() {
            @Override
            public void onLocationChange(Location location) {
                handleLocationUpdate(location);
            }
        });
    }

    /**
     * Must run after setContentView, because findViews looks up the list and search box, and
     * loadLocations must fill locations before any list is built.
     */
    protected void initialize() {
        findViews();
        application = (GalberiaApplication) getApplicationContext();
        mDialog = new Dialogs(this);
        loadLocations();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adaptorView, View view, int index, long arg3) {
                // The item comes from the adapter rather than from locations, so a click picks the
                // right row even while the list is filtered.
                selectLocation((BusinessLocation) adaptorView.getAdapter().getItem(index));
            }
        });
    }

    /**
     * When the intent extra is true, only locations whose validation type equals Constants.IMAGE,
     * ignoring case, are kept; otherwise all card locations are copied.
     */
    protected void loadLocations() {
        cardLocations = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", false)) {
            locations = new ArrayList<BusinessLocation>();
            for (int i = 0; i < cardLocations.size(); i++) {
                if (cardLocations.get(i).getValidationType().equalsIgnoreCase(Constants.IMAGE))
                    locations.add(cardLocations.get(i));
            }
        } else {
            locations = new ArrayList<BusinessLocation>(cardLocations);
        }
    }

    protected void findViews() {
        listView = (ListView) findViewById(R.id.listViewNearByStores);
        mSearchEditBox = (EditText) findViewById(R.id.editTextSearchText);
    }

    /**
     * Does nothing until a user position exists. Pairs where either distance is null or empty
     * compare as equal, and because Collections.sort is stable those rows keep their current
     * order.
     */
    protected void sortByDistance() {
        if (userLatLng != null) {
            Collections.sort(locations, new Comparator<BusinessLocation>() {
                public int compare(BusinessLocation busCurrLoc, BusinessLocation busNewLoc) {
                    int comapreVal = 0;
                    if (!TextUtils.isEmpty(busCurrLoc.getDistance()) && !TextUtils.isEmpty(busNewLoc.getDistance())) {
                        // Distances are parsed from strings, so "2.5" sorts before "10.0"
                        // numerically rather than by text.
                        comapreVal = Double.valueOf(Double.parseDouble(busCurrLoc.getDistance())).compareTo(Double.parseDouble(busNewLoc.getDistance()));
                    }
                    return comapreVal;
                }
            });
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    /**
     * Takes the latest fix from the application only when a LocationManager exists. Without one it
     * still sorts (a no-op with no position) and rebuilds the list, which then shows every
     * location by name. A zero-latitude fix returns early and skips both steps.
     */
    protected void refreshLocation() {
        if (locationManager != null) {
            Location lastLocationFromApp = GalberiaApplication.getAppliation().getLocation();
            if (lastLocationFromApp != null) {
                lastLocation = lastLocationFromApp;
                // Invalid location
                if (lastLocation.getLatitude() == 0) {
                    return;
                }
                userLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                updateDistances(userLatLng);
                if (storeAdapter != null) {
                    storeAdapter.notifyDataSetChanged();
                }
            }
        }
        sortByDistance();
        populateList();
    }

    /**
     * Runs at most once per activity; the progress dialog is shown and dismissed around a call
     * that returns the ids directly.
     */
    protected void loadCheckinLocations() {
        if (checkinLocationIds == null) {
            showProgressDialog("", getString(R.string.fetching_details), false);
            checkinLocationIds = GalberiaApplication.getAppliation().getCheckinLocations();
            dismissProgressDialog();
        }
    }

    protected void showList() {
        findViewById(R.id.nearbyListLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes distances and order in place and reattaches the existing adapter; it does not
     * rebuild displayedLocations.
     */
    protected void refreshList() {
        updateDistances(userLatLng);
        sortByDistance();
        if (storeAdapter != null) {
            listView.setAdapter(storeAdapter);
        }
    }

    /**
     * Example: with check-in ids [a, b, c, d], the ids d, c and b are tried in that order; if all
     * three match, fav is 3 and only two more locations are added, making five rows before "more".
     */
    protected void populateList() {
        loadCheckinLocations();
        findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
        displayedLocations = new ArrayList<BusinessLocation>();
        ArrayList<String> addedLocationIds = new ArrayList<String>();

        int fav = 0;
        if (checkinLocationIds != null) {
            final int l = checkinLocationIds.size();
            // Walks checkinLocationIds from its last entry backwards, stopping after three
            // favourites.
            for (int j = 0; j < l && fav < 3; j++) {
                for (int i = 0; i < locations.size(); i++) {
                    try {
                        int locInd = l - j - 1;
                        final String locationId = checkinLocationIds.get(locInd);
                        // Integer.parseInt throws on a non-numeric id; the catch below skips that
                        // pair. addedLocationIds keeps a location from being listed twice.
                        if (locations.get(i).getLocationId() == Integer.parseInt(locationId) && !addedLocationIds.contains(locationId)) {
                            locations.get(i).setFav(true);
                            displayedLocations.add(locations.get(i));
                            addedLocationIds.add(locationId);
                            fav++;
                            // This break only shortens the scan; without an adapter the scan goes
                            // on, but the id check above already blocks a second match for the
                            // same id.
                            if (this.storeAdapter != null)
                                break;
                        }
                    } catch (Exception ex) {
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            ex.printStackTrace();
                        }
                        continue;
                    }
                }
            }
        }

        int stores = 0;
        // Adds the next locations in the current order of locations (by distance once a position
        // exists) until favourites plus these reach five.
        for (int i = 0; i < locations.size() && stores < (5 - fav); i++) {
            if (!addedLocationIds.contains(String.valueOf(locations.get(i).getLocationId()))) {
                displayedLocations.add(locations.get(i));
                addedLocationIds.add(Integer.toString(locations.get(i).getLocationId()));
                stores++;
            }
        }

        // The short list with a "more" button is used only while a position is known and the user
        // has not asked for all; otherwise every remaining location is appended in name order.
        if (!showAllLocations && moreAvailable && userLatLng != null) {
            showMoreButton();
        } else {
            hideMoreButton();
            // Sorting locations in place means a later refreshLocation must sort by distance again
            // before the nearest-first rows are right.
            sortByStoresListNames(locations);
            for (int i = 0; i < locations.size(); i++) {
                if (!addedLocationIds.contains(String.valueOf(locations.get(i).getLocationId()))) {
                    displayedLocations.add(locations.get(i));
                }
            }
        }

        // With no rows the previous adapter and list visibility stay as they were.
        if (displayedLocations.size() > 0) {
            storeAdapter = new AdaptorStoreSelection(locations, displayedLocations, this);
            storeAdapter.setPublishFilterResults(this);
            listView.setAdapter(storeAdapter);
            showList();
        }
    }

    protected void showMoreButton() {
        findViewById(R.id.moreBtn).setVisibility(View.VISIBLE);
    }

    protected void hideMoreButton() {
        findViewById(R.id.moreBtn).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so when permission is already granted the LocationManager
        // exists before the views do.
        checkLocationPermission();
        setContentView(R.layout.activity_store_selector);
        initialize();

        clearText = (Button) findViewById(R.id.view_button_clear_search_text);
        mSearchEditBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Filtering is skipped until populateList has created an adapter; results come
                // back through onPublishResults.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storeAdapter != null) {
                            storeAdapter.getFilter().filter(charSequence.toString());
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String charSequence = editable.toString();
                clearText.setVisibility(View.VISIBLE);
                if (charSequence.length() == 0) {
                    findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
                    if (moreAvailable && userLatLng != null && !showAllLocations) {
                        showMoreButton();
                    } else {
                        hideMoreButton();
                    }
                    clearText.setVisibility(View.GONE);
                } else {
                    hideMoreButton();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and still passes the event on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onMapTabsClick(View view) {
        if (view.getId() == R.id.view_button_clear_search_text) {
            // Emptying the box triggers the watcher, which refilters with empty text before
            // refreshList reorders the rows.
            mSearchEditBox.setText("");
            refreshList();
            clearText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A never-ask-again denial is remembered so checkLocationPermission stops requesting;
        // otherwise the user is told why location is needed.
        if (GalberiaPermissions.checkDeniedPermissionsNeverAskAgain(StoreListActivity.this, perms)) {
            DeviceResourceHandler.getInstance(this).addToSharedPref(Constants.LOCATION_PERMISSION_DENIED, true);
        } else {
            showDenialLocationPermission();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startLocationUpdates();
    }

    @Override
    public void onPublishResults(ArrayList<BusinessLocation> returnedLocations) {
        hideMoreButton();
        if (returnedLocations.size() == 0) findViewById(R.id.tv_empty_List).setVisibility(View.VISIBLE);
        else findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 122, the location request, is forwarded to GalberiaPermissions, which
        // calls back onPermissionsGranted or onPermissionsDenied.
        if (requestCode == 122) {
            GalberiaPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With GPS on, the first fix will build the list through handleLocationUpdate; otherwise
        // the list is built now from whatever location the application holds.
        if (locationManager == null || !locationManager.isGpsEnabled()) {
            refreshLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_StoreList), null);
        if (locationManager != null) {
            locationManager.startPeriodicUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.stopPeriodicUpdates();
        }
    }

    /**
     * Sets showAllLocations before rebuilding, so populateList takes its branch that appends every
     * remaining location by name.
     */
    public void showMoreLocations(View v) {
        showAllLocations = true;
        hideMoreButton();
        populateList();
    }

    public void sortByStoresListNames(ArrayList<BusinessLocation> list){
        Collections.sort(list, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation s1, BusinessLocation s2) {
                // String.compareTo is case-sensitive, so names beginning with uppercase letters
                // sort before lowercase ones.
                return s1.getName().compareTo(s2.getName());
            }
        });
    }
}
