/*
 * Builds one membership level block by inflating a layout into a full-width LinearLayout.
 * getMemberDetailsView fills the label and description from a MembershipLevel and sets the
 * description panel's visibility. The instance handles clicks on the block's image area and close
 * button. Each click first asks the registered listener to reset all views, then shows or hides
 * this block's description panel. Every call returns the same LinearLayout, so calling it again
 * relabels that view rather than making a new one.
 */
package com.galberia.vinovolo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.models.MembershipLevel;
import com.galberia.vinovolo.R;

/**
 * This class creates the linear layout which to be added in linear layout of levels page
 * It renders view of details of membership levels
 */
public class MemberDetailsView implements View.OnClickListener {

	private Context mContext;
	private LinearLayout memberDetailsView;
	private LayoutInflater mInflater;
	OnCloseOfMemberShipDetails closeListener;


	public MemberDetailsView(Context context) {
		this.mContext = context;
		if (mInflater == null)
			mInflater = LayoutInflater.from(mContext);

		memberDetailsView = new LinearLayout(mContext);
		LinearLayout.LayoutParams memberDetailsViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		memberDetailsView.setLayoutParams(memberDetailsViewParams);
		mInflater.inflate(R.layout.view_member_details, memberDetailsView, true);
	}


	/**
	 * This method returns the details of each membership level
	 *
	 * @param levelObj: membership level object
	 * @param isVisible: 0--> visible
	 *                   8--> gone
	 * @return the view showing the level's details
	 */
	public View getMemberDetailsView(MembershipLevel levelObj,int isVisible) {
		// The view id becomes the level's membership id, so a parent can find this block by it.
		// isVisible is passed straight to setVisibility below, so callers pass View.VISIBLE or
		// View.GONE.
		memberDetailsView.setId(levelObj.getMembershipId());
		TextView tvMembershipLabel = ((TextView) memberDetailsView.findViewById(R.id.tvMemberLabel));
		TextView tvMembershipDescription = ((TextView) memberDetailsView.findViewById(R.id.tvMembershipDescription));

		tvMembershipLabel.setText(levelObj.getLevel());
		tvMembershipDescription.setText(levelObj.getDescription());
		((RelativeLayout) memberDetailsView.findViewById(R.id.rlSandGlassImage)).setOnClickListener(this);
		((Button) memberDetailsView.findViewById(R.id.btnCloseDescription)).setOnClickListener(this);
		((LinearLayout) memberDetailsView.findViewById(R.id.llParentDescription)).setVisibility(isVisible);

		return memberDetailsView;
	}

	public void setOnCloseOfMemberShipLevel(OnCloseOfMemberShipDetails listner) {
		closeListener = listner;
	}

	public interface OnCloseOfMemberShipDetails {
		public void resetAllViews();

	}


	@Override
	public void onClick(View view) {
		// setOnCloseOfMemberShipLevel must be called before any click, since closeListener is used
		// without a null check. Resetting runs before the switch, so the panel state set here is
		// the one that remains.
		closeListener.resetAllViews();
		switch (view.getId()) {
			case R.id.rlSandGlassImage:
				((LinearLayout)memberDetailsView.findViewById(R.id.llParentDescription)).setVisibility(View.VISIBLE);
				break;
            case R.id.btnCloseDescription:
				((LinearLayout)memberDetailsView.findViewById(R.id.llParentDescription)).setVisibility(View.GONE);
				break;
		}

	}
}
