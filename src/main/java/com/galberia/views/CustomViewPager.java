/*
 * ViewPager whose touch paging can be switched off, either with the enable_swipe XML attribute or
 * with setSwipeEnabled. When paging is disabled, both touch hooks return false without calling the
 * superclass. The pager then neither intercepts nor consumes touches, and child views still
 * receive them.
 */
package com.galberia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galberia.R;

public class CustomViewPager extends ViewPager {
	/**
	 * Starts true. The one-argument constructor reads no attributes, so swiping stays on until
	 * setSwipeEnabled is called.
	 */
	private Boolean isSwipeEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		readCustomAttributes(context, attrs);
	}

	private void readCustomAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager);
		final int N = array.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = array.getIndex(i);
			// Only enable_swipe is read; if the attribute is absent, the true default stays.
			if (R.styleable.CustomViewPager_enable_swipe == attr) {
				isSwipeEnabled = array.getBoolean(i, true);
			}
		}
		array.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isSwipeEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isSwipeEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	/**
	 * Pass a non-null value, because the touch handlers unbox it.
	 */
	public void setSwipeEnabled(Boolean swipeEnabled) {
		isSwipeEnabled = swipeEnabled;
	}
}
