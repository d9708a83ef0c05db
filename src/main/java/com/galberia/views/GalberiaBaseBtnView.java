/*
 * Builds a borderless image button that fills its parent's height and takes a weighted share of a
 * horizontal LinearLayout's width, showing the given drawable scaled to fit.
 */
package com.galberia.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GalberiaBaseBtnView extends ImageView {
	
	
	public GalberiaBaseBtnView(Context context ,float x, int id , int resourceId,  int p) {
		super(context);
		 // Width 0 with weight 1 lets sibling buttons split the row equally.
		 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		 params.weight=(float) (1.0);
		 params.gravity=Gravity.CENTER_VERTICAL;
		 this.setLayoutParams(params);
		 this.setId(id);
		 this.setScaleType(ScaleType.FIT_CENTER);
		this.setImageResource(resourceId);
		this.setBackgroundResource(android.R.color.transparent);
	}

	
}
