/*
 * Header bar that inflates its tab-bar layout into itself when constructed. When that layout
 * contains the info container, tapping it starts an activity through an intent whose action comes
 * from a string resource.
 */
package com.galberia.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galberia.R;

public class TopTabBar extends RelativeLayout {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Delegates with null attributes, so creation from both code and XML runs init.
     */
    public TopTabBar(Context context) {
        this(context, null);
    }

    public TopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.view_top_tab_bar, this, true);
        // The lookup lets layouts without the info child inflate without a click handler.
        if (findViewById(R.id.TopTabBar_ll_ParentInfo) != null) {
            findViewById(R.id.TopTabBar_ll_ParentInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext.getString(R.string.INTENT_INFO));
                    mContext.startActivity(i);
                }
            });
        }
    }


}
