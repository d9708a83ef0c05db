package com.galberia.vinovolo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.ConfigCheckActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.MembershipLevel;
import com.galberia.vinovolo.views.SandGlassView;

/***
 * This class is used for showing Info to the user.
 */
public class Info extends ConfigCheckActivity implements SandGlassView.SandGlassListner {

	private TextView tvLink;
	private GalberiaApplication mAppState = null;
	private Bitmap mBackgroundImage;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/***
	 * {@inheritDoc} This method is called when activity is launched first
	 * time.Here we set layout for activity and initializing some objects
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Cast assumes the application context is a GalberiaApplication; changeBackgroundImage
		// relies on mAppState being set first.
		mAppState = (GalberiaApplication) getApplicationContext();

		tvLink = (TextView) findViewById(R.id.tvLink);

		// Web URLs in the link text become clickable; the movement method is needed for taps to
		// open them.
		tvLink.setAutoLinkMask(Linkify.WEB_URLS);
		tvLink.setText(getString(R.string.vinoVoloLink));
		tvLink.setMovementMethod(LinkMovementMethod.getInstance());

		// Setting background image
		changeBackgroundImage();
	}

	/***
	 * This method is used to set the background image
	 */
	@Override
	public void changeBackgroundImage() {
		// Same background logic as Home, using the cached application instance.
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
		String bgImageUrl = null;
		try {
			bgImageUrl = mAppState.getBalanceDetails()
					.getMembershipLevelDetailObject(mAppState.getCurrentCard().getArrListMembershipLevel()).getBGImageUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bgImageUrl == null) {
			mainLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mainLayout.invalidate();
			mainLayout.invalidate();
			return;
		}

		// Load the image and set it as the layout background
		imageLoader.loadImage(bgImageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
				// A cancelled load is restarted with this listener, so the background keeps
				// retrying.
				imageLoader.loadImage(arg0, this);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

				mBackgroundImage = arg2;

				if (mBackgroundImage != null) {
					BitmapDrawable bd = new BitmapDrawable(getResources(),
							mBackgroundImage);
					mainLayout.setBackgroundDrawable(bd);
					mainLayout.invalidate();

				}

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {

			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

				mBackgroundImage = null;

			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;

	}

	/***
	 * Method is used to perform actions on different views in Info.java
	 */
	public void onclick_infoBtns(final View view) {
		switch (view.getId()) {
		case R.id.btnInfo:

			Intent infoIntent = new Intent(
					"android.intent.action.vinovolo.HOME_FRAME");
			infoIntent.putExtra("HELP_FROM_INFO", true);
			// Opens the Help screen with HELP_FROM_INFO so closing Help finishes it and returns
			// here.
			startActivityForResult(infoIntent, 0);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes to HomeActivity with CLEAR_TOP instead of the previous screen.
		Intent intent = new Intent(Info.this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	// --------------Sand glass click------------
	@Override
	public void onSandGlassClick(MembershipLevel membershipLevel) {

	}

}
