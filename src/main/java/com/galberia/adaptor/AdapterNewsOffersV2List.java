/*
 * Shows a mixed list of UserNotificationV2 entries in item_news_offers_v2 rows, each entry being
 * either news or an offer. getView inflates a fresh row and holder on each call and hands off to
 * bindNewsItem or bindOfferItem, which hide the other kind's views and set the icon, colours, date
 * and read badge. Whether badges show comes from the doShowBadges boolean resource, read once in
 * the constructor. removeItemFromList and addItemFromList change the backing list in place and
 * refresh the view, and getItemList returns that same list. Errors are caught, and stack traces
 * are printed only in non-release builds.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.utilities.DateUtility;

import java.util.ArrayList;

public class AdapterNewsOffersV2List extends BaseAdapter {
	protected LayoutInflater inflater;
	protected ArrayList<UserNotificationV2> items;
	protected Context context;

	/**
	 * Formats news creation dates with the date_UserNotificationFormat pattern.
	 */
	protected DateUtility dateUtil = null;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions defaultImageOptions;
	/**
	 * Used only to swap an unread badge to the read image after a 1500 ms delay; it sets no
	 * caching.
	 */
	protected DisplayImageOptions delayedImageOptions;
	/**
	 * Copied from a resource in the constructor; when false, every badge view is hidden.
	 */
	private boolean doShowBadges = false;

	// constructor
	public AdapterNewsOffersV2List(ArrayList<UserNotificationV2> items, Context context) {
		super();
		this.items = items;
		
		inflater = LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		// Thumbnails are cached in memory and on disc, and an empty URI or a failed load shows
		// icon_default.
		defaultImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageForEmptyUri(R.drawable.icon_default)
		.showImageOnFail(R.drawable.icon_default)
		.cacheOnDisc(true)
		.build();
		
		delayedImageOptions = new DisplayImageOptions.Builder()
        .delayBeforeLoading(1500)
        .build();
		
		this.context = context;

		
		doShowBadges = context.getResources().getBoolean(R.bool.doShowBadges);
		
		dateUtil = new DateUtility(context);
	}

	@Override
	public int getCount() {
		
		try {
			return items.size();
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
		
		return 0;
	}

	@Override
	public UserNotificationV2 getItem(int position) {
		try {
			return items.get(position);
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live list, so a caller's changes reach the adapter without notifyDataSetChanged
	 * being called.
	 */
	public ArrayList<UserNotificationV2> getItemList(){
		return items;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			// convertView is ignored and a new row is inflated each time; the binders hide views
			// but never show them again (offerTitle is only ever set GONE), so a reused row could
			// keep the other kind's hidden fields.
			convertView = inflater.inflate(R.layout.item_news_offers_v2, null);
			holder = new ViewHolder(convertView);
			
			// News entries are bound from getNotifications and all others from getOffers.
			if(getItem(position).isNews())
				bindNewsItem(holder, getItem(position).getNotifications(), position);
			
			else
				bindOfferItem(holder, getItem(position).getOffers());
			
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
		return convertView;
	}

	
	/** This method sets whether the corresponding record is or not read 
	 * Based on the status sets the image resource.
	 * @param recordStatus imageView for indicating status
	 * @param isNewsItem flag that allows the unread badge
	 * @param record UserReward this holds the reward's record information*/
	protected void setRecordStatus(ImageView recordStatus, boolean isNewsItem, UserReward record) {
		// With badges on, the unread image appears only when isNewsItem is true and readAt is
		// null; otherwise the read image is shown.
		if (doShowBadges) {
			recordStatus.setImageResource((isNewsItem && record.getReadAt() == null) ? R.drawable.notification_unread
						: R.drawable.notification_read);
		}else{
			recordStatus.setVisibility(View.GONE);
		}
	}
	
	/**
	 * colorId is a colour resource used both as the box background and, resolved, as the text
	 * colour.
	 */
	protected void applyColorScheme(ViewHolder holder, int colorId, boolean toApplyDateColor){
		holder.coloredView.setBackgroundResource(colorId);
		holder.offerTitle.setTextColor(context.getResources().getColor(colorId));
		
		if(toApplyDateColor)
			holder.dateTime.setTextColor(context.getResources().getColor(colorId));
	}
	
	/** It sets the specific details related to News Type notification
	 * @param holder ViewHolder object with view references
	 * @param notification UserNotification data object
	 * @param position item position of the current record*/
	protected void bindNewsItem(ViewHolder holder, UserNotification notification, int position){
		// Show respective News/Announcement's tile images
		if (getItem(position).getKind() == UserNotificationV2.Kind.SYSTEM)
        	holder.imageItem.setImageResource(R.drawable.icon_system_notification);
        else if(getItem(position).getKind() == UserNotificationV2.Kind.CAMPAIGN)
        	holder.imageItem.setImageResource(R.drawable.icon_campaign);
        else
        	holder.imageItem.setImageResource(R.drawable.icon_news);
		
		// Apply color
		holder.coloredView.setBackgroundResource(R.color.news_colored_view_bg);
		
		// Hides the offer-only views and the arrow, since news rows are not drilled into from
		// here.
		holder.offerTitle.setVisibility(View.GONE);
		holder.offerDesc.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.GONE);
		holder.newsDesc.setText(notification.getMessage());
		// The overlay exists only in some layout variants, and the holder leaves it null when
		// absent.
		if(holder.imageNotificationOverlay != null)
			holder.imageNotificationOverlay.setVisibility(View.GONE);
		// A date formatting failure is caught here so the badge step below still runs.
		try {
			holder.dateTime.setText(dateUtil.convertDate(context, notification.getCreatedAt(), context.getResources().getString(R.string.date_UserNotificationFormat)));
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
        }

        if (doShowBadges) {
            // An unread item shows the unread image at once, and a delayed load then replaces it
            // with the read drawable. Setting readAt to "" marks the model as read, so the next
            // bind of this entry shows the read image directly.
            if (notification.getReadAt() == null) {
                holder.recordStatus.setImageResource(R.drawable.notification_unread);
                imageLoader.displayImage("drawable://" + R.drawable.notification_read, holder.recordStatus, delayedImageOptions);
                notification.setReadAt("");
            } else
                holder.recordStatus.setImageResource(R.drawable.notification_read);
        } else
            holder.recordStatus.setVisibility(View.GONE);
	}

	/** It sets the specific details relate to Offer Type notification
	 * @param holder ViewHolder object with view references
	 * @param reward UserReward data object*/
	protected void bindOfferItem(ViewHolder holder, UserReward reward){
		// Offer rows hide the news text and show the arrow and the overlay.
		holder.newsDesc.setVisibility(View.GONE);
		
		// Show Arrow
		holder.arrow.setVisibility(View.VISIBLE);
		if(holder.imageNotificationOverlay != null)
			holder.imageNotificationOverlay.setVisibility(View.VISIBLE);
		holder.offerTitle.setText(reward.getName());
		holder.offerDesc.setText(reward.getDescription());
		
		// TODAY uses the today colour and THIS_WEEK or TOMORROW the this-week colour;
		// OLDER_THAN_WEEK uses the older colour. Each of these also colours the date. Any other or
		// null expiry gets the older colour on the box and title only, so the date keeps the
		// layout's own colour.
		int colorId = 0;
		boolean toApplyDateColor = false;
		
		// Set the colored box status by Value
		if(reward.getOfferExpiry() != null){
			if(reward.getOfferExpiry() == UserReward.Expiry.TODAY){
				colorId = R.color.NewsV2_offers_today;
				toApplyDateColor = true;
			}
			else if((reward.getOfferExpiry() == UserReward.Expiry.TOMORROW) || reward.getOfferExpiry() == UserReward.Expiry.THIS_WEEK){
				colorId = R.color.NewsV2_offers_thisweek;
				toApplyDateColor = true;
			}
			else if(reward.getOfferExpiry() == UserReward.Expiry.OLDER_THAN_WEEK){
				colorId = R.color.NewsV2_offers_olderthanweek;
				toApplyDateColor = true;
			}
			else
				colorId = R.color.NewsV2_offers_olderthanweek;
		}else
			colorId = R.color.NewsV2_offers_olderthanweek;
		
		setRecordStatus(holder.recordStatus, true, reward);
		
		// A null or empty expiry date shows a blank date field.
		String expiryDate = "";
		 if(!TextUtils.isEmpty(reward.getExpiryDate())) {
			 expiryDate = reward.getExpiryDate();
		 }
		 applyColorScheme(holder, colorId, toApplyDateColor);
		 holder.dateTime.setText(expiryDate);
		
		// An empty or missing thumbnail is passed as "", which makes the image loader show
		// icon_default.
		String imgUrl = !TextUtils.isEmpty(reward.getThumbnail()) ? reward.getThumbnail() : "";
		imageLoader.displayImage(imgUrl, holder.imageItem, defaultImageOptions);
	}
	/** Remove the notification entry from the list
	 * @param recPos serial number of the record to be removed
	 * @return removed record*/
	public UserNotificationV2 removeItemFromList(int recPos){
		// The item is read before removal, so a bad index throws before the list changes, and null
		// is returned.
		try {
			UserNotificationV2 item = items.get(recPos);
			items.remove(recPos);
			notifyDataSetChanged();
			return item;
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/** Add the notification entry to the list
	 * @param recPos serial number of the record to be added*/
	public void addItemFromList(int recPos, UserNotificationV2 notification){
		// Valid indices run from 0 to the list size; putting an item back at the index it was
		// removed from restores its place. A bad index is caught and leaves the list unchanged.
		try {
			items.add(recPos, notification);
			notifyDataSetChanged();
			
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds references to the row's child views
	 * */
	protected class ViewHolder {
		public View coloredView;
		public View arrow;
		public ImageView imageItem;
		public ImageView recordStatus;
		public TextView dateTime;
		public TextView newsDesc; // Only for News
		public TextView offerDesc; // Only for Offers
		public TextView offerTitle; // Only for offers
		public ImageView imageNotificationOverlay;

		public ViewHolder(View v) {
			coloredView = v.findViewById(R.id.item_notification_coloredView);
			arrow = v.findViewById(R.id.item_notification_arrow);
			offerTitle = (TextView) v.findViewById(R.id.item_notification_offer_title);
			offerDesc = (TextView) v.findViewById(R.id.item_notification_offer_desc);
			newsDesc = (TextView) v.findViewById(R.id.item_notification_news);
			dateTime = (TextView) v.findViewById(R.id.item_notification_tv_date_time);
			imageItem = (ImageView) v.findViewById(R.id.item_notification_image);
			recordStatus = (ImageView) v.findViewById(R.id.item_notification_status);
			// Looked up only when the layout has the overlay; otherwise the field stays null and
			// the binders check for it.
			if(v.findViewById(R.id.item_notification_image_overlay) != null)
				imageNotificationOverlay = (ImageView) v.findViewById(R.id.item_notification_image_overlay);	
			v.setTag(this);
			
		}
	}
	
}
