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
import com.galberia.models.UserFilterList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Invite friend adapter.
 */
public class InviteFriendAdapter extends BaseAdapter implements Filterable
{
    
    
    /**
     * The Interface ItemPicture.
     */
    private interface ItemPicture
    {
        
        /**
         * Gets the data.
         *
         * @return the data
         */
        public ItemPictureData getData();

    }

    /**
     * The Interface ItemPictureData.
     */
    private interface ItemPictureData
    {
        
        /**
         * Gets the url.
         *
         * @return the url
         */
        public String getUrl();
    }

    /**
     * The Class NameFilter.
     */
    private class NameFilter extends Filter {

        /* (non-Javadoc)
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // This runs on a background thread and reads allFriends, the full list given to
            // setArray.
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = allFriends;
                // With an empty constraint the full list is returned.
                results.count = allFriends.size();
            } else
            {
                // We perform filtering operation
            	List<UserFilterList> nFriendList = new ArrayList<UserFilterList>();

                for (UserFilterList p : allFriends)
                {
                    // The match is a case-insensitive substring test, and a friend with a null
                    // name throws here.
                    if (p.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                        nFriendList.add(p);
                }

                results.values = nFriendList;
                results.count = nFriendList.size();
            }
            return results;
        }

        /* (non-Javadoc)
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // With no matches, the list is hidden and arrFriends keeps its previous contents.
            if (results.count == 0) {
                tv_empty_list.setVisibility(View.VISIBLE);
                lv_friendlist.setVisibility(View.GONE);
                notifyDataSetInvalidated();
            } else {
                tv_empty_list.setVisibility(View.GONE);
                lv_friendlist.setVisibility(View.VISIBLE);
                // arrFriends is replaced by the filtered subset; later searches still filter the
                // full list.
                arrFriends = (ArrayList<UserFilterList>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    /** The arr friends. */
    private ArrayList<UserFilterList> arrFriends ;

    /** The full friend list, used as the source for filtering. */
    private ArrayList<UserFilterList> allFriends;

    /** The request queue shared by all adapter instances. */
    private static RequestQueue sRequestQueue;

    /** The m inflater. */
    private LayoutInflater mInflater;

    /** The name filter. */
    private NameFilter nameFilter;

    /** The m request queue. */
    private RequestQueue mRequestQueue;

    /** The m image loader. */
    private ImageLoader mImageLoader;

    /** The lv_friendlist. */
    private View lv_friendlist;

    /** The tv_empty_list. */
    private View tv_empty_list;
    
    /**
     * Instantiates a new invite friend adapter.
     *
     * @param listFriend the list friend
     * @param activity the activity
     */
    public InviteFriendAdapter(ArrayList<UserFilterList> listFriend,Activity activity) {
    	 setArray(listFriend);
         mInflater = LayoutInflater.from(activity);
         // Both views are looked up in the activity's layout, so the adapter must be constructed
         // after setContentView.
         tv_empty_list = activity.findViewById(R.id.tv_empty_list);
         lv_friendlist = activity.findViewById(R.id.ReferFBFriend_lv_FBFriendsList);
         if (sRequestQueue == null)
             sRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
         mRequestQueue = sRequestQueue;

         mImageLoader = new ImageLoader(mRequestQueue,
                 new ImageLoader.ImageCache()
                 {

                     // The cache holds at most 10 bitmaps, counted by entry.
                     private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

                     @Override
                     public void putBitmap(String url, Bitmap bitmap)
                     {
                         mCache.put(url, bitmap);
                     }

                     @Override
                     public Bitmap getBitmap(String url)
                     {
                         return mCache.get(url);
                     }
                 });
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return arrFriends.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public android.widget.Filter getFilter()
    {
        // The filter is created lazily once and then reused.
        if (nameFilter == null)
        {
            nameFilter = new NameFilter();
        }
        return nameFilter;
    }

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public UserFilterList getItem(int position) {
		
		return arrFriends.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{		
			ViewHolder holder;

			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			else
			{ 	convertView = mInflater.inflate(R.layout.item_refferals_list, null);
			holder = new ViewHolder(convertView);
			}
			holder.name.setText(arrFriends.get(position).getName());
			// The checkbox is set on every bind because recycled rows would otherwise keep another
			// friend's state.
			holder.selected.setChecked(arrFriends.get(position).isSelected());

			// The picture may be a JSONObject, a String URL or something else; only a String gives
			// an image URL.
			Object obj = arrFriends.get(position).getPicture();
			String iconUrl ;

			if (obj instanceof JSONObject)
			{
				// Picture objects carry no usable URL; the default image is shown
				iconUrl = null;
			}
			else if (obj instanceof String)
			{
				iconUrl = (String) obj;
			}
			else
			{
				// Any other type falls back to the default name_icon image.
				iconUrl = null;
			}

			holder.thumbnail.setImageUrl(iconUrl, mImageLoader);

		}
		catch (Exception ex)
		{
			// Exceptions are swallowed, and the row is returned as far as it was bound.
			if(!GalberiaApplication.getAppliation().isRelease())
				ex.printStackTrace();
		}
		return convertView;
	}



	/**
	 * Sets the array.
	 *
	 * @param listFriend the new array
	 */
	public void setArray(ArrayList<UserFilterList> listFriend)
	{
		this.arrFriends = listFriend;
		this.allFriends = listFriend;
	}
	
	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder
    {

        /** The name. */
        private TextView name;

        /** The thumbnail. */
        private NetworkImageView thumbnail;

        /** The selected. */
        private CheckBox selected;		

        /**
         * Instantiates a new view holder.
         *
         * @param v the v
         */
        public ViewHolder(View v)
        {

            name = (TextView) v.findViewById(R.id.Refer_tv_FriendName);
            thumbnail = (NetworkImageView) v.findViewById(R.id.Refer_iv_Pic);
            thumbnail.setDefaultImageResId(R.drawable.name_icon);
            thumbnail.setErrorImageResId(R.drawable.name_icon);
            selected = (CheckBox) v.findViewById(R.id.Refer_cb_Select);
            // Starts unchecked; getView sets the real state on each bind.
            selected.setChecked(false);

            v.setTag(this);
        }

	}
}
