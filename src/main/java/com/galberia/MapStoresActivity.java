/*
 * Hosts a store locator screen with three tabs over a shared map fragment and a store list
 * fragment: the map tab shows the map, the list tab hides the map and puts the list in a second
 * container, and the search tab shows the map with a search bar and the soft keyboard. On creation
 * it builds the views, attaches the map and checks fine-location permission. If permission is
 * missing, it asks after a configured delay, unless a never-ask-again denial is stored. With
 * permission, a location manager passes each non-null fix to the map and then pauses its updates.
 * Search text drives list filtering, map searches and, when cleared, a map reset and re-sort.
 */
package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.fragment.GalberiaMapFragment;
import com.galberia.fragment.GalberiaMapStoreListFragment;
import com.galberia.models.BusinessLocation;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.LocationManager;
import com.galberia.utilities.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapStoresActivity extends BaseDrawerActivity implements GalberiaMapFragment.IGalberiaMapFragment,
		GalberiaPermissions.PermissionCallbacks {

	/**
	 * Tracks which tab is showing, so onMapTabsClick ignores taps on the tab that is already
	 * active.
	 */
	protected enum TabMap {
		LIST, MAP, SEARCH
	}

	protected TabMap currentTab = TabMap.MAP;
	protected View clearSearchButton;
	protected Button listTabButton, mapTabButton, searchTabButton;
	protected GalberiaMapFragment mapFragment;
	protected GalberiaMapStoreListFragment listFragment;
	protected RelativeLayout headerLayout, searchLayout;
	public EditText searchLocationEditText;
	/**
	 * Raised only by submitSearch and only when the enableLocationFiltering resource is true;
	 * every text change lowers it again.
	 */
	protected boolean searchPerformed;
	protected LocationManager locationManager;
	public boolean searchSuccessfullyPerformed;

	/**
	 * Blank text is ignored and other text is trimmed before reaching the map fragment, so "  cafe
	 * " is searched as "cafe".
	 */
	protected void submitSearch() {
		if (searchLocationEditText.getText().toString().trim().length() > 0) {
			if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
				searchPerformed = true;
			}
			mapFragment.performSearchAction(searchLocationEditText.getText().toString().trim());
		}
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	public GalberiaMapFragment getGalberiaMapFragmentInstance() {
		return this.mapFragment;
	}

	public GalberiaMapStoreListFragment getGalberiaMapStoreListFragmentInstance() {
		return this.listFragment;
	}

	public boolean isSearchPerformed() {
		return searchPerformed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before the permission check, because checkGpsEnabled may show a
		// dialog whose OK handler uses mapFragment, which initViews creates.
		initViews();
		checkLocationPermission();
	}

	@Override
	public void onLocationUpdate() {
		// refresh the store list
		if (null != listFragment) {
			listFragment.notifyListAdapter();
		}
	}

	/**
	 * Routes clicks from the tab bar and search controls by view id. A tab button switches only
	 * when its tab is not already current, so repeat taps do nothing. The info button opens the
	 * info screen and finishes this one. The clear button empties the field, which triggers the
	 * reset in afterTextChanged.
	 */
	public void onMapTabsClick(View v) {
		if (v.getId() == R.id.view_button_store_list && !currentTab.equals(TabMap.LIST)) {
			showStoreList();
		} else if (v.getId() == R.id.view_button_map && !currentTab.equals(TabMap.MAP)) {
			showMapTab();
		} else if (v.getId() == R.id.view_button_search && !currentTab.equals(TabMap.SEARCH)) {
			showSearchTab();
		} else if (v.getId() == R.id.view_button_info) {
			Intent intent = new Intent(getString(R.string.INTENT_INFO));
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.view_map_button_clear_search_text) {
			searchLocationEditText.setText("");
		} else if (v.getId() == R.id.view_map_button_search) {
			submitSearch();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A never-ask-again denial is stored so that later requests show the settings dialog
		// instead of the system prompt; any other denial shows the denial dialog right away.
		if (GalberiaPermissions.checkDeniedPermissionsNeverAskAgain(this, perms)) {
			DeviceResourceHandler.getInstance(this).addToSharedPref(Constants.LOCATION_PERMISSION_DENIED, true);
		} else {
			showDenialLocationPermission();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		checkGpsEnabled();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 122 is the request code used by both permission requests in this class; results with
		// other codes go only to the superclass.
		if (requestCode == 122) {
			GalberiaPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is built lazily and stays null until fine-location permission is held, so a
		// permission granted later takes effect here.
		if (null == locationManager) {
			initLocationManager();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_StoreLocator), null);
		// onStart runs before onResume, so on first launch the manager is still null here and this
		// call starts nothing.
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

	public void requestLocationPermission() {
		// After a stored never-ask-again denial the system prompt would not appear, so the
		// settings dialog is shown instead.
		if (!DeviceResourceHandler.getInstance(this).getBooleanFromSharedPref(Constants.LOCATION_PERMISSION_DENIED,
				false)) {
			requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			showNeverAskLocationPermissionSettingDialog();
		}
	}

	public void showKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the soft keyboard for the search field's window, and focus then moves
		// to the field so typing lands there.
		imm.toggleSoftInputFromWindow(searchLocationEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,
				0);
		searchLocationEditText.requestFocus();
	}

	protected void checkLocationPermission() {
		if (GalberiaPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			checkGpsEnabled();
		} else {
			// Request the permission after the configured delay.
			Handler handler = new Handler(Looper.getMainLooper());
			// The stored denial flag is checked again when the delayed task runs, so a denial
			// recorded during the wait suppresses the prompt; the delay is the
			// permission_dialog_delay integer, in milliseconds.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!DeviceResourceHandler.getInstance(MapStoresActivity.this).getBooleanFromSharedPref(
							Constants.LOCATION_PERMISSION_DENIED, false)) {
						requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
					}
				}
			}, getResources().getInteger(R.integer.permission_dialog_delay));
		}
	}

	protected void initLocationManager() {
		if (GalberiaPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Created only when permission is held, so every caller must null-check
			// locationManager; each fix goes to handleLocation.
			locationManager = new LocationManager(this, new LocationManager.LocationChangeCallBack() {

				@Override
				public void onLocationChange(Location location) {
					handleLocation(location);
				}
			});
		}
	}

	protected void checkGpsEnabled() {
		initLocationManager();
		if (null != locationManager) {
			// With GPS off the user sees a warning, and dismissing it zooms the map out to show
			// all locations.
			if (!locationManager.isGpsEnabled()) {
				showMessageDialog(null, this.getString(R.string.map_msg_gps_disables_warning));
			}
		}
	}

	protected void initFragments() {
		mapFragment = GalberiaMapFragment.newInstance();
		listFragment = GalberiaMapStoreListFragment.newInstance();
	}

	protected void initViews() {
		setContentView(R.layout.new_activity_map_screen, true);
		initFragments();
		// The map goes into the main container at startup; the list fragment is only placed, in a
		// second container, by showStoreList.
		getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, mapFragment).commit();
		searchLocationEditText = (EditText) findViewById(R.id.view_edittext_map_serach_location);
		headerLayout = (RelativeLayout) findViewById(R.id.view_map_header_layout);
		searchLayout = (RelativeLayout) findViewById(R.id.view_map_search_layout);
		listTabButton = (Button) findViewById(R.id.view_button_store_list);
		mapTabButton = (Button) findViewById(R.id.view_button_map);
		searchTabButton = (Button) findViewById(R.id.view_button_search);
		clearSearchButton = findViewById(R.id.view_map_button_clear_search_text);

		// set when a search is submitted, reset whenever the search text changes
		searchPerformed = false;

		searchLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action with non-empty text submits. Returning false leaves the
				// event unconsumed, so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (v.getText().toString().length() > 0) {
						submitSearch();
					}
				}
				return false;
			}
		});
		searchLocationEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Non-blank text shows the clear button and, when filtering is enabled, filters
				// the list with the untrimmed text. Any edit, even one that empties the field,
				// clears searchPerformed.
				if (s.toString().trim().length() > 0) {
					clearSearchButton.setVisibility(View.VISIBLE);
					if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
						if (listFragment != null) {
							listFragment.filter(s.toString());// for filtering store list on the basis search text
						}
					}

				}
				searchPerformed = false;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank field resets the map: searched locations and the search marker are
				// cleared. The view is rearranged around the user when GPS is on, otherwise zoomed
				// out to all locations. The locations are then re-sorted.
				if (s.toString().trim().length() == 0) {
					clearSearchButton.setVisibility(View.GONE);
					mapFragment.resetSearchedLocations();
					mapFragment.isMapAnimatedForUser = false;
					if (locationManager != null && locationManager.isGpsEnabled()) {
						mapFragment.arrangeMap();
					} else {
						mapFragment.moveToShowAllLocations(false);
					}
					mapFragment.clearSearchMarker();
					searchPerformed = false;
					sortLocationsIfNeeded(mapFragment.getBusinessLocation());
				}

			}
		});
	}

	protected void showStoreList() {
		// The map is hidden rather than removed, so it keeps its state while the list occupies the
		// second container.
		getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
		if (listFragment == null) {
			listFragment = GalberiaMapStoreListFragment.newInstance();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, listFragment).commit();
		showHeaderLayout();
		highlightTab(listTabButton, R.drawable.button_list_active);
		Util.hideKeypad(this, listTabButton);
		currentTab = TabMap.LIST;
	}

	protected void showMapTab() {
		// The list is removed, not hidden, so showStoreList places it again next time; the map is
		// then shown again.
		if (null != listFragment && !listFragment.isDetached()) {
			getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
		}
		getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
		showHeaderLayout();
		highlightTab(mapTabButton, R.drawable.button_map_active);
		Util.hideKeypad(this, mapTabButton);
		currentTab = TabMap.MAP;
	}

	protected void showSearchTab() {

		if (null != listFragment && !listFragment.isDetached()) {
			getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
		}

		getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
		showSearchLayout();
		highlightTab(searchTabButton, R.drawable.button_search_active);
		showKeypad();
		currentTab = TabMap.SEARCH;
	}

	protected void showHeaderLayout() {
		headerLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
	}

	protected void showSearchLayout() {
		headerLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}

	protected void handleLocation(Location location) {
		// Null fixes are ignored. A valid fix is stored application-wide and passed to the map,
		// then periodic updates stop, so only one fix is taken until onStart restarts them.
		if (location != null) {
			GalberiaApplication.getAppliation().setLocation(location);
			if (mapFragment != null) {
				mapFragment.gotLocation(location);
			}
			if (locationManager != null) {
				locationManager.stopPeriodicUpdates();
			}
		}
	}

	protected void highlightTab(Button activeButton, int buttonActiveStateResID) {
		// All three buttons are reset to inactive before the chosen one is set active, so only one
		// tab looks highlighted.
		listTabButton.setBackgroundResource(R.drawable.button_list_inactive);
		mapTabButton.setBackgroundResource(R.drawable.button_map_inactive);
		searchTabButton.setBackgroundResource(R.drawable.button_search_inactive);
		activeButton.setBackgroundResource(buttonActiveStateResID);
	}

	protected void showMessageDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		// The dialog cannot be cancelled, so OK is the only way out, and OK also moves the map to
		// show all locations.
		builder.setCancelable(false);
		builder.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				mapFragment.moveToShowAllLocations(false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void sortLocationsIfNeeded(List<BusinessLocation> locations) {
		// If distance not returned then sorting will be alphabetically
		if (locations != null && locations.size() >= 2) {
			if (locations.get(0).getDistance() != null && locations.get(1).getDistance() != null) {
				try {
					double distance1 = Double.parseDouble(locations.get(0).getDistance());
					double distance2 = Double.parseDouble(locations.get(1).getDistance());
					if (distance1 == 0 && distance2 == 0) {
						sortLocationsByName(locations);
					}
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
					sortLocationsByName(locations);
				}
			} else {
				sortLocationsByName(locations);
			}
		}
	}

	protected void sortLocationsByName(List<BusinessLocation> locations) {
		Collections.sort(locations, new Comparator<BusinessLocation>() {
			@Override
			public int compare(BusinessLocation loc1, BusinessLocation loc2) {
				// Uses case-sensitive String order, so "Zeta" sorts before "alpha" because
				// uppercase letters compare lower.
				return loc1.getName().compareTo(loc2.getName());
			}
		});
	}
}
