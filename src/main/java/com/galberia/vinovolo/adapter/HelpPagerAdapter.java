/*
 * Supplies pager pages from a callback: setAdapterParams stores the page count and an
 * AddItemListner, instantiateItem asks the listener for each page view and adds it to the
 * container, and destroyItem removes it.
 */
package com.galberia.vinovolo.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class HelpPagerAdapter extends PagerAdapter {

    /**
     * Zero until setAdapterParams runs, so the pager shows no pages before then; setAdapterParams
     * itself does not call notifyDataSetChanged.
     */
    private int pageCount = 0;

    private AddItemListner mAddItemListner;

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        View view = mAddItemListner.getItem(position);

        collection.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so comparing identity is
        // enough.
        return view == object;
    }

    public void setAdapterParams(int pageCount,
                                 AddItemListner mAddItemListner) {
        this.pageCount = pageCount;
        this.mAddItemListner = mAddItemListner;
    }

    public interface AddItemListner{
        public View getItem(int position);
    }

}
