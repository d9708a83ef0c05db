/*
 * Lists challenges as rows with an icon, a points label and a background that marks whether the
 * challenge is completed. Icons load through a Volley ImageLoader backed by a per-adapter
 * in-memory cache of up to 10 bitmaps. That loader runs over a request queue kept in a static
 * field and shared by every instance. The list is held by reference, so setArray swaps it and the
 * caller must notify the adapter to redraw.
 */
package com.galberia.adaptor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Challenge;

import java.util.ArrayList;

/**
 * Challenges list adapter.
 */
public class ChallengesListAdapter extends BaseAdapter {
	
	/** The arr challenge. */
    private ArrayList<Challenge> arrChallenge;
	
    /** The m inflater. */
    private LayoutInflater mInflater;
	
	/** The m request queue. */
	private RequestQueue mRequestQueue;
	
	/** The request queue shared by all adapters. */
	private static RequestQueue sRequestQueue;
	
	/** The m image loader. */
	private ImageLoader mImageLoader;
	
	/** The activity. */
	private Activity activity;
	
	/**
	 * Instantiates a new challenges list adapter.
	 *
	 * @param challenges the challenges
	 * @param activity the activity
	 */
    public ChallengesListAdapter(ArrayList<Challenge> challenges,Activity activity)
    {
        setArray(challenges);
        mInflater = LayoutInflater.from(activity);
		// All adapters share one request queue, created once on the application context.
		if (sRequestQueue == null)
			sRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mRequestQueue = sRequestQueue;
		this.activity=activity;
		// The cache lives inside this adapter's loader, so bitmaps are not shared between adapters
		// even though the request queue is.
		mImageLoader = new ImageLoader(mRequestQueue,

				new ImageLoader.ImageCache() {


					// Without a sizeOf override each entry counts as 1, so the cap is 10 bitmaps
					// rather than 10 bytes; the least recently used entry is evicted first.
					private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						mCache.put(url, bitmap);
					}

					@Override
					public Bitmap getBitmap(String url) {
						// A null return is a cache miss, and the loader then fetches the image
						// through the request queue.
						return mCache.get(url);
					}
				});
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setArray was given null.
        return arrChallenge.size();
    }

    @Override
    public Challenge getItem(int i)
    {
        return arrChallenge.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup)
    {
        try
        {
            ViewHolder holder;

            // Reused rows carry their holder in the tag set by ViewHolder, so view lookups run
            // once per inflated row.
            if (convertView != null)
                holder = (ViewHolder) convertView.getTag();
            else
            {
                convertView = mInflater.inflate(R.layout.item_challenge, null);
                holder = new ViewHolder(convertView);
            }

            String iconUrl=null;
            
            // A completed challenge takes getIconCompletedUrl on the badges_completed background.
            // Any other challenge takes getIconUrl on badges_uncompleted.
            if(arrChallenge.get(i).isCompleted()){
            	iconUrl=arrChallenge.get(i).getIconCompletedUrl();
            	// setBackground exists only from API 16 (JELLY_BEAN); older devices fall back to
            	// setBackgroundDrawable.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.background.setBackground(activity.getResources().getDrawable(R.drawable.badges_completed));
                else
                	holder.background.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.badges_completed));
            	
            }
            else{
            	iconUrl=arrChallenge.get(i).getIconUrl();
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.background.setBackground(activity.getResources().getDrawable(R.drawable.badges_uncompleted));
                else
                	holder.background.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.badges_uncompleted));
            }
            
            
			// A null URL makes the view fall back to its default image
			holder.thumbnail.setImageUrl(iconUrl, mImageLoader);
            
            // A gift count of 5 reads "+5 points"; the text is built here, not taken from string
            // resources.
            holder.points.setText("+"+arrChallenge.get(i).getGiftCount()+" points");

        }

        catch (Exception ex)
        {
			
			  // Any failure leaves the row partly bound, but it is still returned; the trace
			  // prints only outside release builds.
			  if(!GalberiaApplication.getAppliation().isRelease()) ex.printStackTrace();
			 
        }
        return convertView;
    }

    class ViewHolder
    {
        private NetworkImageView thumbnail;
        private TextView points;
        private RelativeLayout background;
        public ViewHolder(View v)
        {
            points = (TextView) v.findViewById(R.id.iv_challenge_points);
            thumbnail = (NetworkImageView) v.findViewById(R.id.iv_challenge_icon);
            // The launcher drawable shows while loading, when there is no URL, and when the load
            // fails.
            thumbnail.setDefaultImageResId(R.drawable.launcher);
			thumbnail.setErrorImageResId(R.drawable.launcher);
			background= (RelativeLayout)v.findViewById(R.id.rl_badges_bg);

            v.setTag(this);
        }
    }

    public void setArray(ArrayList<Challenge> challenges)
    {
    	// Only the reference changes; nothing is redrawn until notifyDataSetChanged is called.
    	this.arrChallenge = challenges;
    }

    /**
     * The Interface ItemPictureData.
     */
    private interface ItemPictureData
    {
        public String getUrl();
    }

    /**
     * The Interface ItemPicture.
     */
    private interface ItemPicture
    {
        public ItemPictureData getData();
    }
}
