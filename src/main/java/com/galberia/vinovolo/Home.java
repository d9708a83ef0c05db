package com.galberia.vinovolo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.ConfigCheckActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.MembershipLevel;
import com.galberia.views.TopTabBar;
import com.galberia.vinovolo.fragment.Help;
import com.galberia.vinovolo.fragment.StatusDetails;
import com.galberia.vinovolo.views.SandGlassView;

/**
 * Hosts the Help fragment and, once it is dismissed, the status details fragment, with the top tab
 * bar hidden at start.
 */
public class Home extends ConfigCheckActivity implements Help.OnHelpCancelled,
		SandGlassView.SandGlassListner {

	
	private Bitmap mBackgroundImage;
	private TopTabBar mTopTabBar = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void changeBackgroundImage() {
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
		String bgImageUrl = null;
		try {
			// Any failure while walking balance, card or membership level is caught, leaving
			// bgImageUrl null.
			bgImageUrl = GalberiaApplication.getAppliation().getBalanceDetails()
					.getMembershipLevelDetailObject(GalberiaApplication.getAppliation().getCurrentCard().getArrListMembershipLevel()).getBGImageUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no image URL the background becomes transparent and no load is started.
		if (bgImageUrl == null) {
			mainLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mainLayout.invalidate();
			mainLayout.invalidate();
			return;
		}

		// Load the image and set it as the layout background
		imageLoader.loadImage(bgImageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String arg0, View view) {
				// A cancelled load is restarted with the same listener, so repeated cancels keep
				// reloading.
				imageLoader.loadImage(arg0, this);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// A null bitmap leaves the current background as it is.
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
	protected boolean finishOnAuthFail() {
		// Returning false keeps this screen open when authentication fails.
		return false;

	}

	/** Method to show the Help screen and its payload. */
	private void showHelpScreen() {

		// Resuming the Help view
		Help help = (Help) getSupportFragmentManager().findFragmentByTag(
				"Help");

		// Adds Help only if it is not already attached under the "Help" tag, so recreating the
		// activity does not stack a second copy.
		if (help == null) {
			help = new Help();
			help.setCancelListner(this);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.frame_home, help, "Help");
			ft.commit();
		}
	}

	// ---------------------------Help Listner----------------------
	@Override
	public void onHelpCancelled() {

		// Set by Info when it opens this screen; dismissing Help then closes it, returning to
		// Info.
		Boolean fromHelp = getIntent().getBooleanExtra("HELP_FROM_INFO", false);

		// Finish the Screen
		if (fromHelp) {

			finish();
		}

		// show the earn status screen
		else {

			// Setting the Status Details screen
			StatusDetails status = (StatusDetails) getSupportFragmentManager()
					.findFragmentByTag("StatusDetails");

			if (status == null) {

				// Creates status screen and shows the respected point status
				// details and others
				status = new StatusDetails();
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.frame_home, status, "StatusDetails");
				ft.commit();

				// Called after commit, on the new fragment instance, and only when the fragment
				// was created here.
				status.setForGuestFirstTime();

			}

		}

	}

	// --------------Sand glass click------------
	@Override
	public void onSandGlassClick(MembershipLevel membershipLevel) {

	}

	// ------------------Activity life cycle--------------

	/**
	 * Performing the onCreate operations on the home for creating the views and
	 * initialisation.
	 * 
	 * @param savedInstanceState {@link Bundle}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_home);

		// Setting up the field for the top tab bar- along with setting the
		// initial that we got.
		mTopTabBar = (TopTabBar) findViewById(R.id.topTabBar);
		mTopTabBar.setVisibility(View.GONE);

		// Show help Screen
		showHelpScreen();

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// On RESULT_OK the HOME screen is started with CLEAR_TOP; this activity is not finished
		// here.
		if (resultCode == Activity.RESULT_OK) {
			Log.e("onActivityResult", "onActivityResult ok");
			Intent intent = new Intent("android.intent.action.vinovolo.HOME");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}
	
	// Top bar Show/Hide
	public void showHideTopBar(final Boolean show){	
		 mTopTabBar.setVisibility(show?View.VISIBLE:View.GONE);
	}

}
