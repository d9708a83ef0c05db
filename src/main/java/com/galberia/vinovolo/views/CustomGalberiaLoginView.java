package com.galberia.vinovolo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.galberia.views.GalberiaLoginView;

/**
 * Example class to override custom actions for logged in users.
 *
 *
 *Make necessary changes in XML file:
 *
 *  <com.galberia.views.GalberiaLoginView
 android:id="@+id/LoginHome_plv_login"
 android:layout_width="fill_parent"
 android:layout_height="wrap_content"
 android:visibility="visible"
 />
 * change to the follows
 * <com.galberia.vinovolo.views.CustomGalberiaLoginView
 * android:id="@+id/LoginHome_plv_login"
 * android:layout_width="fill_parent"
 * android:layout_height="wrap_content"
 * android:visibility="visible"
 *  />
 */
public class CustomGalberiaLoginView extends GalberiaLoginView {
	/**
	 * The context must be an Activity, because b casts it to navigate and finish.
	 */
	private Context mContext = null;

	public CustomGalberiaLoginView(Context context, AttributeSet attrsValue) {
		super(context, attrsValue);
		mContext = context;
	}

	/**
	 * Overriding the same method in base class to apply custom actions
	 * <p>
	 * Custom action = Switch to the home screen
	 */
	@Override
	protected void openNextScreen() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing home activity to the front and finishes the
		// activities above it, so back does not return to login.
		Intent intentDetail = new Intent("android.intent.action.vinovolo.HOME");
		intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity) mContext).startActivity(intentDetail);
		((Activity) mContext).finish();
	}
}
