/*
 * Turns a list of user rewards into RecyclerView rows showing title, description, thumbnail and an
 * expiry label. setDataSource drives the setup. It builds image options, picks a parse pattern
 * from the first reward with an end date, and takes the current time in that pattern. It then
 * walks the list, drops expired rewards and labels the rest. bindOffer relies on that pass for
 * each reward's thumbnail URL and expiry text, and OfferViewHolder reports row taps through the
 * listener given to the constructor.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserReward;
import com.galberia.utilities.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class OfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<UserReward> rewards;
    protected Context context;
    protected ImageLoader imageLoader;
    /**
     * expiryParseFormat reads reward end dates and truncates the current time; expiryDisplayFormat
     * renders the date shown in labels for expiries more than two days away.
     */
    protected SimpleDateFormat expiryDisplayFormat, expiryParseFormat;
    /**
     * Set once per setDataSource call, so every reward in one filtering pass is judged against the
     * same instant.
     */
    protected Date currentDate;
    protected final long oneHourMillis = 3600 * 1000;
    protected int weekHours = 168;
    protected DateUtility dateUtility;
    protected final OnOfferItemClickListener listener;
    protected DisplayImageOptions displayOptions;

    public interface OnOfferItemClickListener {
        void onOfferItemClick(int position);
    }

    public OfferListAdapter(Context context, OnOfferItemClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.dateUtility = new DateUtility(this.context);
    }

    /**
     * Formatting now and parsing it back with the same pattern drops any fields the pattern lacks,
     * so the current time has the same precision as the parsed end dates. On failure currentDate
     * keeps its previous value.
     */
    protected void refreshCurrentDate() {
        try {
            String currentDateString = expiryParseFormat.format(new Date());
            currentDate = expiryParseFormat.parse(currentDateString);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    protected void bindOffer(RecyclerView.ViewHolder holder, int position) {
        OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        UserReward reward = rewards.get(position);
        // In this adapter only applyExpiry writes the label, so rewards with no end date or an
        // unparseable one show whatever expiry text the model already had, or none.
        if (reward.getExpiryDate() == null || reward.getExpiryDate().length() <= 0) {
            offerViewHolder.offerExpiry.setVisibility(View.GONE);
        } else {
            offerViewHolder.offerExpiry.setVisibility(View.VISIBLE);
            offerViewHolder.offerExpiry.setText(reward.getExpiryDate());
        }
        offerViewHolder.offerDesc.setText(reward.getDescription());
        String url = "";
        // The thumbnail is loaded only when the reward has an image; otherwise the empty URL makes
        // the loader show the launcher drawable set in initDisplayOptions.
        if (!TextUtils.isEmpty(reward.getImage())) {
            url = reward.getThumbnail();
        }
        imageLoader.displayImage(url, offerViewHolder.offerImageView, displayOptions);
        offerViewHolder.offerTitle.setText(reward.getName());
    }

    protected void copyImageToThumbnail(UserReward reward) {
        reward.setThumbnail(reward.getImage());
    }

    /**
     * Buckets by whole hours left, tested in order: 0 to 24 is today, 25 to 48 tomorrow, 49 to 168
     * the formatted date with THIS_WEEK, and anything else the formatted date with
     * OLDER_THAN_WEEK. For example, 30 hours left passes the second test and reads as tomorrow.
     */
    protected void applyExpiry(UserReward reward, Date expiryDate, long diffHours) {
        UserReward.Expiry expiry;
        if (diffHours >= 0 && diffHours <= 24) {
            expiry = UserReward.Expiry.TODAY;
            reward.setExpiryDate(context.getString(R.string.str_offer_expires, context.getString(R.string.str_Today)));
        } else if (diffHours > 24 && diffHours <= 48) {
            expiry = UserReward.Expiry.TOMORROW;
            reward.setExpiryDate(context.getString(R.string.str_offer_expires, context.getString(R.string.str_Tomorrow)));
        } else if (diffHours > 24 && diffHours <= weekHours) {
            expiry = UserReward.Expiry.THIS_WEEK;
            reward.setExpiryDate(context.getString(R.string.str_offer_expires, expiryDisplayFormat.format(expiryDate)));
        } else {
            expiry = UserReward.Expiry.OLDER_THAN_WEEK;
            reward.setOfferExpiry(expiry);
            reward.setExpiryDate(context.getString(R.string.str_offer_expires, expiryDisplayFormat.format(expiryDate)));
            return;
        }
        reward.setOfferExpiry(expiry);
    }

    /**
     * Takes the pattern DateUtility derives from the first reward that has an end date and uses it
     * for the whole list; only when no pattern has been set does it fall back to a string
     * resource.
     */
    protected void initDateFormats(ArrayList<UserReward> rewards) {
        for (UserReward reward : rewards) {
            if (!TextUtils.isEmpty(reward.getEndDateTZ())) {
                String dateFormat = dateUtility.getFormat(reward.getEndDateTZ());
                expiryParseFormat = new SimpleDateFormat(dateFormat);
                break;
            }
        }
        if (expiryParseFormat == null) {
            //fallback
            expiryParseFormat = new SimpleDateFormat(context.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        }
    }

    protected void initDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheOnDisc(true)
                .build();
    }

    protected void filterExpiredOffers(ArrayList<UserReward> rewards) {
        expiryDisplayFormat = new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat));
        final DateUtility dateUtility = new DateUtility(context);

        // Removing through the iterator is what lets expired rewards leave the list during the
        // loop. The list is the reference stored by setDataSource, so the caller's list shrinks
        // too.
        for (Iterator<UserReward> i = rewards.iterator(); i.hasNext(); ) {
            UserReward reward = i.next();
            copyImageToThumbnail(reward);
            if (!TextUtils.isEmpty(reward.getEndDateTZ())) {
                String format = this.dateUtility.getFormat(reward.getEndDateTZ());
                String convertedDate = dateUtility.setExpiryDateOnScreen(context, reward.getEndDateTZ(), format);
                try {
                    Date expiryDate = expiryParseFormat.parse(convertedDate);
                    if (currentDate.after(expiryDate)) {
                        //expired offer
                        i.remove();
                        continue;
                    }
                    // Integer division truncates, so an expiry 90 minutes away gives 1 hour, and
                    // 24 hours 59 minutes still counts as 24, which is today.
                    long diffHours = (expiryDate.getTime() - currentDate.getTime()) / oneHourMillis;
                    applyExpiry(reward, expiryDate, diffHours);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rewards != null ? rewards.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOffer(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(this, itemView, listener);
    }

    /**
     * Order matters: the parse format must exist before currentDate is computed, and currentDate
     * must be fresh before filtering labels or removes anything.
     */
    public void setDataSource(ArrayList<UserReward> rewards) {
        this.rewards = rewards;
        initDisplayOptions();
        initDateFormats(this.rewards);
        if (expiryParseFormat != null) {
            refreshCurrentDate();
            filterExpiredOffers(this.rewards);
        }
    }
}
