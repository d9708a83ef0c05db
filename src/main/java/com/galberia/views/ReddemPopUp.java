/*
 * Builds a points-redemption panel. The constructor inflates a reward layout, shows the available
 * points, and adds one row per redeemable item, each built by an inner ReddemItemView. Rows whose
 * max points fit within the available points become clickable. Tapping one highlights it and
 * stores its id, points, discount amount and the saved store location in the outer fields. The
 * redeem button checks the stored points against a limit from resources, asks for confirmation,
 * and passes the stored selection to the listener. Callers take the panel from getRedeemItemView
 * and must call setRedeemListener, or a press does nothing beyond the limit check.
 */
package com.galberia.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.models.RedeemableItem;
import com.galberia.services.Dialogs;

import java.util.ArrayList;

public class ReddemPopUp {

    /**
     * Receives the selection only after the user confirms the dialog.
     */
    public interface OnRedeemListener {

        void redeemPoints(int pointsToredeem, int item_id, String discountAmount, int storeLocationId);
    }

    public class MutableInt {
        private int value = 0;
    }

    /**
     * One item row whose click handler updates every clickable row, not only its own.
     */
    public class ReddemItemView implements View.OnClickListener {
        RedeemableItem item;
        int spareId = -1;
        int itemId = -1;
        int maxPoints = -1;
        View itemView;

        /**
         * Both values are parsed from the item's strings, so a non-numeric id or max points throws
         * NumberFormatException here.
         */
        protected ReddemItemView(RedeemableItem item) {
            this.item = item;
            this.maxPoints = Integer.valueOf(item.getMaxPoints());
            this.itemId = Integer.valueOf(item.getId());
        }

        protected View buildView() {
            itemView = layoutInflater.inflate(R.layout.view_redeem_item, rootLayout, false);
            // The view id is the item id so that onClick and itemsContainer.findViewById can find
            // the row again; two items with the same id would resolve to the first matching row.
            itemView.setId(itemId);
            // The tag carries the item so onClick can read its id, points and discount back from
            // the view.
            itemView.setTag(item);
            CustomImageView imageView = (CustomImageView) itemView.findViewById(R.id.CustomImageView_redeemItemImg);
            imageView.loadImage(item.getImage());
            TextView itemName_tv = (TextView) itemView.findViewById(R.id.redeemItemName_tv);
            itemName_tv.setText(item.getName());
            TextView itemDescription_tv = (TextView) itemView.findViewById(R.id.redeemItemDescription_tv);
            itemDescription_tv.setText(item.getDescription());
            TextView itemMaxPoints_tv = (TextView) itemView.findViewById(R.id.redeemItemMaxPoints_tv);
            itemMaxPoints_tv.setText(item.getMaxPoints());
            // Only items affordable with the current points are selectable
            if (maxPoints != 0 && redeemablePoints / maxPoints > 0) {
                // Only ids in this list take part in the highlight pass in onClick.
                clickableItemIds.add(itemId);
                itemView.setOnClickListener(this);
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            }
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // The clicked row is identified by the view id set in buildView.
            int itemId = v.getId();
            // Walks all clickable rows so the previous selection is cleared in the same pass that
            // marks the new one.
            for (int id : clickableItemIds) {
                View viewItem;
                ImageView ivdot_ReedeemItem;
                int colorResourceDrawableId;
                if (id == itemId) {
                    viewItem = v;
                    // These outer fields are what confirmRedeem and the listener read later.
                    selectedItemId = Integer.parseInt(((RedeemableItem) viewItem.getTag()).getId());
                    selectedPoints = Integer.parseInt(((RedeemableItem) viewItem.getTag()).getMaxPoints());
                    discountAmount = ((RedeemableItem) viewItem.getTag()).getDiscountAmount();
                    // The store location is read again from preferences on every selection,
                    // replacing any value given to setStoreLocationId; it is -1 when nothing is
                    // saved.
                    SharedPreferences prefs = context.getSharedPreferences("current_user", 0);
                    storeLocationId = prefs.getInt(context.getString(R.string.location_id), -1);
                    viewItem.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    ivdot_ReedeemItem = (ImageView) viewItem.findViewById(R.id.reedeemDot_iv);
                    colorResourceDrawableId = R.drawable.dot_active;
                } else {
                    // Rows other than the clicked one are looked up in the container and reset to
                    // white with the inactive dot.
                    viewItem = itemsContainer.findViewById(id);
                    maxPoints = Integer.parseInt(((RedeemableItem) viewItem.getTag()).getMaxPoints());
                    if (maxPoints != 0 && redeemablePoints / maxPoints > 0) {
                        viewItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    ivdot_ReedeemItem = (ImageView) viewItem.findViewById(R.id.reedeemDot_iv);
                    colorResourceDrawableId = R.drawable.dot;
                }
                ivdot_ReedeemItem.setImageResource(colorResourceDrawableId);
            }
        }
    }

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected Dialogs dialogs;
    protected TextView pointsTextView;
    protected LinearLayout rootLayout;
    protected LinearLayout itemsContainer;
    protected OnRedeemListener redeemListener;
    protected int redeemablePoints = -1;
    protected int selectedPoints = 0;
    protected String discountAmount = "";
    protected MutableInt counters[];
    protected ArrayList<RedeemableItem> redeemableItems;
    protected ArrayList<Integer> clickableItemIds;
    protected int selectedItemId = 0;
    protected int storeLocationId;


    public ReddemPopUp(Context context, int maxPoint, ArrayList<RedeemableItem> redeemableItems) {
        counters = new MutableInt[]{new MutableInt(), new MutableInt(), new MutableInt()};
        clickableItemIds = new ArrayList<>();
        selectedPoints = 0;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        dialogs = new Dialogs(this.context);
        // The root is created here and the reward layout is inflated into it; this is the view
        // returned by getRedeemItemView.
        rootLayout = new LinearLayout(this.context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutInflater.inflate(R.layout.view_reward, rootLayout, true);
        pointsTextView = (TextView) rootLayout.findViewById(R.id.Redeem_tv_reddemable);
        Button redeemButton = (Button) rootLayout.findViewById(R.id.Redeem_btn_popUp);
        redeemButton.setOnClickListener(onclickRedeemBtn);
        Log.e("redeemablePoint ", maxPoint + "");
        pointsTextView.setText("Redeemable points: " + maxPoint);
        // itemsContainer and redeemablePoints must be set before addRedeemItems runs, because
        // buildView reads both.
        itemsContainer = (LinearLayout) rootLayout.findViewById(R.id.Redeem_ll_ParentRewardItems);
        redeemablePoints = maxPoint;
        this.redeemableItems = redeemableItems;
        addRedeemItems(redeemableItems);
    }

    public View.OnClickListener onclickRedeemBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmRedeem();
        }
    };

    protected void confirmRedeem() {
        // The limit is parsed from a string resource on each press; when the selected points are
        // below it, a message is shown and no dialog opens. Without a selection, selectedPoints is
        // still 0.
        if (selectedPoints < Integer.parseInt(context.getString(R.string.REDEEM_LIMIT))) {
            Toast.makeText(context, context.getString(R.string.reddem_selection_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        if (redeemListener != null) {
            // The points are captured now, while the item id, discount and location are read when
            // OK is pressed, after any later row taps.
            final int points = selectedPoints;
            dialogs.showDialog("Message", context.getString(R.string.reddem_confirmation_msg), true, new Dialogs.DialogListner() {
                @Override
                public void onOkListner(String message) {
                    redeemListener.redeemPoints(points, selectedItemId, discountAmount, storeLocationId);
                }

                @Override
                public void onCancelListner() {

                }
            });
        }
    }

    /**
     * Resets the selection before building rows, so any earlier choice must be made again.
     */
    protected void addRedeemItems(ArrayList<RedeemableItem> redeemableItems) {
        selectedPoints = 0;
        for (int i = 0; i < redeemableItems.size(); i++) {
            RedeemableItem item = redeemableItems.get(i);
            ReddemItemView itemView = new ReddemItemView(item);
            itemsContainer.addView(itemView.buildView());
        }
    }

    public View getRedeemItemView() {
        return rootLayout;
    }

    public int getStoreLocationId() {
        return storeLocationId;
    }

    public void setRedeemListener(OnRedeemListener redeemListener) {
        this.redeemListener = redeemListener;
    }

    /**
     * Rebuilds all rows so affordability is checked against the new balance; for example, a row
     * greyed at 50 points becomes clickable at 500 if its max points fit.
     */
    public void setRedeemablePoints(int redeemablePoints) {
        this.pointsTextView.setText("Redeemable points: " + redeemablePoints);
        this.redeemablePoints = redeemablePoints;

        this.itemsContainer.removeAllViews();
        this.counters[0].value = 0;
        this.counters[1].value = 0;
        this.counters[2].value = 0;
        addRedeemItems(redeemableItems);
    }

    /**
     * A later row tap replaces this value with the one from preferences.
     */
    public void setStoreLocationId(int storeLocationId) {
        this.storeLocationId = storeLocationId;
    }

}
