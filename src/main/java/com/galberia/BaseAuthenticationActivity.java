/*
 * Handles Facebook sign-up, account linking and friend invitations for the activities built on it,
 * and shares the current user's referral message. Facebook screens are started with request codes:
 * 8888 for plain sign-up, 8004 for sign-up before an invitation, and 8005 to link a logged-in
 * account. onActivityResult sends these to performFacebookAction, which starts the matching server
 * request, and 8006/8007 carry the sign-up flows on after startSignupFacebookActivity. For
 * sharing, callInviteFrndPopup first refreshes the user when no referral code or path is known,
 * then sharePromoCode builds the text and picks either the custom app list dialog or a Messenger
 * template that falls back to the system chooser. The shared state is the login helper made in
 * onCreate and the invite type recorded by getInviteFrinedType.
 */
package com.galberia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.widget.MessageDialog;
import com.galberia.adaptor.ShareAdapter;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.NewsOfferRequestHandler;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.GalberiaLoginService;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class BaseAuthenticationActivity extends ConfigCheckActivity {
	/**
	 * Created in onCreate; connectWithFacebook's error listener reports failures through it when
	 * its mOnLoginPerformed callback is set.
	 */
	private GalberiaLogin mGalberiaLogin;
	/**
	 * Holds the type last passed through getInviteFrinedType; callInviteFrndPopup passes on
	 * whatever value it currently holds.
	 */
	private InviteType inviteType;

	/**
	 * Scans the list and compares package names ignoring case, so an app counts as present even if
	 * a different activity of it was listed; an empty list gives false.
	 */
	public static boolean isAlreadyExist(List<ResolveInfo> resolveinfo, ResolveInfo info) {
		for (int i = 0; i < resolveinfo.size(); i++) {
			String currentPackageName = resolveinfo.get(i).activityInfo.applicationInfo.packageName;
			if (currentPackageName.equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Asks the package manager which activities handle the intent, then keeps only those whose
	 * package name contains one of the listed substrings. Messenger ("com.facebook.orca") is kept
	 * only when MessageDialog can show a generic template, and the Facebook app only when
	 * is_fb_allow is true. The result keeps the query's order.
	 */
	public static List<ResolveInfo> shareContentList(Context mContext, Intent intent, boolean is_fb_allow) {

		List<ResolveInfo> resolveinfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
		List<ResolveInfo> array_resolveinfo = new ArrayList<ResolveInfo>();

		for (int i = 0; i < resolveinfo.size(); i++) {
			String package_name = resolveinfo.get(i).activityInfo.applicationInfo.packageName;
			System.out.println("package_name" + package_name);
			if (package_name.contains("android.email") || package_name.contains("mms")
					|| package_name.contains("android.gm") || package_name.contains("whatsapp")
					|| package_name.contains("hike")
					|| (package_name.contains("com.facebook.orca")
							&& MessageDialog.canShow(ShareMessengerGenericTemplateContent.class))
					|| package_name.contains("com.twitter.android") || package_name.contains("messaging")
					|| (is_fb_allow && package_name.contains("com.facebook.katana"))) {
				// An app that exposes two send activities would otherwise appear twice; only its
				// first activity in query order is kept.
				if (!isAlreadyExist(array_resolveinfo, resolveinfo.get(i))) {
					array_resolveinfo.add(resolveinfo.get(i));
				}
			}
		}
		return array_resolveinfo;
	}

	/**
	 * Builds a system chooser whose main target is an rfc822 mail intent, and adds SMS, Gmail,
	 * WhatsApp and Hike apps found by a text/plain query as extra entries, each with its own
	 * explicit intent.
	 */
	protected void callIntentSharing(String promoCodeData, String shareTitle) {
		getResources();
		Intent mailIntent = new Intent();
		mailIntent.setAction(Intent.ACTION_SEND);
		mailIntent.putExtra(Intent.EXTRA_TEXT, promoCodeData);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		mailIntent.setType("message/rfc822");

		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(mailIntent, "Complete action using");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// Pins the main mail intent to the built-in email app, so the chooser's main target is
			// that app and not every rfc822 handler.
			if (packageName.contains("android.email")) {
				mailIntent.setPackage(packageName);
			} else if (packageName.contains("mms") || packageName.contains("android.gm")
					|| packageName.contains("whatsapp") || packageName.contains("hike")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// SMS and chat apps get only the body text; Gmail also gets the subject and the
				// mail type so it opens a compose screen.
				if (packageName.contains("mms") || packageName.contains("whatsapp") || packageName.contains("hike")) {
					intent.putExtra(Intent.EXTRA_TEXT, promoCodeData);
				} else if (packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_TEXT, promoCodeData);
					intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
					intent.setType("message/rfc822");
				}
				// Wrapping in a LabeledIntent with the app's own label and icon makes the entry
				// look like a normal chooser target.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		// EXTRA_INITIAL_INTENTS places these explicit intents in the chooser next to the targets
		// it finds for the mail intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Shares at once when the current user already has both referral code and path; otherwise
	 * shows a progress dialog and sends an UpdateUserRequest, and shares only once that request
	 * succeeds.
	 */
	protected void callInviteFrndPopup() {

		boolean promo_code_available = checkForPromoCode();
		if (promo_code_available) {
			sharePromoCode(inviteType);
		} else {
			showProgressDialog(null, getString(R.string.str_updating), false);
			Response.Listener<User> sucessListener = new Response.Listener<User>() {
				@Override
				public void onResponse(User user) {
					dismissProgressDialog();
					sharePromoCode(inviteType);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					String errorMessage = null;
					try {
						// With no server response, networkResponse is null and the exception is
						// caught, leaving errorMessage null so the helper's generic message is
						// used.
						errorMessage = new String(error.networkResponse.data, "utf-8");
					} catch (Exception ex) {
						if (!GalberiaApplication.getAppliation().isRelease())
							ex.printStackTrace();
					}

					if (errorMessage == null)
						errorMessage = VolleyErrorHelper.getMessage(error, BaseAuthenticationActivity.this);

					showInfoDialog(getString(R.string.str_Error), getErrorMsg(errorMessage));
				}
			};
			// The extra string argument is the current time in milliseconds as a decimal string.
			UpdateUserRequest<User> updateUserRequest = new UpdateUserRequest<>(BaseAuthenticationActivity.this, null,
					sucessListener, errorListener, String.valueOf(System.currentTimeMillis()), null);
			MyVolley.getRequestQueue().add(updateUserRequest);
		}
	}

	/**
	 * Offers the Facebook app in the list only when the current card allows Facebook sharing; the
	 * other apps come from shareContentList's substring filter.
	 */
	protected void callSharePopup(String promoMsg, String title) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("text/plain");
		Context context = BaseAuthenticationActivity.this;
		boolean is_fb_allow = GalberiaApplication.getAppliation().getCurrentCard().isFacebookSharing();

		List<ResolveInfo> resInfo = shareContentList(this, mailIntent, is_fb_allow);

		showShareDialog(context, resInfo, title, promoMsg);
	}

	/**
	 * True only when a current user exists and both referral code and path are non-null; empty
	 * strings still count as present.
	 */
	protected boolean checkForPromoCode() {
		boolean promo_code_exist=false;
		User userObj = GalberiaApplication.getAppliation().getCurrentUser();
		if (userObj != null && (userObj.getReferralCode() != null && userObj.getReferralPath() != null))
			promo_code_exist = true;
		return promo_code_exist;
	}

	/**
	 * Reads the FacebookUser stored under the facebook_user string key and signs up with its
	 * details, the GCM token saved in shared preferences and the bundle's card_number. The
	 * caller's success listener must close the progress dialog; the error listener closes it
	 * itself, and any exception thrown while reporting the error is swallowed.
	 */
	protected void connectWithFacebook(Bundle mExtrasBundle, Response.Listener<User> successListener) {
		final FacebookUser signUpUser = (FacebookUser) mExtrasBundle
				.getSerializable(GalberiaApplication.getAppliation().getString(R.string.facebook_user));
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				try {
					if (null != mGalberiaLogin && null != mGalberiaLogin.mOnLoginPerformed)
						mGalberiaLogin.loginFailed(new CustomVolleyError(error).getErrorMessage());
					else
						onGalberiaFBSignUpFailed(new CustomVolleyError(error).getErrorMessage());
				} catch (Exception ex) {
					if (!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
				}
			}
		};

		showProgressDialog(null, getString(R.string.str_logging_in), false);
		GalberiaLoginService.performFacebookSignUp(this, signUpUser.getFirstName(), signUpUser.getLastName(),
				signUpUser.getEmail(), signUpUser.getBirthDay(), signUpUser.getFbAccessToken(), signUpUser.getUserId(),
				GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref("GCM_TOKEN"), mExtrasBundle.getString("card_number"),
				successListener, errorListener);
	}

	/**
	 * Connecting with facebook
	 */
	protected void connectwithfbForInvitation() {
		// With no current user, code 8004 leads to sign-up and then the invitation; with a
		// logged-in non-Facebook user, code 8005 leads to linking the account. A user already
		// linked to Facebook starts nothing here.
		Intent intent = new Intent(BaseAuthenticationActivity.this, FacebookActivity.class);
		if (null == GalberiaApplication.getAppliation().getCurrentUser()) {
			startActivityForResult(intent, 8004);
		} else if (!GalberiaApplication.getAppliation().getCurrentUser().isFbUser())
			startActivityForResult(intent, 8005);
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	/**
	 * Records the type and returns it unchanged, so it can be used as a switch expression while
	 * also storing the choice.
	 */
	protected InviteType getInviteFrinedType(InviteType inviteType) {
		this.inviteType = inviteType;
		return inviteType;
	}

	/**
	 * MessageDialog.canShow reports whether the SDK can present a generic template message on this
	 * device.
	 */
	protected boolean isFbMessengerAvailable() {
		if (MessageDialog.canShow(ShareMessengerGenericTemplateContent.class))
			return true;
		return false;
	}

	/**
	 * Empty hook that updateBadgeForUser calls once badge data is loaded, or at once when badges
	 * are off; subclasses supply the real screen change.
	 */
	protected void launchRewardScreen() {

	}

	/**
	 * Logs the standard completed-registration event with the method name as a parameter; any
	 * logging failure is swallowed so sign-up is not disturbed.
	 */
	protected void logCompletedRegistrationEvent(String eventName) {
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			Bundle param = new Bundle();
			param.putString("fb_registration_method", eventName);
			logger.logEvent("fb_mobile_complete_registration", param);
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease())
				ex.printStackTrace();
		}
	}

	/**
	 * Code 8888 returns through onActivityResult to performFacebookAction and then
	 * signupWithFacebook.
	 */
	protected void loginWithFacebook() {
		Intent intent = new Intent(BaseAuthenticationActivity.this, FacebookActivity.class);
		startActivityForResult(intent, 8888);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8888:
			performFacebookAction(requestCode, resultCode, data);
			break;
		case 8004:
		case 8005:
			performFacebookAction(requestCode, resultCode, data);
			break;
		case 8006:
			dismissProgressDialog();
			startFacebookInvitaion();
			break;
		case 8007:
			onGalberiaFBSignUpSuccess(GalberiaApplication.getAppliation().getCurrentUser());
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before any Facebook sign-up error arrives, because connectWithFacebook's
		// error listener reads it.
		mGalberiaLogin = new GalberiaLogin(this);
	}

	protected void onGalberiaFBSignUpFailed(String message) {
		showAlert(message, null, this);
	}

	/**
	 * Calls onRestart and onResume directly, not through the system, so whatever refresh
	 * subclasses do there runs again before the badge update.
	 */
	protected void onGalberiaFBSignUpSuccess(User user) {
		onRestart();
		onResume();
		updateBadgeForUser();
	}

	/**
	 * Acts only on RESULT_OK with a FacebookUser extra, picking sign-up, invitation sign-up or
	 * account linking by request code. A cancelled result or a missing user shows the failure
	 * toast, while RESULT_OK with null data shows nothing.
	 */
	protected void performFacebookAction(int requestCode, int resultCode, Intent data) {
		FacebookUser user = null;
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Bundle mExtrasBundle = data.getExtras();
				user = (FacebookUser) data.getSerializableExtra(getString(R.string.facebook_user));
				if (user != null) {
					switch (requestCode) {
					case 8888:
						signupWithFacebook(mExtrasBundle, requestCode);
						break;
					case 8004:
						signupWithFacebookForInvitation(mExtrasBundle, requestCode);
						break;
					case 8005:
						updateUserForFacebookUser(user);
						break;
					default:
						break;
					}
				} else {
					showFacebookLoginFailedToast();
				}
			}
		} else {
			showFacebookLoginFailedToast();
		}
		dismissProgressDialog();
	}

	/**
	 * Empty hook that the share dialog calls for the Facebook app entry; subclasses decide how to
	 * post.
	 */
	protected void shareOnFacebook(String promoCodeData) {

	}

	/**
	 * Share Promo code msg dialog
	 * 
	 * @param type
	 */
	@SuppressWarnings("deprecation")
	protected void sharePromoCode(InviteType type) {
		// Uses the card's share template when it is non-empty, replacing {{referral_code}} and
		// {{referral_url}} and then stripping HTML with Html.fromHtml; with no template, the
		// string resource is formatted with the code and path. For example "Use {{referral_code}}"
		// with code ABC becomes "Use ABC". Only the code placeholder is replaced in the title, and
		// any exception, such as having no current user, is swallowed.
		try {
			String promoMsg = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeMessage();
			if (promoMsg != null && promoMsg.length() > 0) {
				// Placeholder replacement and HTML stripping are skipped when the template has no
				// "{{", so such a template is used exactly as stored.
				if (promoMsg.contains("{{")) {
					promoMsg = promoMsg.replace("{{referral_code}}",
							GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
					promoMsg = promoMsg.replace("{{referral_url}}",
							GalberiaApplication.getAppliation().getCurrentUser().getReferralPath());
					promoMsg = Html.fromHtml(promoMsg).toString();
				}
			} else {
				promoMsg = getResources().getString(R.string.str_share_invite_code_desc,
						GalberiaApplication.getAppliation().getCurrentUser().getReferralCode(),
						GalberiaApplication.getAppliation().getCurrentUser().getReferralPath());
			}
			String title = "";
			if (GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle() != null) {
				title = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();
				if (title.contains("{{referral_code}}"))
					title = title.replace("{{referral_code}}",
							GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
			}
			// Records the type in the field and dispatches: SHARE_POPUP opens the app list dialog,
			// FB_MESSENGER tries Messenger first.
			switch (getInviteFrinedType(type)) {
			case SHARE_POPUP:
				callSharePopup(promoMsg, title);
				break;
			case FB_MESSENGER:
				checkMessengerAvailability(promoMsg, title);
				break;
			}
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease())
				ex.printStackTrace();
		}
	}

	/**
	 * Show facebook permission dialog
	 */
	protected void showFbLoginPermissionPopup() {
		// Visit-based home and rewards screens word the message in punches, all others in points;
		// Proceed starts connectwithfbForInvitation.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseAuthenticationActivity.this);
		alertDialog.setTitle(getString(R.string.str_fb_dialog_title));
		String msg = "";
		if (this instanceof HomeVisitBasedActivity || this instanceof RewardsVisitBasedActivity)
			msg = getString(R.string.str_fb_dialog_messsage, getString(R.string.galberia_app_name),
					getString(R.string.str_punchs));
		else
			msg = getString(R.string.str_fb_dialog_messsage, getString(R.string.galberia_app_name),
					getString(R.string.str_points));

		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setPositiveButton(getString(R.string.btn_proceed), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				connectwithfbForInvitation();
			}
		});

		// Returning true consumes every key, Back included, so the dialog closes only through its
		// buttons.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		AlertDialog test = alertDialog.create();
		test.show();
	}

	/**
	 * Lists the filtered apps in a ShareAdapter and, on a tap, sends the text straight to the
	 * chosen activity with an explicit ACTION_SEND intent. Mail apps also get the subject and the
	 * rfc822 type; Messenger gets a generic template; the Facebook app goes to shareOnFacebook.
	 * The dialog is dismissed after any tap.
	 */
	protected void showShareDialog(final Context mContext, List<ResolveInfo> resolveinfo, final String title,
			final String mailSharingText) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.share_popup);
		dialog.setTitle(mContext.getResources().getString(R.string.str_dialog_title));

		final ListView mList = (ListView) dialog.findViewById(R.id.list_share);
		final ShareAdapter adapt = new ShareAdapter(mContext, resolveinfo.toArray());
		mList.setAdapter(adapt);

		dialog.show();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				ResolveInfo item = (ResolveInfo) (adapt.getItem(arg2));
				Intent emailIntent = new Intent();
				// Setting the class name targets the tapped activity directly, so no second
				// chooser appears.
				emailIntent.setClassName(item.activityInfo.packageName, item.activityInfo.name);

				emailIntent.setAction(Intent.ACTION_SEND);

				// Messenger needs a network connection and an Activity context for MessageDialog;
				// otherwise a toast or a log line is the only result.
				if (item.activityInfo.packageName.contains("com.facebook.orca")) {
					if (Util.hasInternetAccess(arg1.getContext())) {
						// The template's button opens the user's referral path, and the element
						// shows the card's marketing image with the share text as its subtitle.
						ShareMessengerURLActionButton shareButton = new ShareMessengerURLActionButton.Builder()
								.setTitle(title)
								.setUrl(Uri
										.parse(GalberiaApplication.getAppliation().getCurrentUser().getReferralPath()))
								.build();
						ShareMessengerGenericTemplateElement genericTemplateElement =
								new ShareMessengerGenericTemplateElement.Builder().setTitle(title)
										.setSubtitle(mailSharingText).setImageUrl(Uri.parse(GalberiaApplication
												.getAppliation().getCurrentCard().getMarketingImageURL()))
										.setButton(shareButton).build();
						ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
								// The page ID of the app's page
								.setPageId("Facebook page ID").setGenericTemplateElement(genericTemplateElement)
								.build();
						if (mContext instanceof Activity){
							MessageDialog.show((Activity) mContext, content);
						}else {
							Log.e("Util", "onItemClick: context is must be instance of activity" );
						}
					} else {
						Toast.makeText(arg1.getContext(), arg1.getContext().getString(R.string.no_internet),
								Toast.LENGTH_LONG).show();
					}
				} else if (item.activityInfo.packageName.contains("mms")
						|| item.activityInfo.packageName.contains("messaging")) {
					emailIntent.putExtra(Intent.EXTRA_TEXT, mailSharingText);
					mContext.startActivity(emailIntent);
				} else if (item.activityInfo.packageName.contains("android.gm")
						|| item.activityInfo.packageName.contains("android.email")) {
					emailIntent.putExtra(Intent.EXTRA_TEXT, mailSharingText);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
					emailIntent.setType("message/rfc822");
					mContext.startActivity(emailIntent);
				} else if (item.activityInfo.packageName.contains("whatsapp")
						|| item.activityInfo.packageName.contains("hike")) {
					emailIntent.putExtra(Intent.EXTRA_TEXT, mailSharingText);
					mContext.startActivity(emailIntent);
				} else if (item.activityInfo.packageName.contains("com.twitter.android")) {
					emailIntent.putExtra(Intent.EXTRA_TEXT, mailSharingText);
					mContext.startActivity(emailIntent);
				} else if (item.activityInfo.packageName.contains("com.facebook.katana")) {
					shareOnFacebook(mailSharingText);
				}

				dialog.dismiss();
			}
		});

	}

	/**
	 * On server success, the sign-up is finished here and the registration event logged only when
	 * startSignupFacebookActivity(8007) returns true; onActivityResult also finishes sign-up on
	 * code 8007. The progress dialog is closed in both cases.
	 */
	public void signupWithFacebook(Bundle mExtrasBundle, final int requestCode) {

		Response.Listener<User> successListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				if (startSignupFacebookActivity(8007)) {
					onGalberiaFBSignUpSuccess(user);
					logCompletedRegistrationEvent(BaseAuthenticationActivity.this.getString(R.string.fb_signup_event));
				}
				dismissProgressDialog();
			}
		};
		connectWithFacebook(mExtrasBundle, successListener);
	}

	/**
	 * Like signupWithFacebook, but it opens the invitation when startSignupFacebookActivity(8006)
	 * returns true; code 8006 in onActivityResult also opens it.
	 */
	protected void signupWithFacebookForInvitation(Bundle mExtrasBundle, final int requestCode) {
		Response.Listener<User> successListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				if (startSignupFacebookActivity(8006)) { 
					startFacebookInvitaion();
				}
				dismissProgressDialog();
			}

		};
		connectWithFacebook(mExtrasBundle, successListener);
	}

	/**
	 * Start facebook invitation
	 */
	protected void startFacebookInvitaion() {
		// Starts an implicit intent whose action string comes from the INTENT_INVITE_FRIENDS
		// resource.
		Intent share = new Intent(getString(R.string.INTENT_INVITE_FRIENDS));
		startActivity(share);
	}

	/**
	 * When the allowBadgeforOtherTab flag is set, loads news and offers together and calls
	 * launchRewardScreen only after both callbacks have run, in whichever order they arrive;
	 * otherwise it calls it at once.
	 */
	protected void updateBadgeForUser() {
		if (getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
			// Index 0 marks offers loaded, index 1 news loaded; an array is used because the
			// anonymous callbacks cannot assign to a local boolean.
			final boolean[] isLoaded = new boolean[2];
			NewsOfferRequestHandler newsRequestHandler = new NewsOfferRequestHandler(this,
					new NewsOfferRequestHandler.NewsOfferResponseCallback() {
						@Override
						public void onNewsSuccess(ArrayList<UserNotification> newsList) {
							int unreadCount = 0;
							// Unread means no read time: 5 news items with 2 read gives a badge
							// count of 3.
							for (UserNotification userNotification : newsList) {
								if (userNotification.getReadAt() == null)
									unreadCount++;
							}
							BadgeUtils.setUserNewsBadgeCount(getApplicationContext(), unreadCount);
							isLoaded[1] = true;
							if (isLoaded[0]) {
								dismissProgressDialog();
								launchRewardScreen();
							}
						}

						@Override
						public void onOfferSuccess(ArrayList<UserReward> rewardList) {
							isLoaded[0] = true;
							if (isLoaded[1]) {
								dismissProgressDialog();
								launchRewardScreen();
							}
						}
					});
			showProgressDialog(null, getString(R.string.str_logging_in), false);
			newsRequestHandler.fetchNewsOffer();
		} else
			launchRewardScreen();
	}

	/**
	 * Links the Facebook identity to the logged-in user through the user's auth token and opens
	 * the invitation on success; a failure only closes the dialog and logs the message.
	 */
	protected void updateUserForFacebookUser(FacebookUser user) {

		Response.Listener<User> successListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				dismissProgressDialog();
				startFacebookInvitaion();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				if (error.getMessage() != null && error.getMessage().length() > 0)
					Log.v("USER UPDATE", error.getMessage());
			}
		};
		showProgressDialog(null, getString(R.string.str_updating), false);
		UpdateUserForFacebookRequest<User> updateUserForFacebookRequest = new UpdateUserForFacebookRequest<>(
				BaseAuthenticationActivity.this,
				GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(), null, user.getEmail(),
				user.getFbAccessToken(), user.getUserId(), successListener, errorListener,
				String.valueOf(System.currentTimeMillis()));
		MyVolley.getRequestQueue().add(updateUserForFacebookRequest);
	}

	/**
	 * Sends a Messenger template with the referral button and marketing image when Messenger can
	 * show it; otherwise falls back to callIntentSharing's system chooser.
	 */
	private void checkMessengerAvailability(String promoCodeData, String shareTitle) {
		if (isFbMessengerAvailable()) {
			ShareMessengerURLActionButton shareButton = new ShareMessengerURLActionButton.Builder().setTitle(shareTitle)
					.setUrl(Uri.parse(GalberiaApplication.getAppliation().getCurrentUser().getReferralPath())).build();
			ShareMessengerGenericTemplateElement genericTemplateElement = new ShareMessengerGenericTemplateElement.Builder()
					.setTitle(shareTitle).setSubtitle(promoCodeData)
					.setImageUrl(Uri.parse(GalberiaApplication.getAppliation().getCurrentCard().getMarketingImageURL()))
					.setButton(shareButton).build();
			ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
					// The page ID of the app's page
					.setPageId("Facebook page ID").setGenericTemplateElement(genericTemplateElement).build();
			MessageDialog.show(BaseAuthenticationActivity.this, content);
		} else
			callIntentSharing(promoCodeData, shareTitle);
	}

	/**
	 * SHARE_POPUP selects the app list dialog; FB_MESSENGER selects Messenger with a chooser
	 * fallback.
	 */
	public enum InviteType {
		FB_MESSENGER, SHARE_POPUP
	}
}
