/*
 * Fills a ListView with redemption tracking codes and styles each row by its code status.
 * Redeemable rows show a countdown and the requested amount, and expired rows show the expiry
 * date. Any other status is shown as redeemed, with its applied date and both amounts. Rows are
 * recycled through a ViewHolder stored as the row's tag, so getView restyles the shared views for
 * each status. Date strings are parsed with one resource pattern first and a second on failure, in
 * the resource default time zone.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Redemption list adapter which is being used to populate listviews in rewards
 */
public class RedemptionListAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount and getView read it directly, so it must stay non-null while the
     * list is shown.
     */
    protected ArrayList<RedeemInfo> redeemInfos;
    protected Context context;
    protected LayoutInflater inflater;

    public RedemptionListAdapter(ArrayList<RedeemInfo> list, Context context) {
        this.context = context;
        redeemInfos = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns milliseconds from now to the given date, negative once it has passed. It tries the
     * first date pattern, then the second; if both fail the result stays 0, which the caller shows
     * as 0 minutes.
     */
    protected long getMillisUntil(String dateString) {
        Date date = Calendar.getInstance().getTime();
        long millisUntil = 0L;
        try {
            Date expiryDate = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat1), dateString, context.getString(R.string.timeZoneDefault));
            millisUntil = expiryDate.getTime() - date.getTime();
        } catch (Exception e) {
            try {
                Date expiryDate = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat2), dateString, context.getString(R.string.timeZoneDefault));
                millisUntil = expiryDate.getTime() - date.getTime();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return millisUntil;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; size is read without a guard.
        return redeemInfos.size();
    }

    @Override
    public RedeemInfo getItem(int position) {
        return redeemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as the tag set in the ViewHolder
        // constructor.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated against the parent without attaching, so layout params come from the parent
            // while ListView adds the row itself.
            convertView = inflater.inflate(R.layout.redemption_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
        }
        // The tracking code is set before branching, the same way for every status.
        viewHolder.redemptionCode.setText(redeemInfos.get(position).getTrackingCode());

        // Status comparisons are case-insensitive against string resources; a status that is
        // neither redeemable nor expired falls to the redeemed branch.
        if (redeemInfos.get(position).getCodeStatus().equalsIgnoreCase(context.getString(R.string.redemption_redeemable))) {
            // this is gonna be the most active code
            // code is redeemable
            viewHolder.itemLayout.setBackgroundResource(R.color.active_bg_color);

            // Recycled rows keep the colors, sizes and typeface of their previous status, so this
            // branch sets them again.
            viewHolder.redemptionStatus.setTextColor(context.getResources().getColor(R.color.active_text_color));
            viewHolder.redemptionRequest.setTextColor(context.getResources().getColor(R.color.active_text_color));
            viewHolder.redemptionCode.setTextColor(context.getResources().getColor(R.color.active_text_color));
            viewHolder.points.setTextColor(context.getResources().getColor(R.color.active_text_color));

            viewHolder.redemptionExtra.setTextColor(context.getResources().getColor(R.color.active_text_color));
            // Bold, larger status text marks the redeemable row; the other two branches put it
            // back to 12 and normal.
            viewHolder.redemptionStatus.setTextSize(14);
            viewHolder.redemptionStatus.setTypeface(null, Typeface.BOLD);
            viewHolder.redemptionStatus.setText(context.getString(R.string.active_redemption_status));
            viewHolder.redemptionRequest.setText(context.getString(R.string.active_redemption_request));
            viewHolder.expiringInfo.setText(context.getResources().getString(R.string.str_expiringOn) + " ");

            // Whole hours and leftover minutes: 5,400,000 ms gives 1 hour, and 5,400,000 / 60,000
            // % 60 gives 30 minutes. Each line calls getMillisUntil separately, so each takes its
            // own reading of the clock.
            int hours = (int) (getMillisUntil(redeemInfos.get(position).getExpiringOn()) / (3600 * 1000));
            int minutes = (int) (getMillisUntil(redeemInfos.get(position).getExpiringOn()) / (60 * 1000) % 60);
            // With under an hour left only minutes are shown; for example, 1,800,000 ms reads as
            // 30 minutes.
            if (hours > 0) {
                viewHolder.expiringOn.setText(hours + " " + context.getString(R.string.str_hour) + " " + minutes + " " + context.getString(R.string.str_minute));
            } else {
                viewHolder.expiringOn.setText(minutes + " " + context.getString(R.string.str_minute));
            }

            // Redeemable rows show an arrow marker in the extra view; expired rows clear it.
            viewHolder.redemptionExtra.setText(">>");
            viewHolder.redemptionExtra.setTextSize(18);
            viewHolder.points.setVisibility(View.VISIBLE);
            // The amount is the requested points rounded to two decimals, after the currency sign.
            viewHolder.points.setText(context.getResources().getString(R.string.currencySign) + Util.convertDoubleToString(Util.roundOffDecimalValueUpto2digits(redeemInfos.get(position).getPointsRequested())));
        } else if (redeemInfos.get(position).getCodeStatus().equalsIgnoreCase(context.getResources().getString(R.string.redemption_expired))) {
            // this is gonna be the expired code
            // code is expired and can not be redeemed
            viewHolder.itemLayout.setBackgroundResource(R.color.expired_bg_color);
            viewHolder.redemptionStatus.setTextColor(context.getResources().getColor(R.color.expired_text_color));
            viewHolder.redemptionRequest.setTextColor(context.getResources().getColor(R.color.expired_text_color));
            viewHolder.redemptionCode.setTextColor(context.getResources().getColor(R.color.expired_text_color));
            viewHolder.points.setTextColor(context.getResources().getColor(R.color.expired_text_color));
            viewHolder.redemptionStatus.setTextSize(12);
            viewHolder.redemptionStatus.setTypeface(null, Typeface.NORMAL);
            viewHolder.redemptionRequest.setText("");
            viewHolder.redemptionStatus.setText(context.getString(R.string.expired_redemption_status));

            viewHolder.expiringInfo.setText(context.getResources().getString(R.string.str_expiredOn) + " ");
            // Same two-pattern fallback as getMillisUntil; if both fail, the text
            // Util.getFormattedDate makes from the raw string is shown instead.
            try {
                Date date = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat1), redeemInfos.get(position).getExpiringOn(), context.getString(R.string.timeZoneDefault));
                viewHolder.expiringOn.setText(Util.convertDateObjToDateString(context.getString(R.string.dateStringFormat), date));
            } catch (Exception e) {
                try {
                    Date date = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat2), redeemInfos.get(position).getExpiringOn(), context.getString(R.string.timeZoneDefault));
                    viewHolder.expiringOn.setText(Util.convertDateObjToDateString(context.getString(R.string.dateStringFormat), date));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    String text = Util.getFormattedDate(redeemInfos.get(position).getExpiringOn());
                    viewHolder.expiringOn.setText(text);
                }
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            // Expired rows hide the amount; the other two branches make it visible again for
            // recycled rows.
            viewHolder.points.setVisibility(View.GONE);
            viewHolder.redemptionExtra.setText("");
            viewHolder.redemptionExtra.setTextSize(18);
        } else {
            // this is gonna be the redeemed codes and points
            // code is redeemed and used
            viewHolder.itemLayout.setBackgroundResource(R.color.redeemed_bg_color);
            viewHolder.redemptionStatus.setTextColor(context.getResources().getColor(R.color.redeemed_text_color));
            viewHolder.redemptionRequest.setTextColor(context.getResources().getColor(R.color.redeemed_text_color));
            viewHolder.redemptionCode.setTextColor(context.getResources().getColor(R.color.redeemed_text_color));

            viewHolder.redemptionExtra.setTextColor(context.getResources().getColor(R.color.expiration_code_color));
            viewHolder.points.setTextColor(context.getResources().getColor(R.color.redeemed_text_color));
            viewHolder.redemptionStatus.setTextSize(12);
            viewHolder.redemptionStatus.setTypeface(null, Typeface.NORMAL);
            viewHolder.expiringInfo.setText(String.format("%s ", context.getString(R.string.str_appliedAt)));
            // Tries the two patterns on the update time in turn, then falls back to
            // Util.getFormattedDate.
            try {
                Date date = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat1), redeemInfos.get(position).getUpdatedAt(), context.getString(R.string.timeZoneDefault));
                viewHolder.expiringOn.setText(Util.convertDateObjToDateString(context.getString(R.string.dateStringFormat), date));
            } catch (Exception e) {
                try {
                    Date date = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat2), redeemInfos.get(position).getUpdatedAt(), context.getString(R.string.timeZoneDefault));
                    viewHolder.expiringOn.setText(Util.convertDateObjToDateString(context.getString(R.string.dateStringFormat), date));
                } catch (Exception exception) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        exception.printStackTrace();
                    }
                    String text = Util.getFormattedDate(redeemInfos.get(position).getExpiringOn());
                    viewHolder.expiringOn.setText(text);
                }
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            viewHolder.redemptionStatus.setText(context.getString(R.string.redeemed_redemption_status));
            viewHolder.redemptionRequest.setText(context.getString(R.string.redeemed_redemption_request));
            viewHolder.redemptionExtra.setTextSize(9);
            viewHolder.expiringInfo.setTextSize(9);
            viewHolder.expiringOn.setTextSize(9);

            // The extra line shows the requested amount while the points view shows the amount
            // actually redeemed, both rounded to two decimals.
            viewHolder.redemptionExtra.setText(context.getString(R.string.str_credit_requested) + Util.convertDoubleToString(Util.roundOffDecimalValueUpto2digits(redeemInfos.get(position).getPointsRequested())));
            viewHolder.points.setVisibility(View.VISIBLE);
            viewHolder.points.setText(context.getResources().getString(R.string.currencySign) + Util.convertDoubleToString(Util.roundOffDecimalValueUpto2digits(redeemInfos.get(position).getRedeemedPoints())));
        }
        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row and stores itself as the row's tag so
     * getView can reuse it.
     */
    class ViewHolder {

        private TextView redemptionCode, expiringOn, points, redemptionStatus, redemptionRequest, expiringInfo, redemptionExtra;
        RelativeLayout itemLayout;

        public ViewHolder(View v) {

            redemptionCode = (TextView) v.findViewById(R.id.tvRedemptionCode);
            expiringOn = (TextView) v.findViewById(R.id.tvExpiringOn);
            points = (TextView) v.findViewById(R.id.tvPoints);
            expiringInfo = (TextView) v.findViewById(R.id.expirationInfo);
            redemptionStatus = (TextView) v.findViewById(R.id.tvCodeStatusMessage);
            redemptionRequest = (TextView) v.findViewById(R.id.tvRedemptionRequest);
            redemptionExtra = (TextView) v.findViewById(R.id.tvExtra);

            itemLayout = (RelativeLayout) v.findViewById(R.id.listItem);

            v.setTag(this);

        }
    }
}
