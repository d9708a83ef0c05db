/*
 * Supplies list rows for business locations, each showing its name and either its distance in
 * miles or a searching-location message. The constructor keeps the given list and an inflater from
 * the context. The list view then calls getCount, getItem and getView, and getView reuses the
 * holder stored as a recycled row's tag. Each of these methods catches its own failures and prints
 * them only in non-release builds, so a null list gives zero rows or a null item instead of
 * throwing.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Store List Adapter.
 */
public class StoreListAdapter extends BaseAdapter {

    /** The context. */
    private Context context;

    /** The inflater. */
    protected LayoutInflater inflater;

    /** The locations. */
    protected ArrayList<BusinessLocation> locations;

    /**
     * Instantiates a new store list adapter.
     * @param locations The locations.
     * @param activity  The context.
     */
    public StoreListAdapter(ArrayList<BusinessLocation> locations, Context activity) {
        // The list is kept by reference, so later changes the caller makes to it appear on the
        // next getCount.
        this.locations = locations;
        this.inflater = LayoutInflater.from(activity);
        this.context = activity;
    }

    @Override
    public int getCount() {
        try {
            return this.locations.size();
        } catch (final Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Reached only when size threw, for example because the list is null.
        return 0;
    }

    @Override
    public BusinessLocation getItem(int position) {
        try {
            return this.locations.get(position);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Reached for an out-of-range position or a null list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = (View) inflater.inflate(R.layout.near_by_list_item, null);
                // The holder constructor stores itself as the view's tag, which the branch above
                // reads back when this view is recycled.
                holder = new ViewHolder(convertView);
            }
            holder.storeName.setText(getItem(position).getName());
            // A non-empty distance such as "2.5" shows as "2.5", a space, then the miles string; a
            // null or empty distance shows the searching-location text.
            if (getItem(position).getDistance() != null && getItem(position).getDistance().length() > 0) {
                holder.distance.setText(getItem(position).getDistance() + " " + context.getString(R.string.miles));
            } else {
                holder.distance.setText(context.getString(R.string.str_searching_location));
            }

        } catch (final Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Returned even when binding threw, so a recycled row may still show text from an earlier
        // position.
        return convertView;
    }

    /**
     * View holder for a store row.
     */
    protected class ViewHolder {
        
        /** The store name. */
        private TextView storeName;
        
        /** The distance. */
        private TextView distance;

        /**
         * Instantiates a new View holder.
         *
         * @param base the base view.
         */
        public ViewHolder(View base) {
            storeName = (TextView) base.findViewById(R.id.tvStoreName);
            distance = (TextView) base.findViewById(R.id.tvDistance);
            // Tagging the row lets getView skip the findViewById lookups on reuse.
            base.setTag(this);
        }
    }
}
