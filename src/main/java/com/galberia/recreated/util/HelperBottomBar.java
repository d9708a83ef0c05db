/*
 * Builds a horizontal bottom tab bar from a list of BottomBarTab models and keeps the badge views
 * of the reward and news tabs so counts can be updated later. Callers fill the list with addTab,
 * then call drawBottomBar with a BarType. For each tab it inflates the tab layout, styles it for
 * that type, wires its click handling, gives it an equal weight and adds it to a freshly inflated
 * bar. The active tab is disabled instead of getting a listener. Badge text views found while
 * drawing are stored in fields and reused by setBadgeCount and setBadgeCountOnRewardTab, which
 * animate a positive count in or hide the view.
 */
package com.galberia.recreated.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.BaseNewsActivity;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BottomBarTab;

import java.util.ArrayList;

public class HelperBottomBar {

	protected Activity activity = null;
	protected LayoutInflater inflater;
	/**
	 * Tabs are drawn in list order, and a tab's index becomes its view id.
	 */
	protected ArrayList<BottomBarTab> tabs = new ArrayList<BottomBarTab>();
	protected LinearLayout bottomBar;
	/**
	 * Only drawBottomBar sets these. They stay null until a bar with a reward or news tab is
	 * drawn, and drawing a later bar without such a tab does not clear them.
	 */
	protected TextView rewardBadge, newsBadge;

	public enum BarType {
		/**
		 * tabs with image only
		 */
		Images,

		/**
		 * tabs with selected and deselected background
		 */
		Image_Background,

		/**
		 * tabs with image and text
		 */
		Images_WithText,

		/**
		 * tabs with image and text on both
		 */
		Image_Background_WithText_Background
	}

	/**
	 * The activity is kept for resources, assets and the instanceof check in showBadge.
	 */
	public HelperBottomBar(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void addTab(BottomBarTab bt) {
		tabs.add(bt);
	}

	public void clearTabs() {
		tabs.clear();
	}

	/**
	 * An empty or null description leaves the container's existing description as it is.
	 */
	private void setContentDescription(final BottomBarTab bbtab,
			View tabContainer) {
		if (!TextUtils.isEmpty(bbtab.getContentDescription()))
			tabContainer.setContentDescription(bbtab.getContentDescription());
	}

	/**
	 * A null view does nothing. When allowBadgeforOtherTab is set, or the activity is not a
	 * BaseNewsActivity, a count above zero is shown and animated, and zero or less hides the view.
	 * With the flag unset, a BaseNewsActivity hides the badge whatever the count. Example: a count
	 * of 3 sets the text "3" and slides the view in from 100 pixels to the right with a bounce
	 * over 2000 ms.
	 */
	protected void showBadge(int badgeCount, TextView textView) {
		if (textView != null) {
			if (activity.getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
				TranslateAnimation translateAnimation;
				if (badgeCount > 0) {
					textView.setText(Integer.toString(badgeCount));
					translateAnimation = new TranslateAnimation(100, 0, 0, 0);
					translateAnimation
							.setInterpolator(new BounceInterpolator());
					translateAnimation.setDuration(2000);
					textView.setVisibility(View.VISIBLE);
					textView.startAnimation(translateAnimation);

				} else {
					textView.setVisibility(View.GONE);
				}

			} else if (!(activity instanceof BaseNewsActivity)) {
				if(badgeCount > 0){
					textView.setText(Integer.toString(badgeCount));
					TranslateAnimation translateAnimation = new TranslateAnimation(100, 0, 0, 0);
					translateAnimation.setInterpolator(new BounceInterpolator());
					translateAnimation.setDuration(2000);
					textView.setVisibility(View.VISIBLE);
					textView.startAnimation(translateAnimation);
				}else{
					textView.setVisibility(View.GONE);
				}
			} else {
				textView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Both badge setters do nothing until drawBottomBar has stored the matching badge view.
	 */
	public void setBadgeCountOnRewardTab(int badgeCount) {
		if (rewardBadge != null) {
			showBadge(badgeCount, rewardBadge);
		}
	}

	public void setBadgeCount(int badgeCount) {
		if (newsBadge != null) {
			showBadge(badgeCount, newsBadge);
		}
	}

	public TextView getBadgeViewForReward() {
		return rewardBadge;
	}

	public TextView getBadgeViewForNews() {
		return newsBadge;
	}

	/**
	 * Without a callback the container gets no listener, so tapping it does nothing.
	 */
	protected void bindClickListener(final BottomBarTab bbtab,
			View tapContainer) {
		if (bbtab.getOnBottomBarClick() != null) {
			tapContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bbtab.getOnBottomBarClick().onClick();
				}
			});
		}
	}

	/**
	 * The selected image is used only when its resource id is above zero; otherwise the plain
	 * image is used. An active tab is disabled and made unclickable so that tapping the current
	 * tab does nothing. Only inactive tabs get a listener.
	 */
	protected void applyImageState(final BottomBarTab bbtab, View tapContainer,
			ImageView imgView) {
		if (bbtab.isActive()) {
			if (bbtab.getImageSelectedResource() > 0) {
				imgView.setImageResource(bbtab.getImageSelectedResource());
			} else {
				imgView.setImageResource(bbtab.getImageResource());
			}
			tapContainer.setEnabled(false);
			tapContainer.setClickable(false);
		} else {
			imgView.setImageResource(bbtab.getImageResource());
			bindClickListener(bbtab, tapContainer);
		}
	}

	/**
	 * Runs only when doShowBadges is set and the tab layout contains the badge holder. Any
	 * exception, such as one from a missing resource, is swallowed and printed only outside
	 * release builds.
	 */
	protected void applyBadge(final BottomBarTab bbtab, View tapContainer, TextView textView) {
		try {
			if (activity.getResources().getBoolean(R.bool.doShowBadges)) {
				View badge = tapContainer.findViewById(R.id.bottomBar_rl_badgeholder);
				if (badge != null) {
					showBadge(bbtab.getBadgeCount(), textView);
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for an empty tab list, so callers must check before adding the view. Each call
	 * inflates a new bar rather than reusing an earlier one.
	 */
	public View drawBottomBar(BarType type) {
		if (tabs.size() > 0) {
			bottomBar = (LinearLayout) inflater.inflate(R.layout.new_bottom_bar, null);
			bottomBar.removeAllViews();
			// The weight sum equals the tab count and each tab has a weight of 1.0, so four tabs
			// each take a quarter of the width.
			bottomBar.setWeightSum((float) tabs.size());
			int tabCount = tabs.size();
			for (int i = 0; i < tabCount; i++) {
				final BottomBarTab bbtab = tabs.get(i);
				View tapContainer = inflater.inflate(R.layout.new_tupple_bottomtab, null);
				// The list index serves as the view id and the tab name as the tag, so callers can
				// find a tab view again.
				tapContainer.setId(i);
				tapContainer.setTag(bbtab.getName());
				ImageView imgView = (ImageView) tapContainer.findViewById(R.id.bottomBar_iv);
				View view_top = tapContainer.findViewById(R.id.view_sel_top);
				TextView txtView = (TextView) tapContainer.findViewById(R.id.bottomBar_tv);
				RelativeLayout rl_badgeCounter = (RelativeLayout) tapContainer.findViewById(R.id.bottomBar_rl_badgeholder);
				// A tab flagged as both reward and news is treated as a reward tab only.
				if (bbtab.isRewardTab()) {
					rewardBadge = (TextView) tapContainer.findViewById(R.id.badgeview);
				}else if (bbtab.isNewsTab()) {
					newsBadge = (TextView) tapContainer.findViewById(R.id.badgeview);
				}

				setContentDescription(bbtab, tapContainer);
				switch (type) {
				case Images:
					txtView.setVisibility(View.GONE);
					applyImageState(bbtab, tapContainer, imgView);
					break;
				// This type sets only the plain image and marks the active tab with the selected
				// background drawable. It does not call applyImageState.
				case Image_Background:
					txtView.setVisibility(View.GONE);
					imgView.setImageResource(bbtab.getImageResource());

					if (bbtab.isActive()) {
						imgView.setBackgroundResource(R.drawable.bottom_tab_selected);
						tapContainer.setEnabled(false);
						tapContainer.setClickable(false);
					} else {
						bindClickListener(bbtab, tapContainer);
					}
					// The top selector line shows only for the active tab, only when the tab
					// enables it and only when the layout has that view.
					if (bbtab.isActive() && bbtab.isTopSelectorEnabled() && view_top != null) {
						view_top.setVisibility(View.VISIBLE);
					}
					break;
				case Images_WithText:
					// The text, its colour, the top selector and the typeface are applied only
					// when the name is non-empty. The selected text colour is applied whenever it
					// is set, not only on the active tab.
					if (bbtab.getName() != null && bbtab.getName().equals("") == false) {
						txtView.setVisibility(View.VISIBLE);
						txtView.setText(bbtab.getName());

						if (bbtab.getImageSelectedTextColor() != null) {
							txtView.setTextColor(bbtab.getImageSelectedTextColor());
						}
						if (bbtab.isActive() && bbtab.isTopSelectorEnabled() && view_top != null) {
							view_top.setVisibility(View.VISIBLE);
						}
						// The typeface is loaded from the app's assets using the path the tab
						// gives, and only for the active tab.
						if (bbtab.isActive() && !TextUtils.isEmpty(bbtab.getTextTypeface())) {
							Typeface font = Typeface
									.createFromAsset(activity.getAssets(), bbtab.getTextTypeface());
							txtView.setTypeface(font);
						}
					}
					applyImageState(bbtab, tapContainer, imgView);
					break;
				case Image_Background_WithText_Background:
					if (bbtab.getName() != null && bbtab.getName().equals("") == false) {
						txtView.setVisibility(View.VISIBLE);
						txtView.setText(bbtab.getName());
					}
					// applyImageState below replaces the plain image set here, choosing the
					// selected image for an active tab.
					imgView.setImageResource(bbtab.getImageResource());
					// The selected background colour goes on the badge holder layout of the active
					// tab.
					if (bbtab.isActive() && bbtab.getImageSelectedBackgroundColor() != null) {
						rl_badgeCounter.setBackgroundColor(bbtab.getImageSelectedBackgroundColor());
					}
					if (bbtab.isActive() && bbtab.isTopSelectorEnabled() && view_top != null) {
						view_top.setVisibility(View.VISIBLE);
					}
					if (bbtab.isActive() && !TextUtils.isEmpty(bbtab.getTextTypeface())) {
						Typeface font = Typeface
								.createFromAsset(activity.getAssets(), bbtab.getTextTypeface());
						txtView.setTypeface(font);
					}
					// Active tabs get the selected text colour and inactive tabs the non-selected
					// colour, each only when that colour is set.
					if (bbtab.isActive() && bbtab.getImageSelectedTextColor() != null) {
						txtView.setTextColor(
								bbtab.getImageSelectedTextColor());
					} else if (!bbtab.isActive() && bbtab.getImageNonSelectedTextColor() != null) {
						txtView.setTextColor(
								bbtab.getImageNonSelectedTextColor());
					}
					applyImageState(bbtab, tapContainer, imgView);
					break;
				}
				// A reward tab gets the reward badge view, a news tab the news badge view, and any
				// other tab no badge view.
				applyBadge(bbtab, tapContainer, bbtab.isRewardTab() ? rewardBadge
						: (bbtab.isNewsTab() ? newsBadge : null));
				// FILL_PARENT for both sizes plus a weight of 1.0 splits the bar equally.
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				bottomBar.addView(tapContainer, par);
			}
			return bottomBar;
		}
		return null;
	}

	//Basic OnBottomBarClick event
	public interface OnBottomBarClick {
		public void onClick();
	}

	public ArrayList<BottomBarTab> setTabs() {
		return tabs;
	}

	public ArrayList<BottomBarTab> getTabs() {
		return tabs;
	}
}
