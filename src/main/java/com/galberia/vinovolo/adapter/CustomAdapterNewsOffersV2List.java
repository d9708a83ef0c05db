/*
 * Renders a mixed list of news notifications and reward offers in one row layout, building on
 * AdapterNewsOffersV2List, whose items, inflater, image loader and date helper it uses. getView
 * inflates a row, wraps it in a ViewHolder and passes it to bindNewsItem or bindOfferItem
 * according to the item's kind. Each binder hides or shows the views that the other kind uses.
 * Offers are coloured by how soon they expire, and read-state badges appear only when the
 * doShowBadges resource is true.
 */
package com.galberia.vinovolo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galberia.adaptor.AdapterNewsOffersV2List;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.vinovolo.NewsOffers;
import com.galberia.vinovolo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class render NewsAndOffer Item V2
 */

public class CustomAdapterNewsOffersV2List extends AdapterNewsOffersV2List {

    /**
     * Read once from a boolean resource in the constructor; when false, every badge view is hidden
     * instead of showing read state.
     */
    private boolean doShowBadges = false;
    /**
     * Kept so that enableNewsDeletion can cast it to NewsOffers.
     */
    Context context2;
    public CustomAdapterNewsOffersV2List(ArrayList<UserNotificationV2> notifications, Context context) {
        super(notifications, context);
        context2=context;
        // After the badge flag is read, the inherited defaultImageOptions are replaced so
        // thumbnails are cached in memory and on disk, with the launcher icon shown for an empty
        // URI or a failed load.
        doShowBadges = context.getResources().getBoolean(R.bool.doShowBadges);

        // Init defaultImageOptions
        defaultImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheOnDisc(true).build();

    }

    /**
     * With badges on, the unread icon appears only when isOffer is true and readAt is null; PASSED
     * offers pass false and so always get the read icon.
     */
    @Override
    protected void setRecordStatus(ImageView recordStatus, boolean isOffer, UserReward userReward) {

        if (doShowBadges) {

            recordStatus.setImageResource(isOffer && userReward.getReadAt() == null ?
                    R.drawable.notification_unread : R.drawable.notification_read);
        }else{

            recordStatus.setVisibility(View.GONE);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused here, so every call inflates a row with a new ViewHolder; an
        // exception during binding is printed and the row is returned as far as it was bound.
        try{

            convertView = inflater.inflate(R.layout.item_news_offers_v2, null);

            ViewHolder holder = new ViewHolder(convertView);

            if(getItem(position).isNews()){

                bindNewsItem(holder,getItem(position).getNotifications(), position);

            } else {

                bindOfferItem(holder,getItem(position).getOffers());
            }

        }catch (Exception e){

            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Sets the values of a news item.
     */



    protected void bindNewsItem(final ViewHolder holder, UserNotification notification, final int position){

        // select image
        if(getItem(position).getKind() == UserNotificationV2.Kind.SYSTEM){

            // SYSTEM and CAMPAIGN kinds get their own icons, and any other kind falls back to the
            // news icon.
            holder.imageItem.setImageResource(R.drawable.icon_system_notification);

        } else if(getItem(position).getKind() == UserNotificationV2.Kind.CAMPAIGN){

            holder.imageItem.setImageResource(R.drawable.icon_campaign);

        } else {

            holder.imageItem.setImageResource(R.drawable.icon_news);
        }

        // select bg colors

        holder.coloredView.setBackgroundResource(R.color.news_colored_view_bg);

        // hide redundant view

        holder.offerTitle.setVisibility(View.GONE);
        // Offer title, description and arrow are hidden so the row shows only the news text; the
        // overlay is hidden too when the layout has one.
        holder.offerDesc.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);

        holder.newsDesc.setText(notification.getMessage());

        if(holder.imageNotificationOverlay != null){

            holder.imageNotificationOverlay.setVisibility(View.GONE);
        }

        try {

            // A missing or unparsable date leaves the date field empty, and the stack trace is
            // printed only outside release builds.
            String createdAt = notification.getCreatedAt();

            String convertedDate = dateUtil.convertDate(context,
                    createdAt, context.getResources().getString(R.string.date_UserNotificationFormat));

            holder.dateTime.setText(convertedDate);

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
        }

        if (doShowBadges) {

            // An unread item shows the unread icon, also loaded through the image loader with
            // delayedImageOptions. readAt is then set to an empty string, so a later bind of the
            // same object shows the read icon.
            if(notification.getReadAt() == null){

                holder.recordStatus.setImageResource(R.drawable.notification_unread);

                imageLoader.displayImage("drawable://" + R.drawable.notification_unread,
                        holder.recordStatus, delayedImageOptions);

                notification.setReadAt("");

            } else{

                holder.recordStatus.setImageResource(R.drawable.notification_read);
            }

        } else{

            holder.recordStatus.setVisibility(View.GONE);

        }
        // The button's tag holds the edit state as a Boolean, and a null tag counts as off. The
        // first click turns deletion on and shows the done label, and the next click turns it off
        // again. notifyDataSetChanged runs first, asking the list to rebind its rows.
        holder.NewsV2_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                    if (holder.NewsV2_edit.getTag() != null && (boolean) holder.NewsV2_edit.getTag()) {


                        holder.NewsV2_edit.setTag(false);
                        enableNewsDeletion(false);
                        holder.NewsV2_edit.setText(R.string.str_news_edit);
                    } else {
                        holder.NewsV2_edit.setTag(true);
                        enableNewsDeletion(true);
                        holder.NewsV2_edit.setText(R.string.str_news_done);
                    }

            }
        });


    }

    /**
     * The context given to the constructor must be a NewsOffers activity; any other context makes
     * this cast throw ClassCastException.
     */
    private void enableNewsDeletion(boolean enable) {
        NewsOffers mNewsOffers = (NewsOffers) context2;
        mNewsOffers.enableDeletion(enable);
    }

    /**
     * Counts the items that are not news, which means the offers.
     */
    private int getSizeOfOffers() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isNews()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the values of an offer item.
     */

    protected void bindOfferItem(final ViewHolder holder, UserReward userReward){

        // Offer rows show the overlay when the layout defines it, the reverse of news rows.
        if(holder.imageNotificationOverlay != null){

            holder.imageNotificationOverlay.setVisibility(View.VISIBLE);
        }

        holder.offerTitle.setText(userReward.getName());
        holder.offerDesc.setText(userReward.getDescription());

        // Only the default case sets needToShow to false, which leaves the date text's colour
        // unchanged; bgColor starts as the older-than-a-week colour.
        boolean needToShow = true;

        int bgColor = R.color.NewsV2_offers_olderthanweek;
        String dateTime = "";

        if(userReward.getEndDateTZ() != null){

            dateTime = dateUtil.setExpiryDateOnScreen(context, userReward.getEndDateTZ(), context.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        }

        // The expiry bucket picks colour and text. TODAY and WITHIN_24HR use the today colour,
        // WITHIN_WEEK the this-week colour, FAR the older colour, and PASSED grey with the expired
        // label. TODAY and PASSED replace the formatted date, while the other cases prefix it with
        // the expires label.
        switch (dateUtil.getExpiryDateDifference(context, userReward.getEndDateTZ())){

            case TODAY:

                bgColor = R.color.NewsV2_offers_today;
                dateTime = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);

                setRecordStatus(holder.recordStatus,true,userReward);

                break;

            case WITHIN_24HR:

                bgColor = R.color.NewsV2_offers_today;
                dateTime = context.getString(R.string.str_expires) + dateTime;

                setRecordStatus(holder.recordStatus,true,userReward);

                break;

            case WITHIN_WEEK:

                bgColor = R.color.NewsV2_offers_thisweek;
                dateTime = context.getString(R.string.str_expires) + dateTime;

                setRecordStatus(holder.recordStatus,true,userReward);

                break;


            case FAR:

                bgColor = R.color.NewsV2_offers_olderthanweek;
                dateTime = context.getString(R.string.str_expires) + dateTime;

                setRecordStatus(holder.recordStatus,true,userReward);

                break;

            case PASSED:

                dateTime = context.getString(R.string.str_expired);

                bgColor = R.color.NewsV2_text_grey;

                setRecordStatus(holder.recordStatus,false,userReward);

                break;

            default:

                needToShow = false;
                setRecordStatus(holder.recordStatus,true,userReward);

                break;
        }

        // -- Tomorrow logic
        if(context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
            if (null != userReward.getEndDateTZ() && !userReward.getEndDateTZ().isEmpty()) {
                SimpleDateFormat format = new SimpleDateFormat(dateUtil.getFormat(userReward.getEndDateTZ()));
                Date date = null;
                try {
                    date = format.parse(userReward.getEndDateTZ());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Changing date format
                SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
                // Formatting both dates as dd-MM-yyyy and parsing them back drops the time of day,
                // so diff covers whole days. Ending tomorrow gives 24 hours and ending today gives
                // 0. Ending in two days gives 48, and a past date gives a negative value; both
                // keep the switch result.
                String inputText = f.format(date);
                String currentText = f.format(new Date());

                long diffHours = 0;
                try {
                    Date d1 = f.parse(inputText);
                    Date d2 = f.parse(currentText);
                    long diff = d1.getTime() - d2.getTime();

                    diffHours = diff / (60 * 60 * 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (diffHours > 0 && diffHours <= 24) {
                    bgColor = R.color.NewsV2_offers_thisweek;
                    dateTime = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);
                } else if (diffHours == 0) {

                    bgColor = R.color.NewsV2_offers_today;
                    dateTime = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
                }
            }
        }
        // Colours are applied after the tomorrow override, so the override's bgColor wins.
        applyColorScheme(holder,bgColor,needToShow);

        holder.dateTime.setText(dateTime);

        // The thumbnail loads with defaultImageOptions, so an empty or failing URL shows the
        // launcher icon.
        imageLoader.displayImage(userReward.getThumbnail(), holder.imageItem, defaultImageOptions);

    }

    /**
     * The coloured view's background and the offer title share one colour resource; the date text
     * is recoloured only when needToShow is true.
     */
    protected void applyColorScheme(ViewHolder holder, int bgColor, boolean needToShow){

        holder.coloredView.setBackgroundResource(bgColor);

        holder.offerTitle.setTextColor(context.getResources().getColor(bgColor));

        if(needToShow){
            holder.dateTime.setTextColor(context.getResources().getColor(bgColor));
        }
    }

    /**
     * Looks up the row's views once per inflate and stores itself as the row's tag. The overlay
     * image is optional and stays null when the layout lacks it, which is why both binders
     * null-check it.
     */
    protected class ViewHolder{

        public View coloredView;
        public TextView offerTitle;
        public TextView offerDesc;
        public TextView newsDesc;
        public TextView dateTime;
        public RelativeLayout item_notification_body;
        public View arrow;
        public ImageView recordStatus;
        public ImageView imageItem;
        public ImageView imageNotificationOverlay;
        public TextView NewsV2_edit;
        public RelativeLayout headerLayout;
        public View view_sep;

        public ViewHolder(View itemView) {

            coloredView = itemView.findViewById(R.id.item_notification_coloredView);

            arrow = itemView.findViewById(R.id.item_notification_arrow);

            NewsV2_edit = (TextView) itemView.findViewById(R.id.NewsV2_edit);

            offerTitle = (TextView) itemView
                    .findViewById(R.id.item_notification_offer_title);

            offerDesc = (TextView) itemView
                    .findViewById(R.id.item_notification_offer_desc);

            newsDesc = (TextView) itemView
                    .findViewById(R.id.item_notification_news);

            dateTime = (TextView) itemView
                    .findViewById(R.id.item_notification_tv_date_time);

            item_notification_body = (RelativeLayout) itemView
                    .findViewById(R.id.item_notification_body);

            imageItem = (ImageView) itemView
                    .findViewById(R.id.item_notification_image);

            recordStatus = (ImageView) itemView
                    .findViewById(R.id.item_notification_status);

            if(itemView.findViewById(R.id.item_notification_image_overlay) != null){

                imageNotificationOverlay = (ImageView) itemView.findViewById(R.id.item_notification_image_overlay);
            }

            itemView.setTag(this);
        }

    }
}
