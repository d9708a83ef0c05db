package com.galberia.models;

import android.view.View;

/**
 * One row of the drawer menu: its title, icon, whether it is the current screen, and what a tap
 * does.
 */
public class DrawerRecord {
	private String name;
	/**
	 * A drawable resource id, not an image object.
	 */
	private int imageResource;
	/**
	 * Fixed when the row is built. The record has no setter to change it later.
	 */
	private boolean isActive;
	/**
	 * Called as given. This class holds no fallback for a null listener.
	 */
	private View.OnClickListener onDrawerItemClickListener;

	public DrawerRecord(String name, int imageResource, boolean isActive, View.OnClickListener onDrawerItemClickListener) {
		this.name = name;
		this.imageResource = imageResource;
		this.isActive = isActive;
		this.onDrawerItemClickListener = onDrawerItemClickListener;
	}

	public String getName() {
		return name;
	}

	public int getImageResource() {
		return imageResource;
	}

	public boolean isActive() {
		return isActive;
	}

	public View.OnClickListener getOnDrawerItemClickListener() {
		return onDrawerItemClickListener;
	}
}
