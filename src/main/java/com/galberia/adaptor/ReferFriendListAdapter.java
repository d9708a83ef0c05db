/*
 * Lists users with a name, a network profile picture and a checkbox marking a single selected
 * user, whose id is held by the IUsersListAdapter callback rather than by the adapter. A name
 * filter searches the full list kept by setArray and swaps in the matching subset. It also toggles
 * the activity's empty-state view and list view. Profile images load through a Volley request
 * queue shared by all instances and a small in-memory cache per adapter.
 */
package com.galberia.adaptor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Referrals friends list adapter which is being used to populate listviews in referral friends list
 */
public class ReferFriendListAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    private Activity activity;
    private ArrayList<User> arrUsersList;
    /**
     * Both views are looked up in the activity at construction and only shown or hidden by the
     * filter, so the activity's layout must already be set.
     */
    private View tv_empty_list;
    private View lv_friendlist;
    private IUsersListAdapter iUsersListAdapter;

    /**
     * Search source for NameFilter, while arrUsersList is what rows show; after setArray both
     * point at the same list until a filter result replaces arrUsersList.
     */
    private ArrayList<User> arrAllUsersList;

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Static so every adapter reuses one queue, built from the application context so the queue
     * does not hold the activity.
     */
    private static RequestQueue sRequestQueue;

    public ReferFriendListAdapter(ArrayList<User> usersArray, Activity activity, IUsersListAdapter iUsersListAdapter) {
        this.setArray(usersArray);
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        tv_empty_list = activity.findViewById(R.id.tv_empty_list_refer);
        lv_friendlist = activity.findViewById(R.id.Refer_lv_friendlist);
        this.iUsersListAdapter = iUsersListAdapter;


        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        mRequestQueue = sRequestQueue;
        // Init ImageLoader with a mem cache.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // The capacity of 10 counts entries, not bytes, since sizeOf is not overridden, so at
            // most ten decoded bitmaps stay cached per adapter.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
    }

    @Override
    public int getCount() {
        // return total Size of array list
        return arrUsersList.size();
    }

    /*
     *  Filter used by the ListView searches; it filters the users by their names.
     */
    @Override
    public Filter getFilter() {
        return new NameFilter();
    }

    @Override
    public User getItem(int position) {
        // return particular item of array list at position number
        return arrUsersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // return long position of current item here
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflated without a parent, so root layout params from the item XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.item_refferals_list, null);
                viewHolder = new ViewHolder(convertView);
            }

            viewHolder.name.setText(arrUsersList.get(position).getFirstName() + " " + arrUsersList.get(position).getLastName());

            // check the currently selected friend
            if ((iUsersListAdapter.getSelectedFriendsId() != null) && (iUsersListAdapter.getSelectedFriendsId().trim().equals(getItem(position).getUserId()))) {
                viewHolder.selected.setChecked(true);
            } else {
                viewHolder.selected.setChecked(false);
            }

            // With exactly one user shown, that user is checked and written back as the selected
            // id, so a single search result is chosen without a tap.
            if (arrUsersList.size() == 1) {
                viewHolder.selected.setChecked(true);
                iUsersListAdapter.setSelectedFriendsId(getItem(position).getUserId());
            }

            viewHolder.thumbnail.setImageUrl(getItem(position).getProfileImageUrl(), mImageLoader);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Resets both the shown list and the searched list to the same reference; it does not notify
     * the adapter itself.
     */
    public void setArray(ArrayList<User> usersArray) {
        this.arrUsersList = usersArray;
        this.arrAllUsersList = usersArray;
    }

    private class NameFilter extends Filter {
        /**
         * Trims, upper-cases and URL-encodes, so both sides of the comparison are normalised
         * alike. For example, the query "jo an" becomes "JO+AN" and the full name "Jo Ann" becomes
         * "JO+ANN", which contains it.
         */
        private String getEncoded(String srt) {
            String encoded = srt.trim().toUpperCase();
            try {
                encoded = URLEncoder.encode(encoded, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            return encoded;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<User> filteredListMainReward = null;
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = arrAllUsersList;
                results.count = arrAllUsersList.size();
            } else {
                // We perform filtering operation
                filteredListMainReward = new ArrayList<User>();
                for (User p : arrAllUsersList) {
                    // A user matches if the query is in the first name, the last name or "first
                    // last".
                    if (getEncoded(p.getFirstName()).contains(getEncoded(constraint.toString()))
                            || getEncoded((p.getLastName())).contains(getEncoded(constraint.toString()))
                            || getEncoded((p.getFirstName() + " " + p.getLastName())).contains(getEncoded(constraint.toString()))
                            ) {
                        filteredListMainReward.add(p);
                    }
                }
                // Filtering always searches the full list given to setArray, so a later, wider
                // query brings back users an earlier query removed, and an empty query returns
                // the full list.
                results.values = filteredListMainReward;
                results.count = filteredListMainReward.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // With no match, the previous rows stay in arrUsersList, but the list view is hidden
            // behind the empty-state view.
            if (results.count == 0) {
                tv_empty_list.setVisibility(View.VISIBLE);
                lv_friendlist.setVisibility(View.GONE);
                notifyDataSetInvalidated();
            } else {
                tv_empty_list.setVisibility(View.GONE);
                lv_friendlist.setVisibility(View.VISIBLE);
                // Results are built on the filter's worker thread; the adapter's list is swapped
                // only here, on the UI thread.
                arrUsersList = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    // below class is used to hold all the views of a list item
    class ViewHolder {
        private TextView name;
        private CheckBox selected;
        private NetworkImageView thumbnail;

        public ViewHolder(View mainviewholder) {
            name = (TextView) mainviewholder.findViewById(R.id.Refer_tv_FriendName);
            thumbnail = (NetworkImageView) mainviewholder.findViewById(R.id.Refer_iv_Pic);
            thumbnail.setDefaultImageResId(R.drawable.name_icon);
            thumbnail.setErrorImageResId(R.drawable.name_icon);

            selected = (CheckBox) mainviewholder.findViewById(R.id.Refer_cb_Select);
            selected.setChecked(false);
            mainviewholder.setTag(this);
        }
    }

    /**
     * Holds the selected user's id; getView reads it for each row and writes it when exactly one
     * user is shown.
     */
    public interface IUsersListAdapter {
        public String getSelectedFriendsId();

        public void setSelectedFriendsId(String iSelectedFriendsId);
    }

}
