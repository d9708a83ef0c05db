/*
 * Shows one store's details beside a Google Map, using the BusinessLocation that arrives as a
 * serialized intent extra. onCreate starts a single location fix if fine-location permission is
 * granted, then wires the views, requests the map asynchronously and fills the name, address,
 * distance, phone, opening hours and tag-driven sections from the store. onMapReady later places
 * the store pin, centres the camera on it and adds a user pin from the location kept on the
 * application object. Button handlers open the dialer, Google Maps directions or a ride deep link
 * built from the store and the user's position. Progress dialogs use either the spinner utility or
 * a native ProgressDialog, chosen by the inherited showSpinkitDialog flag.
 */
package com.galberia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.utilities.CustomSpinKitDialogUtility;
import com.galberia.utilities.LocationManager;

import java.util.List;

public class MapStoreDetailActivity extends ConfigCheckActivity implements OnMapReadyCallback {

    /**
     * Set once from the intent extra and read everywhere without a null check, so the launching
     * screen must supply it.
     */
    protected BusinessLocation storeLocation;
    /**
     * Null until onMapReady runs; only onMapReady and addStoreMarker use it, and addStoreMarker is
     * called from onMapReady only.
     */
    protected GoogleMap map;
    /**
     * Filled either by the first fix from the location tracker or, in onMapReady, from the
     * application's stored location; when null, the ride link leaves out the pickup point.
     */
    protected Location userLocation;
    /**
     * Created only when fine-location permission is already granted, so it stays null otherwise.
     */
    protected LocationManager locationManager;
    protected View storeSeparatorView;
    /**
     * Optional brand badges; findViewById returns null when the layout lacks them, which is why
     * updateBrandVisibility checks each one.
     */
    protected View brand1View, brand2View;

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    private void initializeUiComponents() {
        // The cast assumes the layout holds a SupportMapFragment with this id; getMapAsync calls
        // onMapReady once the map is usable.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_google_map_store_view);
        mapFragment.getMapAsync(this);
        storeSeparatorView = findViewById(R.id.view_map_store_sep_1);
        brand1View = findViewById(R.id.view_map_detail_business_brand1);
        brand2View = findViewById(R.id.view_map_detail_business_brand2);
    }

    @Override
    public void onBackPressed() {
        // The loading dialog is shown after the back navigation has begun; onDestroy dismisses it
        // so it does not outlive the activity.
        super.onBackPressed();
        showProgressDialog("", getResources().getString(R.string.loading_wait_message), false);
    }

    /**
     * A true flag gives the stock map marker and false gives the custom current-location pin;
     * onMapReady passes the doShowDefaultMapPin boolean resource.
     */
    protected MarkerOptions buildMarkerOptions(boolean showDefault, LatLng position) {
        if (showDefault) {
            return new MarkerOptions().position(position);
        } else {
            return new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_current_location));
        }
    }

    protected void startLocationIfPermitted() {
        // Nothing is requested here: without the permission no tracker is created and the screen
        // relies on whatever location the application already holds.
        if (GalberiaPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationTracking();
        }
    }

    protected void addTimingView(LinearLayout timingContainer, BusinessLocation.StoreTiming storeTiming) {
        // Entries with a null or empty start time add no row at all, so closed or blank days are
        // skipped.
        if (storeTiming.getStartTime() != null && storeTiming.getStartTime().length() > 0) {
            View timingView = View.inflate(this, R.layout.view_business_timing, null);
            TextView timing_time = (TextView) timingView.findViewById(R.id.view_text_store_clock_timing);
            TextView timing_day = (TextView) timingView.findViewById(R.id.view_text_store_day_timing);
            // When the trimmed end time is a single character, its first hyphen is removed, so an
            // end time of "-" becomes an empty string and the row shows only the start time.
            String endTime =
                storeTiming.getEndTime().trim().length() == 1 ? storeTiming.getEndTime().replaceFirst("-", "") : storeTiming.getEndTime();
            timing_time.setText(storeTiming.getStartTime() + endTime);
            timing_day.setText(storeTiming.getDay());
            timingContainer.addView(timingView);
        }
    }

    protected void openUberApp(BusinessLocation store) {
        // The same tag and client-id checks as setupUberButton, repeated so a direct call is a
        // no-op when the button would have been hidden.
        if (TextUtils.isEmpty(store.getStoreTags()) ||
            !store.getStoreTags().toLowerCase().trim().contains("uber")) {
            return;
        }

        String uberClientId = GalberiaApplication.getAppliation().getCurrentCard().getUberClientId();
        if (uberClientId == null || uberClientId.length() <= 0) {
            return;
        }

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which sends
            // control to the store fallback below.
            getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            // Uber app is installed
            String url;
            // With a known user position the pickup coordinates are added; otherwise only the
            // drop-off is sent. The nickname is the name, address, city, state and postal code
            // joined as they are.
            if (userLocation != null) {
                url = "uber://?action=setPickup&client_id=" +
                    uberClientId +
                    "&pickup[latitude]=" +
                    userLocation.getLatitude() +
                    "&pickup[longitude]=" +
                    userLocation.getLongitude() +
                    "&dropoff[latitude]=" +
                    store.getLatitude() +
                    "&dropoff[longitude]=" +
                    store.getLongitude() +
                    "&dropoff[nickname]=" +
                    store.getName() +
                    " " +
                    store.getAddress() +
                    ", " +
                    store.getCityName() +
                    ", " +
                    store.getState() +
                    ", " +
                    store.getPostalCode();
            } else {
                url = "uber://?action=setPickup&client_id=" +
                    uberClientId +
                    "&dropoff[latitude]=" +
                    store.getLatitude() +
                    "&dropoff[longitude]=" +
                    store.getLongitude() +
                    "&dropoff[nickname]=" +
                    store.getName() +
                    " " +
                    store.getAddress() +
                    ", " +
                    store.getCityName() +
                    ", " +
                    store.getState() +
                    ", " +
                    store.getPostalCode();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            // The market: URI needs a store app to handle it; if none does,
            // ActivityNotFoundException falls back to the web listing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab")));
            }
        }
    }

    protected void loadStoreFromIntent() {
        initializeUiComponents();
        // Must run after initializeUiComponents has requested the map and before
        // populateStoreDetails, which reads every detail from this object.
        storeLocation = (BusinessLocation) getIntent().getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION");
        populateStoreDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_store_details);
        // Runs before the views are filled; any fix arrives later through the callback and is not
        // used by populateStoreDetails.
        startLocationIfPermitted();
        loadStoreFromIntent();
    }

    protected void startLocationTracking() {
        locationManager = new LocationManager(this, new LocationManager.LocationChangeCallBack() {
            @Override
            public void onLocationChange(Location location) {
                // The first non-null fix is stored both here and on the application, then periodic
                // updates stop, so only one fix is taken per screen.
                if (location != null) {
                    userLocation = location;
                    GalberiaApplication.getAppliation().setLocation(location);
                    locationManager.stopPeriodicUpdates();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the dialog shown in onBackPressed.
        dismissProgressDialog();
    }

    public void callBranch(View v) {
        // The id check means only the call button's clicks start the dialer; ACTION_DIAL fills in
        // the number without placing the call.
        if (v.getId() == R.id.view_button_map_detail_call) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + storeLocation.getPhoneNumber()));
                startActivity(intent);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The store pin is added before the camera moves; zoom level 10 is centred on the store's
        // coordinates.
        addStoreMarker();
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude()),
            10);
        map.animateCamera(cu);
        // Replaces userLocation with the application's stored location, which the tracker callback
        // also updates, so it can be null when no fix has been recorded yet.
        userLocation = GalberiaApplication.getAppliation().getLocation();
        if (userLocation != null) {
            Marker userMarker = map.addMarker(buildMarkerOptions(getResources().getBoolean(R.bool.doShowDefaultMapPin),
                new LatLng(userLocation.getLatitude(), userLocation.getLongitude())));
            userMarker.setTitle(getString(R.string.str_UserOnMap));
        }
    }

    protected void addStoreMarker() {
        Marker storeMarker = map.addMarker(new MarkerOptions().position(new LatLng(storeLocation.getLatitude(),
            storeLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)));
        storeMarker.setTitle(storeLocation.getName());
    }

    @Override
    protected void showProgressDialog(String title, String message, boolean isCancelable) {
        // showSpinkitDialog and mProgressDialog are inherited; the same flag picks both the show
        // and the dismiss path.
        if (showSpinkitDialog) {
            showSpinkitProgressDialog(title, message, isCancelable);
        } else {
            showNativeProgressDialog(title, message, isCancelable);
        }
    }

    @Override
    protected void dismissProgressDialog() {
        // Dismissal errors, such as a dialog whose window is already gone, are caught so teardown
        // cannot crash.
        try {
            if (showSpinkitDialog) {
                CustomSpinKitDialogUtility.hideSpinKitDialog();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    protected void populateStoreDetails() {
        ((TextView) findViewById(R.id.view_map_text_store_name)).setText(storeLocation.getName());
        TextView textView = (TextView) findViewById(R.id.view_map_detail_store_name);
        textView.setText(storeLocation.getName());
        textView = (TextView) findViewById(R.id.view_map_detail_store_address);
        textView.setText(storeLocation.getAddress() + ", " + storeLocation.getCityName() + ", " + storeLocation.getState() + ", " +
            storeLocation.getPostalCode() + " ");
        TextView distance = (TextView) findViewById(R.id.view_map_detail_store_distance);
        // getDistance is used as text, so "2.4" becomes "2.4 " plus the unit string; a null
        // distance shows "0 " plus the unit.
        distance.setText((getDistance() != null ? getDistance() + " " : "0 ") +
            getResources().getString(R.string.str_distance_unit) + " ");
        updatePhoneSection();
        // hasStoreHours returns true when there are no hours, so this branch lists the timings and
        // the else branch shows the no-hours row.
        if (!hasStoreHours()) {
            populateTimings();
        } else {
            showNoHoursTiming();
        }

        // Wi-Fi and ride-button setup are each wrapped so a failure in one still lets the rest of
        // the screen fill in; brand visibility between them is not wrapped.
        try{ updateWifiVisibility(); }catch (Exception ex){ if (!GalberiaApplication.getAppliation().isRelease()) {
            ex.printStackTrace();
        }}
        updateBrandVisibility();

        try { setupUberButton(); }catch (Exception ex){ if (!GalberiaApplication.getAppliation().isRelease()) {
            ex.printStackTrace();
        }}

    }

    protected void setupUberButton() {
        // The tag match ignores case and surrounding spaces; the button is shown only when the
        // tags contain "uber" and the current card has a non-empty client id.
        if (TextUtils.isEmpty(storeLocation.getStoreTags()) ||
            !storeLocation.getStoreTags().toLowerCase().trim().contains("uber")) {
            findViewById(R.id.view_map_detail_book_uber).setVisibility(View.GONE);
            return;
        }

        String uberClientId = GalberiaApplication.getAppliation().getCurrentCard().getUberClientId();
        if (uberClientId == null || uberClientId.length() <= 0) {
            findViewById(R.id.view_map_detail_book_uber).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.view_map_detail_book_uber).setVisibility(View.VISIBLE);
        // Each click opens the ride app (or its store listing) and then logs the ride analytics
        // event, whether or not the app opened.
        findViewById(R.id.view_map_detail_book_uber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUberApp(storeLocation);
                Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_event_uber), null);
            }
        });
    }


    protected void updateBrandVisibility() {
        if (null != brand1View) {
            // The tags are lowercased before matching, so any casing of each brand tag shows its
            // badge; null tags hide both badges.
            boolean doShow = (null != storeLocation.getStoreTags()) &&
                storeLocation.getStoreTags().toLowerCase().contains("cinnabon");
            brand1View.setVisibility(doShow ? View.VISIBLE : View.GONE);
        }

        if (null != brand2View) {
            boolean doShow = (null != storeLocation.getStoreTags()) &&
                storeLocation.getStoreTags().toLowerCase().contains("coca cola");
            brand2View.setVisibility(doShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateWifiVisibility() {
        ((LinearLayout)findViewById(R.id.storeListWifi)).setVisibility(((storeLocation.getStoreTags() != null) &&
            (storeLocation.getStoreTags()).contains("Wifi"))?View.VISIBLE:View.INVISIBLE);
    }

    protected void populateTimings() {
        LinearLayout timingContainer = (LinearLayout) findViewById(R.id.storeclocktiming_container);
        // Clearing first lets this run again without duplicating rows.
        if (timingContainer.getChildCount() > 0) {
            timingContainer.removeAllViews();
        }
        // Reached only when hasStoreHours returned false, which guarantees getLocationExtra is
        // non-null and at least one entry has a start time.
        for (BusinessLocation.StoreTiming storeTiming : storeLocation.getLocationExtra().getArrStoreTiming()) {
            addTimingView(timingContainer, storeTiming);
        }
    }

    protected void showNoHoursTiming() {
        LinearLayout timingContainer = (LinearLayout) findViewById(R.id.storeclocktiming_container);
        View timingView = View.inflate(this, R.layout.view_business_timing, null);
        if (timingContainer.getChildCount() > 0) {
            timingContainer.removeAllViews();
        }
        TextView timing_time = (TextView) timingView.findViewById(R.id.view_text_store_clock_timing);
        // Only the time field is set; the day field keeps its layout default.
        timing_time.setText(R.string.str_no_hours_of_operation);
        timingContainer.addView(timingView);
    }

    // Returns true when no timing entry has a start time, i.e. there are no hours to show.
    protected boolean hasStoreHours() {
        boolean noStoreHours = true;
        // A null extra or an empty timing list leaves the result true, the same as a list whose
        // entries all lack start times.
        if (storeLocation.getLocationExtra() != null && storeLocation.getLocationExtra().getArrStoreTiming().size() > 0) {
            List<BusinessLocation.StoreTiming> storeTimings = storeLocation.getLocationExtra().getArrStoreTiming();
            for (BusinessLocation.StoreTiming storeTiming : storeLocation.getLocationExtra().getArrStoreTiming()) {
                if (!TextUtils.isEmpty(storeTiming.getStartTime())) {
                    noStoreHours = false;
                    break;
                }
            }
        }
        return noStoreHours;
    }

    protected void hidePhoneSection() {
    }

    protected void showPhoneSection() {
        TextView textView = (TextView) findViewById(R.id.view_map_detail_store_phone);
        textView.setText(storeLocation.getPhoneNumber());
        final int viewVisible = View.VISIBLE;
        findViewById(R.id.view_map_detail_store_phone).setVisibility(viewVisible);
        findViewById(R.id.view_button_map_detail_call).setVisibility(viewVisible);
        findViewById(R.id.view_map_detail_store_phone_string).setVisibility(viewVisible);
    }

    protected String getDistance() {
        return storeLocation.getDistance();
    }

    protected void updatePhoneSection() {
        // A phone number counts as present only when it is non-null and non-empty.
        if (hasPhoneNumber()) {
            showPhoneSection();
        } else {
            hidePhoneSection();
        }
    }

    protected boolean hasPhoneNumber() {
        return storeLocation.getPhoneNumber() != null && storeLocation.getPhoneNumber().length() > 0;
    }

    public void showRoute(View view) {
        try {
            String dest = "http://maps.google.com/maps?daddr=" + storeLocation.getLatitude() + "," + storeLocation.getLongitude();
            String mode;
            // The mode is chosen from the store's distance: "2.5" is at most 3 and gives &mode=w
            // (walking), "7" gives &mode=d (driving), and an empty distance defaults to driving.
            if (!TextUtils.isEmpty(storeLocation.getDistance())) {
                // A non-numeric distance throws NumberFormatException, which the outer catch
                // swallows, so no directions open.
                double dist = Double.parseDouble(storeLocation.getDistance());
                if (dist <= 3) {
                    // direct for walking
                    mode = "&mode=w";
                } else {
                    // direct for driving
                    mode = "&mode=d";
                }
            } else {
                mode = "&mode=d";

            }
            String url = dest + mode;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            // Limits the intent to the Google Maps app; if it is not installed, startActivity
            // throws, the catch swallows it and the analytics event below is not sent.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
            Bundle b = new Bundle();
            // The bundle uses the directions event string as key and the directions action string
            // as value, sent under the store-locator screen event name.
            b.putString(getString(R.string.ga_event_GetDirections), getString(R.string.ga_action_GetDirections));
            Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_StoreLocator), b);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showNativeProgressDialog(String title, String message, boolean isCancilable) {
        // Any existing dialog is closed first, so at most one progress dialog is open at a time.
        dismissProgressDialog();
        try {
            // The true argument makes the dialog indeterminate; window errors while showing are
            // caught and printed only in non-release builds.
            mProgressDialog = ProgressDialog.show(this, title, message, true, isCancilable);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showSpinkitProgressDialog(String title, String message, boolean isCancilable) {
        // Closes any open dialog before the spinner is shown, matching the native path.
        dismissProgressDialog();
        CustomSpinKitDialogUtility.showSpinKitDialog(this, isCancilable, true);
    }
}
