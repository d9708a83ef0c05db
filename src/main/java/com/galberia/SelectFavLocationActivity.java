/*
 * Lets the user mark favourite business locations of the current card and saves them to the
 * server. onCreate first checks location permission; when the permission is held, this creates the
 * location manager. setupViews then loads the card's locations and collects the ids already marked
 * as selected. Each onResume rebuilds the list adapter and sorts the list: by distance when there
 * is a location fix and GPS is on, or by name when there is no location manager. Clicking an item
 * toggles its selected flag and its id in selectedLocationIds, up to a configured maximum. The
 * Done button sends the ids with UpdateUserRequest and finishes the activity on success. The
 * search box filters through the adapter's filter.
 */
package com.galberia;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.galberia.adaptor.AdaptorStoreSelection;
import com.galberia.adaptor.AdaptorStoreSelectionWithCheck;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Alert;
import com.galberia.utilities.LocationManager;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Class description:  This Activity class is used to show select favorite locations from given list.
 *                      
 */

public class SelectFavLocationActivity extends BaseDrawerActivity implements AdaptorStoreSelection.PublishFilterResults, GalberiaPermissions.PermissionCallbacks
{
	protected ListView favLocationList;
	protected EditText searchText;
	protected LocationManager locationManager;
	/**
	 * Holds the list object taken from the current card, so sorting and selection flags here
	 * change the card's own list.
	 */
	protected ArrayList<BusinessLocation> storeLocations = null;
	protected AdaptorStoreSelectionWithCheck storeAdapter;

	protected Location currentLocation = null;
	protected LatLng currentLatLng;

	protected ArrayList<BusinessLocation> displayedLocations;
	/**
	 * Holds the ids that will be sent to the server. It must stay in step with the selected flags
	 * on the location objects.
	 */
	protected ArrayList<Integer> selectedLocationIds;
	protected Card currentCard;

	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setupViews, so locationManager already exists when permission was
		// granted. That decides which sort refreshStoreList uses in onResume.
		checkLocationPermission();
		setupViews();
	}
	
	protected void setupViews(){
		 currentCard = GalberiaApplication.getAppliation().getCurrentCard();
		 setContentView(R.layout.activity_select_fav_location, true);
		 initViews();
		
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence text, int start, int before, int count) {
				runOnUiThread(new Runnable() {
		            @Override 
		            public void run() {
		            	// The text can change before onResume has built the adapter. Filtering is
		            	// skipped in that case.
		            	if (storeAdapter == null) return;
						storeAdapter.getFilter().filter(text.toString());
		            }
		        });
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		 
		 loadBusinessLocations();
		 displayedLocations =  new ArrayList<BusinessLocation>();
		 selectedLocationIds = new ArrayList<Integer>();
		 
		 User.updateSelectedLocations();
		 // Fills the id list from the locations already flagged as selected on the card, so
		 // existing favourites start counted toward the limit.
		 loadSelectedLocationIds();
		 
		 favLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					boolean isChecked = false;
					// The clicked item comes from the adapter's filtered and sorted list and is
					// flagged directly; it is the same object as in storeLocations and the card's list.
					BusinessLocation location = (BusinessLocation) parent.getAdapter().getItem(position);
					// A selected item is removed from the id list by its first matching id, then
					// unflagged.
					if(location.isSelected()){
						
						for(int i=0;i<selectedLocationIds.size();i++){
							if(selectedLocationIds.get(i) ==location.getLocationId()){
								selectedLocationIds.remove(i);
								break;
							}
						}
						location.setSelected(isChecked);

					}else if(selectedLocationIds.size() < getResources().getInteger(R.integer.MAX_FAV_LOCATIONS)){
							
						selectedLocationIds.add(location.getLocationId());
						location.setSelected(true);
					}
					
					storeAdapter.notifyDataSetChanged();
					
				}
			});
		 
		 Button favButton = (Button)findViewById(R.id.btn_fav_loc_done);
		 favButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Puts the card back into the application, together with the selection flags
				// changed on its locations.
				GalberiaApplication.getAppliation().setCurrentCard(currentCard);
				// At least one favourite is required, otherwise only a toast is shown. When
				// offline, an alert is shown and nothing is sent.
				if(selectedLocationIds!= null && selectedLocationIds.size() > 0){
					if (Util.hasInternetAccess(SelectFavLocationActivity.this)){
					updateFavLocations();
					}
					else{
						Alert.showAlertView(SelectFavLocationActivity.this);
					}
				}else{
					Toast.makeText(SelectFavLocationActivity.this, getString(R.string.str_no_location), Toast.LENGTH_SHORT).show();
					
				}
			}
		});
	}

	/**
	 * This method is responsible for updating the favorite locations on server .
	 *
	 */

	protected void updateFavLocations(){
		showProgressDialog("", getString(R.string.updating_profile),false);
		Response.Listener<User> responseListener = new Response.Listener<User>(){
			@Override
			public void onResponse(User user){
				dismissProgressDialog();
				User.updateSelectedLocations();
				Toast.makeText(getApplicationContext(), "Locations updated successfully!", Toast.LENGTH_SHORT).show();
				// The subclass hook runs before finish, while the activity is still alive.
				onFavLocationsSaved();
				SelectFavLocationActivity.this.finish();
			}
		};

		Response.ErrorListener responseErrorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error){
				dismissProgressDialog();
				String messageTxt = null;
				try{
					// The raw response body is used as the message when there is one. With no
					// networkResponse the access throws, and the catch leaves messageTxt null.
					messageTxt = new String(error.networkResponse.data, "utf-8");
				}catch(Exception ex){
					if (!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
				}

				if (messageTxt == null)
					messageTxt = VolleyErrorHelper.getMessage(error, SelectFavLocationActivity.this);
				Toast.makeText(getApplicationContext(), messageTxt, Toast.LENGTH_SHORT).show();
			}
		};

		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The current notification preference is sent unchanged with the favourites.
		boolean menuNotification = GalberiaApplication.getAppliation().getCurrentUser().isWantsMenuNotifications();
		UpdateUserRequest.putParamInMap("wants_menu_notifications", Boolean.toString(menuNotification), paramMap);
		String favLocationJSONObject = UpdateUserRequest.getFavLocationsArray(selectedLocationIds);
		UpdateUserRequest.putParamInMap("favourite_locations", favLocationJSONObject, paramMap);

		UpdateUserRequest<User> updateUserRequest = new UpdateUserRequest<User>(this, paramMap, responseListener, responseErrorListener, String.valueOf(System.currentTimeMillis()), null);
		MyVolley.getRequestQueue().add(updateUserRequest);

	}

	@Override
	protected void onDestroy() {
		Alert.clearAlertView(this);		
		super.onDestroy();
	}

	/**
	 * Called when the requested permissions are granted
	 *
	 * @param requestCode The request code of the permission request
	 * @param perms 		The requested permission list.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		startLocationUpdates();
	}

	/**
	 * Called when the requested permissions are denied
	 *
	 * @param requestCode The request code of the permission request
	 * @param perms 		The requested permission list.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// After a permanent denial, a stored flag stops checkLocationPermission from asking again.
		// Otherwise the user sees an explanation.
		if(GalberiaPermissions.checkDeniedPermissionsNeverAskAgain(this, perms)) {
			DeviceResourceHandler.getInstance(this).addToSharedPref(Constants.LOCATION_PERMISSION_DENIED, true);
		} else {
			showDenialLocationPermission();
		}
	}

	/**
	 *   Method will be called when list of store locations is shown after filtering
	 * @param newLocations list of new locations.
	 */
	@Override
	public void onPublishResults(ArrayList<BusinessLocation> newLocations) {
	}

	/**
	 * Passes the location permission result on to GalberiaPermissions.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 122 is the request code that checkLocationPermission uses.
		if(requestCode == 122) {
			GalberiaPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshStoreList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// locationManager exists only after permission was granted. Without it, no periodic
		// updates start or stop.
		if (locationManager != null)
			locationManager.startPeriodicUpdates();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationManager != null)
			locationManager.stopPeriodicUpdates();
	}

	protected void loadBusinessLocations()
	{
		storeLocations = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
	}

	/**
	 * Refreshes store list
	 */

	protected void refreshStoreList() {
		// With a manager but no usable fix, or with GPS off, the list keeps its current order.
		// Name sorting is used only when there is no manager.
		if(locationManager != null){
			Location loc = GalberiaApplication.getAppliation().getLocation();
			if (loc != null) {
				currentLocation = loc;
				// careful GalberiaApplication might return 0.0 as default values
				if(currentLocation.getLatitude() != 0.0) {

					currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

					if( locationManager.isGpsEnabled() ) {
						updateDistances(currentLatLng);
						sortByDistance(storeLocations);

					}
				}
			}
		}else {

			sortByStoresListNames(storeLocations);
		}

		// create the adapter
		storeAdapter = getAdapterStoreLocationSelection();
		// A new adapter is built on every resume, which resets any search filter.
		storeAdapter.setPublishFilterResults(this);
		favLocationList.setAdapter(storeAdapter);

	}

	protected void onLocationUpdate(Location loc)
	{
		if(loc != null) {
			// The location is stored in the application so the next refreshStoreList can use it.
			// Distances are updated here, but the list is not re-sorted.
			GalberiaApplication.getAppliation().setLocation(loc);
			currentLocation = loc;

			// careful GalberiaApplication might return 0.0 as default values
			if(currentLocation.getLatitude() == 0.0)
				return;

			currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			updateDistances(currentLatLng);

			// notify to update the list
			if (storeAdapter != null)
				storeAdapter.notifyDataSetChanged();
		}

	}

	protected void updateDistances(LatLng currentLatLng){

		if (storeLocations != null) {
			for (int i=0; i<storeLocations.size(); i++) {
				BusinessLocation store = storeLocations.get(i);
				LatLng storeLatLng = new LatLng(store.getLatitude(), store.getLongitude());

				// if can't measure distance, set to null
				String distance = null;
				if (currentLatLng != null) {
					double dist = Util.distanceBetweenTwoPoints(currentLatLng, storeLatLng);
					// The distance is stored as the decimal string of a double, which
					// sortByDistance parses back. It stays null when there is no current position.
					distance = String.valueOf(dist);
				}

				storeLocations.get(i).setDistance(distance);
			}
		}
	}

	protected void sortByDistance(ArrayList<BusinessLocation> locationsList){

		Collections.sort(locationsList, new Comparator<BusinessLocation>() {
			@Override
			public int compare(BusinessLocation o1, BusinessLocation s2) {
				// Locations with no distance compare as equal to any other location, so their
				// relative order is unspecified.
				if(!TextUtils.isEmpty(o1.getDistance()) && !TextUtils.isEmpty(s2.getDistance()))
					return Double.valueOf(Double.parseDouble(o1.getDistance())).compareTo(Double.valueOf(Double.parseDouble(s2.getDistance())));
				else
					return 0;
			}
		});

	}
	protected void checkLocationPermission() {
		if (GalberiaPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			startLocationUpdates();
		} else {
			// The request is made only if the user has not earlier refused with never-ask-again.
			if(!DeviceResourceHandler.getInstance(this).getBooleanFromSharedPref(Constants.LOCATION_PERMISSION_DENIED, false)) {
				requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
			}

		}
	}

	protected void startLocationUpdates() {
		// Each location change goes to onLocationUpdate, and onStart/onStop drive the periodic
		// updates.
		locationManager = new LocationManager(this, new LocationManager.LocationChangeCallBack() {

			@Override
			public void onLocationChange(Location location) {
				onLocationUpdate(location);
			}
		});
	}
	/**
	 * Get Stores List Adapter Including Distance
	 * @return area List .
	 */
	public AdaptorStoreSelectionWithCheck getAdapterStoreLocationSelection()
	{
		// The same list is passed as both arguments, so filtering works on the card's location
		// objects themselves.
		return new AdaptorStoreSelectionWithCheck(storeLocations,storeLocations,this);
	}
    protected void initViews(){
		favLocationList=(ListView)findViewById(R.id.lv_fav_loc_list);
		searchText = (EditText)findViewById(R.id.editTextSearchText);
	}
	protected void loadSelectedLocationIds()
	{
		// The method adds to the list and does not reset it. Any exception is swallowed, and the
		// stack is printed only in non-release builds.
		if(selectedLocationIds ==null)
		selectedLocationIds = new ArrayList<Integer>();

		try{
			Card currentCard = GalberiaApplication.getAppliation().getCurrentCard();
			if(currentCard != null) {

				for (int i = 0; i < currentCard.getBusinessLocation().size(); i++) {
					if (currentCard.getBusinessLocation().get(i).isSelected()) {
						selectedLocationIds.add(currentCard.getBusinessLocation().get(i).getLocationId());
					}
				}
			}
		}catch(Exception e){
			if(!  GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}
    
    // Called after the favorite locations were saved, before the activity finishes
    protected void onFavLocationsSaved()
    {
    	
    }

	public void sortByStoresListNames(ArrayList<BusinessLocation> storeLocations) {
		Collections.sort(storeLocations, new Comparator<BusinessLocation>() {
				@Override
				public int compare(BusinessLocation context1, BusinessLocation context2) {
					// This uses plain String.compareTo, which is case-sensitive, so every
					// uppercase initial sorts before lowercase ones.
					return context1.getName().compareTo(context2.getName());
				}
		});

	}
	/*
	 * Moves the first selected BusinessLocation to the top of the list
	 * */
	private ArrayList<BusinessLocation> setFavAtTop()
	{
		int selectedPosition =0;
		for(int i = 0; storeLocations != null && i < storeLocations.size(); i++)
		{
			BusinessLocation loc = storeLocations.get(i);
			if(loc.isSelected())
			{
				selectedPosition = i;
				break;
			}
		}

		if(selectedPosition !=0)
		{
			BusinessLocation loc1 = new BusinessLocation();
			loc1 = storeLocations.get(selectedPosition);
			storeLocations.remove(selectedPosition);
			storeLocations.add(0,loc1);
		}
		
		return  storeLocations;
	}
	
	
}
