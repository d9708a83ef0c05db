/*
 * Draws a bottle image centred horizontally. The member's level label and a "Details" hint are
 * painted onto a copy of the black outline. When the user has points within a level, a gray
 * outline cropped to the reached share of that level's point range is drawn over it. setCheckins
 * stores the balance and points and recomputes the level, label colour and crop width;
 * setTextAndGrayBottleImage then rebuilds the bitmaps and invalidates so onDraw paints them. A
 * SandGlassListner must be set before setCheckins or any click, since both call it unchecked.
 */
package com.galberia.vinovolo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galberia.models.BalanceDetails;
import com.galberia.models.MembershipLevel;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.R;
import com.galberia.vinovolo.state.VinoVoloApplication;

/**
 * This class is used as custom view for showing sand glass with user level and the progress of the points
 */
public class SandGlassView extends View implements View.OnClickListener{
	private Context mContext;
	private Paint mPaint;
	private Bitmap mBottle, mBottleBlackOutline, mBottleGrayOutline, mBottleGrayOutlineTruncated;
	private String mMemberShipTypeLabel = "Cellar Member";
	private String tapToBenifts = new String("Details");
	private int mLabelColor = Color.GRAY;
	private final int SAND_GLASS_TEXT_SIZE_SP = 16;
	private final int SAND_GLASS_TAP_BENIFITS_TEXT_SIZE_SP = 12;
	private DeviceResourceHandler mDeviceResManger;
	private MembershipLevel mUserMemberShipLevel;
	private final int MEMBERSHIP_LABEL_LEFT_PADDING_DIP = 15;
	private final int TAP_BENIFIT_LABEL_RIGHT_PADDING_DIP = 15;
	private VinoVoloApplication mAppState;
	private int mTotalCheckinPoints = 0;

	/**
	 * -1 means no cropped overlay; it is set only when the user has points and a matched level.
	 */
	private int mTruncatedWidth = -1;
	private int mSandGlassHeight = -1;
	private int mSandGlassWidth = -1;
	private BalanceDetails balanceDetails = null;

	public SandGlassView(Context context) {
		super(context);
		init(context);
	}

	public SandGlassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private Bitmap drawTextOnBitmap(Bitmap bitmap) {

		Bitmap.Config bitmapConfig = bitmap.getConfig();
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.RGB_565;
		} // set default bitmap config if none

		// Decoded resources are immutable, so the text goes onto a mutable copy in the same
		// config, or RGB_565 when the source reports none.
		bitmap = bitmap.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(bitmap);
		mPaint.setTextSize(mDeviceResManger.convertDIPToPX(SAND_GLASS_TEXT_SIZE_SP));
		mPaint.setTypeface(Typeface.create(Util.getHelvetica(mContext), Typeface.BOLD));
		mPaint.setTextAlign(Paint.Align.LEFT);
		Rect bounds = new Rect();
		mPaint.getTextBounds(mMemberShipTypeLabel, 0, mMemberShipTypeLabel.length(), bounds);
		// Half the text height in integer division, added to the vertical centre to centre the
		// baseline; a 15 px tall label gives 7.
		float middle = (bounds.bottom - bounds.top) / 2;

		float y = mSandGlassHeight / 2 + middle;
		float x = mDeviceResManger.convertDIPToPX(MEMBERSHIP_LABEL_LEFT_PADDING_DIP);
		canvas.drawText(mMemberShipTypeLabel, x, y, mPaint);

		mPaint.setTextSize(mDeviceResManger.convertDIPToPX(SAND_GLASS_TAP_BENIFITS_TEXT_SIZE_SP));
		mPaint.setTypeface(Typeface.create(Util.getHelvetica(mContext), Typeface.BOLD));
		mPaint.setTextAlign(Paint.Align.RIGHT);
		Rect bounds1 = new Rect();
		mPaint.getTextBounds(tapToBenifts, 0, tapToBenifts.length(), bounds1);
		// The hint is right-aligned at the padding from the right edge and raised 3 px from its
		// centred baseline; this division is in float.
		middle = (bounds1.bottom - bounds1.top) / 2.0F - 3;
		y = bitmap.getHeight() / 2 + middle;
		x = bitmap.getWidth() - mDeviceResManger.convertDIPToPX(TAP_BENIFIT_LABEL_RIGHT_PADDING_DIP);
		canvas.drawText(tapToBenifts, x, y, mPaint);
		return bitmap;

	}

	/**
	 * Predefined initialization.
	 */

	private void init(Context context) {
		mContext = context;
		mAppState = (VinoVoloApplication) context.getApplicationContext();
		setOnClickListener(this);
		mDeviceResManger = DeviceResourceHandler.getInstance(mContext);
		mBottle = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottle);
		mBottleBlackOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottle_outline_black);
		mBottleGrayOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottle_outline_grey);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.LEFT);
		// The bottle's size fixes the drawn width and height; the crop below needs the gray
		// outline to be at least this tall and as wide as the crop.
		mSandGlassWidth = mBottle.getWidth();
		mSandGlassHeight = mBottle.getHeight();
	}

	private void setMembershipAndPercentFill() {
		// Cleared first so a call with no points or no level leaves no overlay from an earlier
		// call.
		mUserMemberShipLevel = null;
		mTruncatedWidth = -1;
		mBottleGrayOutlineTruncated = null;
		// When no level matches, the label keeps its earlier text, "Cellar Member" at first.
		mUserMemberShipLevel = balanceDetails.getMembershipLevelDetailObject(
				VinoVoloApplication.getAppliation().getCurrentCard().getArrListMembershipLevel());
		if (mUserMemberShipLevel != null)
			mMemberShipTypeLabel = mUserMemberShipLevel.getLevel();
		// With zero points or no level, only the labelled outline is rebuilt, with no overlay; the
		// gray colour is set only when a level was found, otherwise the earlier colour stays.
		if (mTotalCheckinPoints == 0 || mUserMemberShipLevel == null) {
			if (mUserMemberShipLevel != null) {
				mLabelColor = Color.GRAY;
			}
			setTextAndGrayBottleImage();
		} else {
			mLabelColor = Color.WHITE;
			// Fraction of the current level's range reached; min 100, max 300 and 150 points give
			// 0.25, so a 200 px wide bottle gets a 50 px overlay. Equal min and max divide by
			// zero.
			float cutImgPercentWidth = (float) (mTotalCheckinPoints - mUserMemberShipLevel.getMinPoints()) /
					(mUserMemberShipLevel.getMaxPoints() - mUserMemberShipLevel.getMinPoints());

			mTruncatedWidth = (int) (mSandGlassWidth * cutImgPercentWidth);
			setTextAndGrayBottleImage();
		}
	}

	private void setTextAndGrayBottleImage() {
		// Notifies the listener on every setCheckins call, before redrawing.
		sandGlassClickListner.changeBackgroundImage();
		mPaint.setColor(mLabelColor);
		mBottleBlackOutline = null;
		// Decoded again so the label is drawn on a clean outline, not on top of the previous one.
		mBottleBlackOutline = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.bottle_outline_black);
		mBottleBlackOutline = drawTextOnBitmap(mBottleBlackOutline);
		if (mTruncatedWidth != -1) {
			// A zero or negative width, from points at or below the level minimum, is raised to 1
			// px, because createBitmap needs a positive width.
			if(mTruncatedWidth<=0)
				mTruncatedWidth = 1;
			mBottleGrayOutlineTruncated = Bitmap.createBitmap(mBottleGrayOutline, 0, 0, mTruncatedWidth,
					mSandGlassHeight);
		}
		invalidate();
	}

	public void onClick(View v) {
		// Passes the current level, which is null before setCheckins or when no level matched.
		sandGlassClickListner.onSandGlassClick(mUserMemberShipLevel);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All layers share this left edge and a top of 0, so they line up.
		float left = (canvas.getWidth() - mSandGlassWidth)/2;
		canvas.drawBitmap(mBottle, left, 0, null);
		// Until setCheckins runs, this is the plain decoded outline without text.
		canvas.drawBitmap(mBottleBlackOutline, left, 0, null);
		if(mBottleGrayOutlineTruncated != null)
			canvas.drawBitmap(mBottleGrayOutlineTruncated, left, 0, null);
	}

	/**
	 * This method accepts user check in details obj.
	 * @param balanceDetails the user's balance details
	 * @param points the user's total check-in points
	 */
	public void setCheckins(BalanceDetails balanceDetails, Double points) {
		this.balanceDetails = balanceDetails;
		// Truncates toward zero, so 149.9 points count as 149; a null Double throws here.
		mTotalCheckinPoints = points.intValue();
		setMembershipAndPercentFill();
	}


	// Listner interfaces ======================================================================================
	public interface SandGlassListner {
		public void onSandGlassClick(MembershipLevel userLevelObj);
		public void changeBackgroundImage();
	}

	private SandGlassListner sandGlassClickListner;
	public void setSandGlassClickListner(SandGlassListner l) {
		sandGlassClickListner = l;
	}
}
