/*
 * Holds app-wide constants: intent action strings, string keys and fixed numbers. All are static
 * final, so they are shared without an instance.
 */
package com.galberia.vinovolo.state;

public class ConstantsString {
	public static final String VINOVOLO_FB_APP_ID="YOUR_FACEBOOK_APP_ID";
	/**
	 * This is the package:type/ form that Resources.getIdentifier accepts, so appending a drawable
	 * name gives a full resource name.
	 */
	public static final String DIRECTORY_DRAWABLE = "com.galberia.vinovolo:drawable/";
	public static final String DIR_CACHED_IMAGE = "Galberia_Dir";
	
	/**
	 * These are compile-time constants, so callers inline the values, and changing one means
	 * rebuilding those callers.
	 */
	public static final int REDEEM_LIMIT=50;
	public static final int MIN_POINT_FOR_CURSIVE = 10;
	
	public static final int EARNED_MSG_TIME_OUT_IN_SEC = 2;
	
	public static final String FIRST_TIME_LAUNCH = "first_time_launch";
	/**
	 * The code that writes and the code that reads a key must use the same string, or a lookup by
	 * it finds nothing.
	 */
	public static final String EXTRA_IS_FOR_EARN="IS_FOR_EARN";
	public static final String EXTRA_IS_FROM_SPLASH="EXTRA_IS_FROM_SPLASH";
	
	public static final String EXTRA_IS_FROM_LOGOUT="EXTRA_IS_FROM_LOGOUT";
	
	
	public static final String POINTS_TO_REDEEM="PointsToRedeem";
	//Intent Mode
	public static final String INTENT_LAUNCHER_SCREEN = "android.intent.action.MAIN";
	/**
	 * Actions for implicit intents. Help starts INTENT_HOME and INTENT_LOGIN_FIRST through these,
	 * so each must match an activity's intent filter, or startActivity throws
	 * ActivityNotFoundException.
	 */
	public static final String INTENT_INFO = "android.intent.action.vinovolo.Info";
	public static final String INTENT_HOME = "android.intent.action.vinovolo.HOME";
	public static final String INTENT_HOME_FRAME = "android.intent.action.vinovolo.HOME_FRAME";
	public static final String INTENT_LOGIN = "android.intent.action.vinovolo.LOGIN";
	public static final String INTENT_LOGIN_FIRST = "android.intent.action.vinovolo.LOGINFIRST";
	public static final String INTENT_UPDATE_PROFILE = "android.intent.action.vinovolo.UpdateAccount";
	public static final String INTENT_STATUS = "android.intent.action.vinovolo.STATUS";
	public static final String INTENT_NEWS_OFFERS = "android.intent.action.vinovolo.NEWS_OFFERS";
	public static final String INTENT_STORES = "android.intent.action.vinovolo.STORES";
	public static final String INTENT_MAP = "android.intent.action.vinovolo.LOCATIONMAP";
	public static final String INTENT_ACTION_GALBERIA_ANIMATION = "android.intent.action.vinovolo.GALBERIA_ANIMATION";
	public static final String INTENT_ACTION_GALBERIA_FEEDBACK = "android.intent.action.vinovolo.GALBERIA_FEEDBACK";
	public static final String INTENT_REDEEM_ANIMATION = "android.intent.action.vinovolo.REDEEM_ANIMATION";
	public static final String INTENT_POST_REDEEM_ANIMATION = "android.intent.action.vinovolo.POST_REDEEM_ANIMATION";
	public static final String INTENT_INVITE_CODE = "android.intent.action.vinovolo.INVITE_CODE";
	
}
