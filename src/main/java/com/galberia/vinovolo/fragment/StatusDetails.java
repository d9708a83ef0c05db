/*
 * Lists the current card's membership levels as stacked rows inside llParent, one
 * MemberDetailsView each. onCreateView loads the level list from the application's current card,
 * and onActivityCreated builds the rows. For that reason, setForCurrentUser or
 * setForGuestFirstTime only take effect if called before onActivityCreated. A guest build
 * collapses every row's details, while a member build expands only the user's own level.
 * resetAllViews, the rows' close callback, collapses every description.
 */
package com.galberia.vinovolo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.MembershipLevel;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.Home;
import com.galberia.vinovolo.R;
import com.galberia.vinovolo.views.MemberDetailsView;

import java.util.ArrayList;

public class StatusDetails extends Fragment implements View.OnClickListener,
		MemberDetailsView.OnCloseOfMemberShipDetails {
	private LinearLayout mParent;
	private View mFragmentView;
	private ArrayList<MembershipLevel> mArrListMembershipLevel;
	private MembershipLevel mUserMemberShipLevel;
	private Boolean isForGuestUser = false;
	private int mGuestStatusDetailsVisiblity = View.GONE;
	private GalberiaApplication myApplication = null;

	/**
	 * Hides the description of every membership level
	 */

	@Override
	public void resetAllViews() {
		// Each row is looked up using the level's membership id as a view id. A level with no such
		// view makes the second findViewById throw NullPointerException.
		for (MembershipLevel itrMembershipLevel : mArrListMembershipLevel) {
			mParent.findViewById(itrMembershipLevel.getMembershipId()).findViewById(R.id.llParentDescription)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() instanceof Home) {
			((Home) getActivity()).showHideTopBar(true);
		}
		populateFragment();
		// Runs after populateFragment, so the rows just added are in the view tree it receives.
		Util.setFonts(getActivity(), getView(), Util.FontFamily.ARIAL);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_status_details, container, false);
		mParent = (LinearLayout) mFragmentView.findViewById(R.id.llParent);
		myApplication = (GalberiaApplication) getActivity().getApplicationContext();
		mArrListMembershipLevel = myApplication.getCurrentCard().getArrListMembershipLevel();
		return mFragmentView;
	}

	/**
	 * This method will populate fragment details
	 */
	private void populateFragment() {
		if (isForGuestUser) {
			if (mParent != null) {
				// The guest flag is cleared once used, so a later populate builds the member
				// layout.
				isForGuestUser = false;
				mParent.removeAllViews();
				for (MembershipLevel itrMembershipLevel : mArrListMembershipLevel) {
					MemberDetailsView mMemberDetailsView = new MemberDetailsView(getActivity());
					mMemberDetailsView.setOnCloseOfMemberShipLevel(this);
					View mView = mMemberDetailsView.getMemberDetailsView(itrMembershipLevel,
							mGuestStatusDetailsVisiblity);
					mParent.addView(mView);
				}

			}
		} else if (mParent != null) {
			mParent.removeAllViews();
			for (MembershipLevel itrMembershipLevel : mArrListMembershipLevel) {
				int statusDetailsVisiblity = View.GONE;
				// This is a reference comparison: only the very object from the card's list
				// expands. A null or distinct-but-equal level leaves every row collapsed.
				if (mUserMemberShipLevel == itrMembershipLevel) {
					statusDetailsVisiblity = View.VISIBLE;
				}
				MemberDetailsView mMemberDetailsView = new MemberDetailsView(getActivity());
				mMemberDetailsView.setOnCloseOfMemberShipLevel(this);
				View mView = mMemberDetailsView.getMemberDetailsView(itrMembershipLevel, statusDetailsVisiblity);
				mParent.addView(mView);
			}
		}

	}

	/**
	 * Set current user membership
	 */
	public void setForCurrentUser(MembershipLevel mmMemberShipLevel) {
		mUserMemberShipLevel = mmMemberShipLevel;
	}

	/**
	 * set this fragment for guest user
	 */
	public void setForGuestFirstTime() {
		isForGuestUser = true;
	}

}
