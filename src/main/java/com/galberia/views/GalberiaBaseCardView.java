package com.galberia.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.services.DeviceResourceHandler;

import java.util.ArrayList;

/**
 * Punch card of a visit-based card: the card background with one slot per required punch, laid
 * out in rows. Punched slots show a stamp, the others an empty hole. Each instance builds one
 * card and returns itself, so callers create a new instance for every card they show.
 */
public class GalberiaBaseCardView extends LinearLayout {
	/**
	 * Slots per row. A card with up to this many punches uses one row; a larger one is split into
	 * two rows.
	 */
	protected static final int MAX_SLOTS_PER_ROW = 5;
	protected static final int PADDING_DIP = 12;

	protected Context context;

	public GalberiaBaseCardView(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * A card with one stamp per check-in in the list.
	 */
	public View getGalberiaCardView(ArrayList<CheckinDetails> checkins) {
		populateCard((checkins != null) ? checkins.size() : 0);
		return this;
	}

	/**
	 * Fills renderView, a ViewGroup of the caller's layout, with the card and returns renderView.
	 */
	public View getGalberiaCardView(ArrayList<CheckinDetails> checkins, View renderView) {
		populateCard((checkins != null) ? checkins.size() : 0);
		ViewGroup renderGroup = (ViewGroup) renderView;
		// renderView must be a ViewGroup; its earlier children are dropped.
		renderGroup.removeAllViews();
		renderGroup.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return renderView;
	}

	/**
	 * A card whose first punchIndex slots are stamped. The slot views have their index as id, so
	 * the punch animation finds the next hole with findViewById(punchIndex).
	 */
	public View getGalberiaCardView(int punchIndex) {
		populateCard(punchIndex);
		return this;
	}

	/**
	 * The slot count comes from the current card. A required punch count of zero is treated as 5,
	 * as Card does when it counts cards.
	 */
	protected int getRequiredPunches() {
		Card card = GalberiaApplication.getAppliation().getCurrentCard();
		int requiredPunches = (card != null) ? card.getRequiredPunches() : 0;
		// Also covers a missing card, so the row arithmetic never divides by zero.
		return (requiredPunches > 0) ? requiredPunches : 5;
	}

	protected void populateCard(int punchCount) {
		// Lets a repeated call rebuild the card instead of appending slots.
		removeAllViews();
		setBackgroundResource(R.drawable.card_bg_image);
		int paddingPx = DeviceResourceHandler.getInstance(context).convertDIPToPX(PADDING_DIP);
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

		int requiredPunches = getRequiredPunches();
		// Ceiling division: 8 punches make two rows of 4, 7 punches make rows of 4 and 3.
		int rowCount = (requiredPunches + MAX_SLOTS_PER_ROW - 1) / MAX_SLOTS_PER_ROW;
		// Spreads slots evenly over the rows, e.g. 12 punches make three rows of 4.
		int slotsPerRow = (requiredPunches + rowCount - 1) / rowCount;

		LinearLayout row = null;
		for (int index = 0; index < requiredPunches; index++) {
			// Index 0 always starts a row, so row is never null below; slotsPerRow is at least 1
			// because getRequiredPunches never returns less than 1.
			if (index % slotsPerRow == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				// Zero height with weight 1 splits the card height equally between rows.
				addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
			ImageView slot = new ImageView(context);
			// Ids start at 0 and repeat in every instance, so look them up within this view.
			slot.setId(index);
			slot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			slot.setAdjustViewBounds(true);
			// A punchCount of zero or less stamps no slot; one above the slot count stamps all.
			slot.setImageResource(index < punchCount ? R.drawable.card_stamp : R.drawable.card_hole_empty);
			row.addView(slot, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Slots of a short last row keep the width of the full rows.
		if (row != null) {
			row.setWeightSum(slotsPerRow);
		}
	}
}
