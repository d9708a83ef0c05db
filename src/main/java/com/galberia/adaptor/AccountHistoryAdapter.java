/*
 * Binds a list of AccountHistory records to list rows built from the item_account_history layout,
 * reusing recycled rows through a ViewHolder kept in each row's tag. getView gets or creates the
 * holder and lets styleHolder set colours and arrow visibility from the record's pending state and
 * event name. It then fills every text field through setTextOrEmpty, which blanks any field whose
 * value is null, and last calls the onItemBound hook that subclasses may override. Errors while
 * counting, looking up or binding are caught, and the stack trace is printed only in non-release
 * builds.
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
import com.galberia.models.AccountHistory;
import com.galberia.utilities.DateUtility;

import java.util.ArrayList;

public class AccountHistoryAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected ArrayList<AccountHistory> historyList;
    protected Context context;
    /**
     * Created once in the constructor and used for every row to format the record date with the
     * date_UserNotificationFormat pattern.
     */
    protected DateUtility dateUtil = null;

    public AccountHistoryAdapter(ArrayList<AccountHistory> historyList, Context context) {
        this.historyList = historyList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        dateUtil = new DateUtility(context);
    }

    @Override
    public int getCount() {
        // A null list throws here and the catch falls through to 0, so an adapter built without a
        // list shows no rows.
        try {
            return historyList.size();
        }
        catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public AccountHistory getItem(int position) {
        try {
            // A null list or an out-of-range position returns null, and getView's own catch then
            // absorbs the NullPointerException from using it.
            return historyList.get(position);
        }
        catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder = null;
            if (convertView != null) {
                // Reuse the ViewHolder stored on the recycled row
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_account_history, null);
                holder = new ViewHolder(convertView);
            }
            // Styling runs on every bind because a recycled row still carries the colours and
            // arrow state of the record it showed before; styleHolder sets both cases so nothing
            // stale remains.
            styleHolder(holder, getItem(position));

            setTextOrEmpty(getItem(position).getTitle(), holder.bodyTitle);
            setTextOrEmpty(getItem(position).getDescription(), holder.bodyMessage);

            setTextOrEmpty(getItem(position).getProcessedValue(), holder.bodyPoints);
            setTextOrEmpty(getItem(position).getSubValue(), holder.bodyPointsSecondary);

            setTextOrEmpty(getItem(position).getBarColumnFirst(), holder.footerPoints);
            setTextOrEmpty(getItem(position).getBarColumnSecond(), holder.footerRewards);
            setTextOrEmpty(getItem(position).getBarColumnThird(), holder.footerItems);
            // If the date cannot be converted, the exception ends binding here and onItemBound is
            // skipped for this row.
            setTextOrEmpty(dateUtil.convertDate(context, getItem(position).getDate(), context.getResources().getString(R.string.date_UserNotificationFormat)), holder.bodyDate);
            // Called after all fields are set, so an override can replace any text or colour
            // chosen above.
            onItemBound(position, holder);
        }
        catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // After a failure the row comes back only as far as it was bound.
        return convertView;
    }

    protected void setTextOrEmpty(String value, TextView tv) {
        setTextWithAffixes(value, tv, "", "");
    }

    protected void setTextWithAffixes(String value, TextView tv, String prefix, String suffix) {
        // For example, value "120" with prefix "+" and suffix " pts" shows "+120 pts", while a
        // null value shows an empty string instead of the text "null".
        tv.setText((value != null) ? (prefix + value + suffix) : "");
    }

    /**
     * Empty by default.
     */
    protected void onItemBound(int position, ViewHolder holder) {}

    protected void styleHolder(ViewHolder holder, AccountHistory accountHistory) {
        // A pending record takes the pending colours whatever its event name, so the point colour
        // rule below applies only to settled records.
        if (accountHistory.isPendingRefresh()) {
            holder.body.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body_pending));
            holder.footer.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer_pending));
            holder.footerItems.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
            holder.footerRewards.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
            holder.footerPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
            holder.bodyPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
            holder.bodyPointsSecondary.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
        } else {
            holder.body.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body));
            holder.footer.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer));
            holder.footerItems.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
            holder.footerRewards.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
            holder.footerPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
            // Event names containing "Redemption" get the positive point colour and all others the
            // negative one; a null event name throws here and getView's catch stops the bind.
            if (accountHistory.getEventName().contains("Redemption")) {
                holder.bodyPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
                holder.bodyPointsSecondary.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
            } else {
                holder.bodyPoints.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
                holder.bodyPointsSecondary.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
            }
        }

        // Show/Hide arrow
        if (accountHistory.getEventName().contains("Redemption") && accountHistory.getEventDeatils() != null)
            holder.arrow.setVisibility(View.VISIBLE);
        else
            holder.arrow.setVisibility(View.INVISIBLE);
    }

	// "holder" pattern: caches the row's child views
	protected class ViewHolder {
		// Global
		public View body;
        public View footer;
        public View arrow;

		// Body
		public TextView bodyTitle;
        public TextView bodyPoints;
        public TextView bodyPointsSecondary;
        public TextView bodyDate;
		public TextView bodyMessage;

		// Footer
		public TextView footerPoints;
        public TextView footerRewards;
		public TextView footerItems;

		/**
		 * Looks up each child view once so later binds of a recycled row skip findViewById.
		 */
		public ViewHolder(View v) {
  
			// Global
            body = v.findViewById(R.id.AccountHistory_body);
            footer = v.findViewById(R.id.AccountHistory_footer);
            
            // Body
            bodyPoints = (TextView) v.findViewById(R.id.AccountHistory_body_points);
            bodyTitle = (TextView) v.findViewById(R.id.AccountHistory_body_title);
            bodyDate = (TextView) v.findViewById(R.id.AccountHistory_body_date);
            bodyPointsSecondary = (TextView) v.findViewById(R.id.AccountHistory_body_points_secondary);
        	bodyMessage = (TextView) v.findViewById(R.id.AccountHistory_body_message);
            
            // Footer
            footerRewards = (TextView) v.findViewById(R.id.AccountHistory_footer_Rewards);
            footerPoints = (TextView) v.findViewById(R.id.AccountHistory_footer_points);
            footerItems = (TextView) v.findViewById(R.id.AccountHistory_footer_items);
            
            // Arrow
            arrow = v.findViewById(R.id.AccountHistory_deatils_arrow);            
  
			// Storing the holder as the tag is what lets getView recover it from convertView.
			v.setTag(this);
		}
	}
}
