/*
 * Hides the earn section of the point-based redeem animation screen after the base class has
 * initialized its views.
 */
package com.galberia.vinovolo;

import android.view.View;
import android.widget.LinearLayout;

import com.galberia.base.GalberiaRedeemAnimationPointBased;

public class CustomGalberiaRedeemAnimationPointBased extends
		GalberiaRedeemAnimationPointBased {

	LinearLayout earnLayout;
	
	@Override
	protected void initViews() {
		super.initViews();
		earnLayout = (LinearLayout) findViewById(R.id.earnLayout);
		earnLayout.setVisibility(View.GONE);
	}
	
}
