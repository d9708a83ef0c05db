/*
 * Shows a three-page pager of full-screen help images and hides the Home activity's top bar while
 * it is open. A close button appears only on the last page, and a sign-in button on the first page
 * for guests; the page listener switches both as the user swipes. Closing sends a guest who did
 * not come from the info screen to login for a result, while anyone else just finishes the host
 * activity.
 */
package com.galberia.vinovolo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galberia.views.CustomViewPager;
import com.galberia.vinovolo.Home;
import com.galberia.vinovolo.R;
import com.galberia.vinovolo.adapter.HelpPagerAdapter;
import com.galberia.vinovolo.state.ConstantsString;
import com.galberia.vinovolo.state.VinoVoloApplication;

public class Help extends Fragment implements View.OnClickListener {
	/**
	 * Page order follows this array. Its length is the adapter's page count and the base of the
	 * index checks in onPageSelected.
	 */
	private int[] helpImageDrawableIds = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };
	private VinoVoloApplication pApplication;
	private HelpPagerAdapter mHelpPagerAdapter;
	private CustomViewPager mCustomViewPager;
	private ImageButton mImgBtnClose;
	private Button btnSignIn;
	private boolean isFromInfo;
	private OnHelpCancelled onHelpCanclled;
	private int RESULT_OK = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A host that is not Home throws ClassCastException here, which is caught and printed, so
		// the help pages still show.
		try {
			((Home) getActivity()).showHideTopBar(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a matching result code, home is started with FLAG_ACTIVITY_CLEAR_TOP, which brings an
		// existing home activity forward and clears those above it, and the host then finishes.
		if (resultCode == RESULT_OK) {
			Intent mIntent = new Intent(ConstantsString.INTENT_HOME);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(mIntent);
			getActivity().finish();
		}
	}

	private void checkUserStatus() {
		// Visible only for a guest (no current user) who did not arrive from the info screen.
		btnSignIn.setVisibility((pApplication.getCurrentUser() == null && !isFromInfo) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnClose:
			onCancelListener.onHelpCancelled();
			break;
		case R.id.btnSignInHelp:
			// The host finishes after login is launched, so back does not return here.
			startActivity(new Intent(ConstantsString.INTENT_LOGIN_FIRST));
			getActivity().finish();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mViewFragment = inflater.inflate(R.layout.fragment_help, container, false);
		mCustomViewPager = (CustomViewPager) mViewFragment.findViewById(R.id.pagerHelp);
		mImgBtnClose = (ImageButton) mViewFragment.findViewById(R.id.imgBtnClose);
		btnSignIn = (Button) mViewFragment.findViewById(R.id.btnSignInHelp);
		mImgBtnClose.setOnClickListener(this);
		mImgBtnClose.setVisibility(View.GONE);
		btnSignIn.setOnClickListener(this);
		btnSignIn.setVisibility(View.GONE);
		pApplication = (VinoVoloApplication) getActivity().getApplicationContext();
		// Defaults to false when the host intent lacks the extra; checkUserStatus below reads it,
		// so this must come first.
		isFromInfo = getActivity().getIntent().getBooleanExtra("HELP_FROM_INFO", false);
		checkUserStatus();
		setPagerAdapter();
		mCustomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// While a page scrolls, sign-in is forced hidden for a signed-in user or an info
				// entry, whatever onPageSelected set.
				if (pApplication.getCurrentUser() != null || isFromInfo) {
					btnSignIn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// With three images this is index 2, the last page.
				if (position == helpImageDrawableIds.length - 1) {
					mImgBtnClose.setVisibility(View.VISIBLE);
				} else {
					mImgBtnClose.setVisibility(View.GONE);
				}
				// With three images this is index 0, the first page.
				if (position == helpImageDrawableIds.length - 3) {
					btnSignIn.setVisibility(View.VISIBLE);
				} else {
					btnSignIn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return mViewFragment;
	}

	private void setPagerAdapter() {
		mHelpPagerAdapter = new HelpPagerAdapter();
		mHelpPagerAdapter.setAdapterParams(helpImageDrawableIds.length, new HelpPagerAdapter.AddItemListner() {
			@Override
			public View getItem(int position) {
				ImageView mImgHelp = new ImageView(getActivity());
				// Set as background, so the drawable stretches to the view's bounds.
				mImgHelp.setBackgroundResource(helpImageDrawableIds[position]);
				mImgHelp.setScaleType(ImageView.ScaleType.FIT_XY);
				return mImgHelp;
			}
		});
		mCustomViewPager.setAdapter(mHelpPagerAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	OnHelpCancelled onCancelListener = new OnHelpCancelled() {
		@Override
		public void onHelpCancelled() {
			boolean isFromInfo = getActivity().getIntent()
					.getBooleanExtra("HELP_FROM_INFO", false);
			if (pApplication.getCurrentUser() == null && !isFromInfo) {
				// The RESULT_OK field doubles as the request code here.
				startActivityForResult(new Intent(ConstantsString.INTENT_LOGIN_FIRST), RESULT_OK);
			} else {
				getActivity().finish();
			}
		}
	};

	public void setCancelListner(OnHelpCancelled onHelpCanclled) {
		this.onHelpCanclled = onHelpCanclled;
	}

	public interface OnHelpCancelled {
		public void onHelpCancelled();
	}
}
