/*
 * Supplies filterable list rows for business locations, showing name, address, distance, and wifi
 * and brand icons. It keeps two lists: allLocations, as passed in, and a published list that
 * getCount, getItem and getView read. The filter matches allLocations by name or formatted address
 * on a worker thread, and publishResults swaps in the matches and notifies the view. setLocations
 * replaces the published list directly but ignores null or empty input. formatAddress can index
 * either list, so the caller's index must belong to the list it selects.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Store Locations List Adapter.
 */
public class StoreLocationListAdapter extends BaseAdapter implements Filterable {

    /** All locations. */
    protected ArrayList<BusinessLocation> allLocations;

    /** The m publish arr store locations list. */
    private ArrayList<BusinessLocation> mPublishArrStoreLocationsList;

    /** The m store list filter. */
    private StoreListFilter mStoreListFilter;

    /** The m inflater. */
    private LayoutInflater mInflater;
    
    /** The activity. */
    private Context activity;

    /**
     * Instantiates a new store location list adapter.
     *
     * @param ctx          Context Instance
     * @param fetchedLocLst the fetched loc lst
     */
    public StoreLocationListAdapter(Context ctx, ArrayList<BusinessLocation> fetchedLocLst) {
        allLocations = fetchedLocLst;
        // A copy, so filter results replace this list without changing allLocations.
        mPublishArrStoreLocationsList = new ArrayList<BusinessLocation>(allLocations);
        mInflater = LayoutInflater.from(ctx);
        activity = ctx;
    }

    /**
     * Format the address based on the location index.
     *
     * @param strAddFormatLoc the index
     * @param strAddFormatLoc1 true to read from the published list, false from all locations
     * @return the string
     */
    protected String formatAddress(int strAddFormatLoc, boolean strAddFormatLoc1) {
        // Passing true indexes the shown, possibly filtered, list and false the full list; the
        // filter passes false because its loop index runs over allLocations.
        BusinessLocation sndreturn = strAddFormatLoc1 ? getItem(strAddFormatLoc) : allLocations.get(strAddFormatLoc);
        String retString = "";
        if (activity.getResources().getBoolean(R.bool.location_extra)) {

            if ((sndreturn.getAddress() != null) && (sndreturn.getAddress().length() > 0)) {
                // Each present part is trimmed and joined with ", ": address "1 Main St ", city
                // "Springfield", empty state, null country and postal code "12345" give "1 Main
                // St, Springfield, 12345". With no address, only city "Springfield" gives ",
                // Springfield", because the final trim removes spaces but not the comma.
                retString = sndreturn.getAddress().trim();
            }
            if ((sndreturn.getCityName() != null) && (sndreturn.getCityName().length() > 0)) {
                retString = retString + ", " + sndreturn.getCityName().trim();
            }
            if ((sndreturn.getState() != null) && (sndreturn.getState().length() > 0)) {
                retString = retString + ", " + sndreturn.getState().trim();
            }
            if ((sndreturn.getCountry() != null) && (sndreturn.getCountry().length() > 0)) {
                retString = retString + ", " + sndreturn.getCountry().trim();
            }
            if ((sndreturn.getPostalCode() != null) && (sndreturn.getPostalCode().length() > 0)) {
                retString = retString + ", " + sndreturn.getPostalCode().trim();
            }
        } else {
            // String concatenation turns a null address into the text "null".
            retString = "" + sndreturn.getAddress();
        }
        return retString.trim();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (mPublishArrStoreLocationsList != null) {
            return mPublishArrStoreLocationsList.size();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every caller shares one filter.
        if (mStoreListFilter == null) {
            mStoreListFilter = new StoreListFilter();
        }
        return mStoreListFilter;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public BusinessLocation getItem(int position) {
        // Not guarded, so an out-of-range position throws.
        return mPublishArrStoreLocationsList.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        // All rows report id 0.
        return 0;
    }

    /**
     * Gets the publish location lst.
     * @return the publish location lst
     */
    public ArrayList<BusinessLocation> getPublishLocationLst() {
        // Returns the live list, not a copy; a filter run or setLocations swaps it for a different
        // list object.
        return mPublishArrStoreLocationsList;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Passing the parent with attach false gives the row the parent's layout params
            // without adding it.
            convertView = mInflater.inflate(R.layout.view_fragment_tab_store_list_item, arg2, false);
            holder = new ViewHolder(convertView);
        }
        holder.nameText.setText(getItem(position).getName() + " ");
        holder.addressText.setText(formatAddress(position, true));
        if (getItem(position).getDistance() != null) {
            // No space is added before the miles string here; a null distance shows "0" followed
            // by the miles string.
            holder.distanceText.setText(getItem(position).getDistance() + activity.getString(R.string.miles));
        } else {
            holder.distanceText.setText("0" + activity.getString(R.string.miles));
        }
        try {
            // Reset before testing because a recycled row may still be visible from an earlier
            // item; the match on "Wifi" is case-sensitive, and null tags throw into the catch,
            // leaving it hidden.
            holder.wifiContainer.setVisibility(View.INVISIBLE);
            if (getItem(position).getStoreTags().contains("Wifi")) {
                holder.wifiContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        try {
            if (null != holder.brand1Icon) {
                // Tags are lowercased, so brand matches ignore case; GONE removes the icon's
                // space, unlike the wifi container's INVISIBLE.
                if (getItem(position).getStoreTags().toLowerCase().contains("cinnabon")) {
                    holder.brand1Icon.setVisibility(View.VISIBLE);
                } else {
                    holder.brand1Icon.setVisibility(View.GONE);
                }
            }
            if (null != holder.brand2Icon) {
                if (getItem(position).getStoreTags().toLowerCase().contains("coca cola")) {
                    holder.brand2Icon.setVisibility(View.VISIBLE);
                } else {
                    holder.brand2Icon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Sets the locations.
     * @param publishLocationLst the new locations
     */
    public void setLocations(ArrayList<BusinessLocation> publishLocationLst) {
        // Null or empty input keeps the previous list, and the adapter does not notify the view
        // here.
        if (publishLocationLst != null && publishLocationLst.size() > 0) {
            mPublishArrStoreLocationsList = publishLocationLst;
        }
    }

    /**
     * Store List Filter.
     */
    private class StoreListFilter extends Filter {

        /*
         * (non-Javadoc)
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            ArrayList<BusinessLocation> results = null;
            // The lowercased constraint is matched as a substring of each name or full-list
            // formatted address.
            if ((constraint != null) && (constraint.length() != 0)) {
                results = new ArrayList<BusinessLocation>();
                // Runs on the filter's worker thread and reads allLocations.
                for (int i = 0; i < allLocations.size(); i++) {
                    if (allLocations.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || formatAddress(i, false).toLowerCase().contains(constraint.toString().toLowerCase())) {
                        results.add(allLocations.get(i));
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                // An empty or null constraint restores a fresh copy of every location. This runs
                // on the filter's worker thread, and publishResults assigns the shown list.
                results = new ArrayList<BusinessLocation>(allLocations);
                oReturn.values = results;
                oReturn.count = results.size();
            }
            return oReturn;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so swapping the shown list and notifying happen together
            // there.
            mPublishArrStoreLocationsList = (ArrayList<BusinessLocation>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Store Location List Adapter View Holder.
     */
    protected static class ViewHolder {
        
        /** The name text. */
        TextView nameText;
        
        /** The address text. */
        TextView addressText;
        
        /** The distance text. */
        TextView distanceText;

        /** The wifi container. */
        LinearLayout wifiContainer;
        
        /** The brand1 icon. */
        ImageView brand1Icon = null;
        
        /** The brand2 icon. */
        ImageView brand2Icon = null;

        /**
         * Instantiates a new view holder.
         *
         * @param view the view
         */
        public ViewHolder(View view) {

            nameText = (TextView) view.findViewById(R.id.view_text_item_location_name);
            addressText = (TextView) view.findViewById(R.id.view_text_item_location_address);
            distanceText = (TextView) view.findViewById(R.id.view_text_item_location_distance);
            // findViewById returns null when the layout lacks an id, which is why getView
            // null-checks the brand icons.
            brand1Icon = (ImageView) view.findViewById(R.id.view_text_item_business_brand1);
            brand2Icon = (ImageView) view.findViewById(R.id.view_text_item_business_brand2);
            // Catches a cast failure if that id belongs to a view that is not a LinearLayout.
            try {
                wifiContainer = (LinearLayout) view.findViewById(R.id.storeListWifi);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            // The tag lets getView reuse this holder for a recycled row.
            view.setTag(this);
        }
    }
}
