/*
 * Lists the store locations held by the map fragment in a ListView, ordered by distance, and opens
 * a store detail screen when an entry is tapped. onCreateView pulls the location list from the
 * host MapStoresActivity's map fragment and wraps it in a StoreLocationListAdapter. It then runs
 * applyLocationFiltering, which narrows the list by the activity's search box text. The public
 * methods notifyListAdapter, setAdapter and filter work on fields that onCreateView fills, and
 * each returns without effect until the adapter or map fragment has been set.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galberia.MapStoresActivity;
import com.galberia.R;
import com.galberia.adaptor.StoreLocationListAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalberiaMapStoreListFragment extends Fragment {
	
	protected Activity activity = null;

	protected android.view.View fragmentView = null;
	/**
	 * The activity's instance of this fragment class, looked up in onCreateView.
	 */
	protected GalberiaMapStoreListFragment storeListFragment = null;
	protected GalberiaMapFragment mapFragment = null;
	/**
	 * Re-read from the map fragment in onCreateView and setAdapter; sortByDistance reorders it in
	 * place.
	 */
	protected ArrayList<BusinessLocation> businessLocations = null;
	protected StoreLocationListAdapter adapter = null;
	
	/** ListView reference for Locations */
	protected ListView locationListView;
	
	public static GalberiaMapStoreListFragment newInstance() {
		return (new GalberiaMapStoreListFragment());
	}
	
	
	/**
	 * Apply location filter 
	 */
	protected void applyLocationFiltering() {

		// Filtering runs only when the enableLocationFiltering resource is true and the activity
		// reports no search performed; in either other case it returns at once.
		if (activity.getResources().getBoolean(R.bool.enableLocationFiltering) == true) {
			if (((MapStoresActivity) activity).isSearchPerformed() == true) {
				return;
			}
		} else {
			return;
		}

		// With no adapter yet, or search text that is blank or only whitespace, the list stays
		// unfiltered.
		if (adapter != null && ((MapStoresActivity) activity).searchLocationEditText.getText() != null
				&& ((MapStoresActivity) activity).searchLocationEditText.getText().toString().trim().length() > 0) {
			adapter.getFilter().filter(((MapStoresActivity) activity).searchLocationEditText.getText().toString(), new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					// When the filter matches nothing, setAdapter swaps in a fresh adapter over
					// the full sorted list, so the user sees all locations rather than an empty
					// list.
					if (adapter.getPublishLocationLst().size() == 0) {
						Log.e("Size Locations", "Zero");
						setAdapter();
					}else{
						Log.e("Size MLocations", "Non Zero");
					}
				}
			});
		}
	}
	
	protected void sortByDistance() {
		
		// Locations without a distance sort after those that have one.
		Collections.sort(businessLocations, new Comparator<BusinessLocation>() {
			 
		    // Distances are strings parsed as doubles; for example "2.5", null, "0.8" sort to
		    // "0.8", "2.5", null, and two nulls compare equal. A non-numeric distance makes
		    // parseDouble throw NumberFormatException out of the sort.
		    public int compare(BusinessLocation location1, BusinessLocation location2) {
		    	if(location1.getDistance() == null || location2.getDistance() == null) {
		    		if(location1.getDistance() == null && location2.getDistance() == null) {
		    			return 0;
		    		}
		    		return location1.getDistance() == null ? 1 : -1;
		    	}
				Double distance1 = Double.valueOf(Double.parseDouble(location1.getDistance()));
				Double distance2 = Double.valueOf(Double.parseDouble(location2.getDistance()));
				return distance1.compareTo(distance2);
		    }
		});
	}
	

	protected StoreLocationListAdapter createAdapter() {
		// Keeps the adapter in the field as well as returning it, so filter, notifyListAdapter and
		// the click listener all use the newest adapter.
		adapter = new StoreLocationListAdapter(activity, businessLocations);
		return adapter;
	}
	
	public void filter(String searchQuery) {
		if (adapter != null) {
			// Android's Filter runs this asynchronously, and no completion listener is given here,
			// unlike in applyLocationFiltering.
			adapter.getFilter().filter(searchQuery);
		}
	}
	
	public void notifyListAdapter() {
		if(adapter != null) {
			// Lists of fewer than two entries are not sorted;
			// sorting is skipped unless the first two entries both carry a distance.
			if(businessLocations != null) {
				if(businessLocations.size() >= 2 && businessLocations.get(0).getDistance() != null && businessLocations.get(1).getDistance() != null) {
					sortByDistance();
				}
				// Hands the list to the existing adapter instead of building a new one, so the
				// ListView keeps its adapter.
				adapter.setLocations(businessLocations);
				adapter.notifyDataSetChanged();
			}
			Log.e("Notify", "Data Set Changed");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstances) {
		fragmentView = layoutInflater.inflate(R.layout.view_fragment_tab_store_list, viewGroup, false);
		
		activity = getActivity();
		
		// Get Parent fragment
		mapFragment = ((MapStoresActivity)activity).getGalberiaMapFragmentInstance();
		storeListFragment = ((MapStoresActivity) activity).getGalberiaMapStoreListFragmentInstance();
		
		locationListView = (ListView) fragmentView.findViewById(R.id.view_list_locations);
		businessLocations = mapFragment.getBusinessLocation();
		
		// An empty or missing list leaves the ListView without an adapter; setAdapter can attach
		// one later.
		if(businessLocations != null && businessLocations.size() > 0){
			locationListView.setAdapter((adapter = createAdapter()));
		}

		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long positionId) {
				// Starts the screen registered for the INTENT_STORE_DETAIL action string and
				// passes the tapped BusinessLocation taken from the adapter as an extra.
				startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL))
				                      .putExtra("EXTRA_MAP_BUSINESS_LOCATION", adapter.getItem(position)));
			}
		});
		
		// Runs after the adapter is attached, so search text already typed in the activity narrows
		// the new list.
		applyLocationFiltering();
		
		return (fragmentView);
	}
	
	public void setAdapter(){
		if(mapFragment != null){
			businessLocations = mapFragment.getBusinessLocation();
			if(businessLocations != null && businessLocations.size() > 0){
				// Unlike notifyListAdapter, this always sorts before building the adapter,
				// whatever the first entries hold.
				sortByDistance();
				locationListView.setAdapter((adapter = createAdapter()));
			}
		}
	}
}
