/*
 * Shows the detail of one reward offer: picture, name, description, expiry date coloured by how
 * soon it expires, and for offers that start later a start date, plus a redeem button. newInstance
 * stores the UserReward as a serializable argument, and onCreateView reads it back and runs the
 * protected steps in a fixed order: image options, view lookup, thumbnail, texts, date views, then
 * the expiry text. Redeem first checks internet access, then asks for confirmation, and on OK
 * passes the reward to the host activity through INewsDetailOfferV2Fragment. The steps share state
 * through protected fields.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galberia.R;
import com.galberia.adaptor.OfferExpiry;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserReward;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

public class NewsDetailOfferV2Fragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; it receives the reward once the user confirms redemption.
     */
    protected INewsDetailOfferV2Fragment listener = null;
    protected ImageView pictureView;
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView dateView;
    protected TextView startDateView;
    protected View redeemButton;
    protected View rootView;

    /**
     * Argument key under which newInstance stores the reward and onCreateView reads it back.
     */
    private static final String DESCRIBABLE_KEY = "userReward_key";
    protected UserReward userReward;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageOptions;
    protected Dialogs dialogs;
    protected String thumbnailUrl;
    protected DateUtility dateUtility = null;
    protected Activity activity = null;
    /**
     * Starts empty, so the date view shows nothing when the reward has no expiry date.
     */
    protected String expiryDate = "";
    protected View picContainer;
    /**
     * Stays false when the reward has no start date, which hides the start date view.
     */
    protected boolean isFuture;
    /**
     * Colour resource chosen in updateDateViews and applied in setDateText.
     */
    protected int colorRes;

    public interface INewsDetailOfferV2Fragment {
        void onRedemptionClick(final UserReward userReward);
    }

    @Override public void onClick(View v) {
        // Only the redeem button is handled; without connectivity an alert is shown instead of the
        // confirmation dialog.
        int id = v.getId();
        if (id == R.id.fragment_newsdetailv2_btnRedeem) {
            try {
                if (Util.hasInternetAccess(getActivity()))
                    showRedeemDialog(userReward);
                else
                    Alert.showAlertView(getActivity());

            } catch (Exception exception) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public static NewsDetailOfferV2Fragment newInstance(UserReward userReward) {
        // The reward travels in the fragment arguments, which the framework keeps when it
        // recreates the fragment.
        NewsDetailOfferV2Fragment newsDetailFragment = new NewsDetailOfferV2Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DESCRIBABLE_KEY, userReward);
        newsDetailFragment.setArguments(bundle);
        return newsDetailFragment;
    }

    /**
     * This method initializes all the Views
     */
    protected void initViews() {
        redeemButton = rootView.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
        pictureView = (ImageView) rootView.findViewById(R.id.fragment_newsdetailv2_pic);
        titleView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_title);
        descriptionView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_desc);
        dateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_date);
    }

    @Override public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the host does not implement
        // INewsDetailOfferV2Fragment.
        listener = (INewsDetailOfferV2Fragment) activity;
    }

    /**
     * This method is used to set Color for Expiry
     *
     * @param expiry
     */
    protected void setExpiryColor(OfferExpiry expiry) {
        // Maps the expiry to one of three colours: today, tomorrow or this week, and anything
        // else.
        if (expiry == UserReward.Expiry.TODAY)
            colorRes = R.color.NewsV2_offers_today;
        else if (expiry == UserReward.Expiry.TOMORROW || expiry == UserReward.Expiry.THIS_WEEK)
            colorRes = R.color.NewsV2_offers_thisweek;
        else
            colorRes = R.color.NewsV2_offers_olderthanweek;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container, false);
        activity = getActivity();
        dateUtility = new DateUtility(activity);
        // The order below matters: initViews must run before loadThumbnail and updateDateViews,
        // which use the views, and updateDateViews must run before setDateText, since it fills
        // expiryDate and colorRes.
        userReward = (UserReward) getArguments().getSerializable(DESCRIBABLE_KEY);
        imageLoader = ImageLoader.getInstance();
        initImageOptions();
        initViews();
        loadThumbnail();
        titleView.setText(userReward.getName());
        descriptionView.setText(userReward.getDescription());
        updateDateViews();
        setDateText(expiryDate,colorRes);
        redeemButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * This method opens the RedeemDialog
     *
     * @param userReward
     */
    protected void showRedeemDialog(final UserReward userReward) {
        dialogs = new Dialogs(getActivity());
        // OK passes this reward to the host; cancel does nothing.
        dialogs.showDialog(getString(R.string.str_redeem),
                getString(R.string.reddem_confirmation_msg), true, new Dialogs.DialogListner() {
                    @Override public void onOkListner(String enteredText) {
                        listener.onRedemptionClick(userReward);
                    }

                    @Override public void onCancelListner() {

                    }
                });
    }

    /**
     * This method is used to set dates and their colors
     *
     * @param date
     * @param colorRes
     */
    protected void setDateText(String date, int colorRes) {
        // colorRes is a resource id, resolved to a colour through the activity's resources.
        dateView.setTextColor(activity.getResources().getColor(colorRes));
        dateView.setText(date);
    }

    /**
     * This method updates the rest of UI depending upon the Offer
     */
    protected void updateDateViews() {
        if (userReward.getStartDateTZ() != null) {
            isFuture = dateUtility.isFutureDate(activity, userReward.getStartDateTZ());
        }
        //Show the start date only for future rewards
        if (isFuture) {
            // The start date view is optional in the layout, so both branches look it up before
            // use.
            if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
                startDateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
                startDateView.setVisibility(View.VISIBLE);
                //set start Date on screen
                if (userReward.getStartDateTZ() != null) {
                    String date = dateUtility.setStartDateOnScreen(userReward.getStartDateTZ(),
                            activity.getString(R.string.date_offersExpiryTimeFormat));
                    // The formatted date fills the placeholder of str_offers_start_date.
                    startDateView.setText(getResources().getString(R.string.str_offers_start_date, date));
                }
            }
        } else {
            if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
                startDateView = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
                startDateView.setVisibility(View.GONE);
            }
        }
        redeemButton.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);
        // With no expiry category the colour falls back to the older-than-a-week colour.
        if (userReward.getOfferExpiry() != null)
            setExpiryColor(userReward.getOfferExpiry());
        else
            colorRes = R.color.NewsV2_offers_olderthanweek;

        if (!TextUtils.isEmpty(userReward.getExpiryDate())) {
            expiryDate = userReward.getExpiryDate();
        }
    }

    /**
     * This method loads a thumbnail for news and offers manually
     */
    protected void loadThumbnail() {
        // thumbnailUrl stays null when the reward has no thumbnail, and the loader then shows
        // icon_default through showImageForEmptyUri.
        if (!TextUtils.isEmpty(userReward.getThumbnail())) {
            thumbnailUrl = userReward.getThumbnail();
        }
        // With the container in the layout, the first load goes through a listener that picks a
        // scale type; without it the image is shown directly.
        if (rootView.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {
            picContainer = (View) rootView.findViewById(R.id.fragment_newsdetailv2_pic_container);
            imageLoader.displayImage(thumbnailUrl, pictureView, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete (final String imageUri, View view, final Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    //pick the scale type from the loaded bitmap, then show the image again
                    if (loadedImage != null || (imageUri != null && imageUri.length()>0)) {
                        if (getActivity() != null && isAdded()) {
                            // An image exactly the container's size is stretched with FIT_XY; any
                            // other size is scaled to fill and cropped, e.g. 600x300 in a 600x400
                            // container.
                            final int width = loadedImage.getWidth();
                            final int height = loadedImage.getHeight();
                            final int containerHeight = picContainer.getHeight();
                            if (width == picContainer.getWidth() && height == containerHeight) {
                                pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else {
                                pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // URIs containing the configured thumbnail name switch to
                            // CENTER_INSIDE, so the whole image fits without cropping.
                            if (imageUri.contains(getString(R.string.str_galberia_thumb_image_name))) {
                                pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                        }
                        // This second call has no listener, so it does not start the scale
                        // selection again; it also runs when the fragment is no longer added.
                        imageLoader.displayImage(thumbnailUrl, pictureView, imageOptions);
                    }
                }
            });
        } else
            imageLoader.displayImage(thumbnailUrl, pictureView, imageOptions);
    }

    /**
     * This method initializes the imageOptions and sets the default image
     */
    protected void initImageOptions() {
        // Images are cached in memory and on disk; empty URIs and failed loads both show
        // icon_default.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_default)
                .showImageOnFail(R.drawable.icon_default)
                .cacheOnDisc(true).build();
    }
}
