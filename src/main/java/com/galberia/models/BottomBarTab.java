/*
 * Holds the display settings and state of one bottom bar tab: icon resource ids, optional text and
 * background colors, a name, a click listener, an active flag, a badge count and several boolean
 * flags. The four constructors take fewer arguments in turn. Any field a constructor leaves out
 * keeps its declared default: -1 for resource ids, null for colors and strings, 0 for the badge
 * and false for the flags. Each constructor ends its own assignments by storing the active flag
 * through setActive, and each getter returns exactly what was last stored.
 */
package com.galberia.models;

import com.galberia.recreated.util.HelperBottomBar;

public class BottomBarTab {
    protected String contentDescription;
    private boolean isActive;
    protected boolean isNewsTab;
    protected boolean isRewardTab;
    protected boolean isTopSelectorEnabled;
    protected String textTypeface;

    /**
     * Icon resource ids start at -1. The four-argument constructor never sets
     * imageSelectedResource, so it stays -1 there unless setImageSelectedResource is called later.
     */
    protected int imageResource = -1;
    protected int imageSelectedResource = -1;
    /**
     * Colors are boxed Integers, so an unset color is null rather than a number. Only the
     * eight-argument constructor fills all three colors, the six-argument one fills only
     * imageSelectedTextColor, and the two shortest leave all three null, which the getters then
     * return.
     */
    protected Integer imageSelectedTextColor = null;
    protected Integer imageSelectedBackgroundColor = null;
    protected Integer imageNonSelectedTextColor = null;
    /**
     * No constructor takes a badge count, so it is 0 until setBadgeCount is called; the setter
     * stores any int, negatives included, without checks.
     */
    protected int badgeCount = 0;

    private String name;

    /**
     * Stored and returned as given and never called inside this class; null is accepted.
     */
    private HelperBottomBar.OnBottomBarClick onBottomBarClick;

    /**
     * The int colors are auto-boxed into the Integer fields, so after this constructor none of the
     * three colors is null.
     */
    public BottomBarTab(int imageResource, int imageSelectedResource, int imageSelectedTextColor,
                        int imageNonSelectedTextColor, String name,
                        int imageSelectedBackgroundColor, HelperBottomBar.OnBottomBarClick onBottomBarClick,
                        boolean isActive) {
        this.imageResource = imageResource;
        this.imageSelectedResource = imageSelectedResource;
        this.imageSelectedTextColor = imageSelectedTextColor;
        this.imageNonSelectedTextColor = imageNonSelectedTextColor;
        this.imageSelectedBackgroundColor = imageSelectedBackgroundColor;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
        setImageSelectedBackgroundColor(imageSelectedBackgroundColor);
        setImageNonSelectedTextColor(imageNonSelectedTextColor);
        setImageSelectedTextColor(imageSelectedTextColor);
    }

    /**
     * Only the selected text color is taken here; the background and non-selected text colors stay
     * null.
     */
    public BottomBarTab(int imageResource, int imageSelectedResource, int imageSelectedTextColor, String name, HelperBottomBar.OnBottomBarClick onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.imageSelectedResource = imageSelectedResource;
        this.imageSelectedTextColor = imageSelectedTextColor;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
    }

    public BottomBarTab(int imageResource, int imageSelectedResource, String name, HelperBottomBar.OnBottomBarClick onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.imageSelectedResource = imageSelectedResource;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
    }

    /**
     * With a single icon id, imageSelectedResource keeps its default of -1 and all three colors
     * stay null.
     */
    public BottomBarTab(int imageResource, String name, HelperBottomBar.OnBottomBarClick onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Integer getImageNonSelectedTextColor() {
        return imageNonSelectedTextColor;
    }

    public int getImageResource() {
        return imageResource;
    }

    public Integer getImageSelectedBackgroundColor() {
        return imageSelectedBackgroundColor;
    }

    public int getImageSelectedResource() {
        return imageSelectedResource;
    }

    public Integer getImageSelectedTextColor() {
        return imageSelectedTextColor;
    }

    public String getName() {
        return name;
    }

    public HelperBottomBar.OnBottomBarClick getOnBottomBarClick() {
        return onBottomBarClick;
    }

    public String getTextTypeface() {
        return textTypeface;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isNewsTab() {
        return isNewsTab;
    }

    public boolean isRewardTab() {
        return isRewardTab;
    }

    public boolean isTopSelectorEnabled() {
        return isTopSelectorEnabled;
    }

    /**
     * Changes only this tab's flag; no other BottomBarTab is touched.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setImageNonSelectedTextColor(Integer imageNonSelectedTextColor) {
        this.imageNonSelectedTextColor = imageNonSelectedTextColor;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setImageSelectedBackgroundColor(Integer imageSelectedBackgroundColor) {
        this.imageSelectedBackgroundColor = imageSelectedBackgroundColor;
    }

    public void setImageSelectedResource(int imageSelectedResource) {
        this.imageSelectedResource = imageSelectedResource;
    }

    public void setImageSelectedTextColor(Integer imageSelectedTextColor) {
        this.imageSelectedTextColor = imageSelectedTextColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewsTab(boolean newsTab) {
        isNewsTab = newsTab;
    }

    public void setOnBottomBarClick(HelperBottomBar.OnBottomBarClick onBottomBarClick) {
        this.onBottomBarClick = onBottomBarClick;
    }

    public void setRewardTab(boolean rewardTab) {
        isRewardTab = rewardTab;
    }

    public void setTextTypeface(String textTypeface) {
        this.textTypeface = textTypeface;
    }

    public void setTopSelectorEnabled(boolean topSelectorEnabled) {
        isTopSelectorEnabled = topSelectorEnabled;
    }

}
