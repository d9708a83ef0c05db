/*
 * Builds the URL strings for the app's server calls. Each getter joins a root address with a path
 * constant from AppSpecificConstatnts at call time, so nothing is cached and a changed root is
 * picked up on the next call. Most getters use getBaseApi(), while sign-in, sign-up and
 * forgot-password use getShapeApiURL(). The two card-processor endpoints come from the current
 * card's payment credential, and the survey-response address is returned as a constant alone.
 */
package com.galberia.services;

import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;

public class ApiHandler {

	/**
	 * Holds the shared instance; it stays null until getInstance is first called.
	 */
	private static ApiHandler mApiHandler;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ApiHandler getInstance() {
		if (mApiHandler == null) {
			mApiHandler = new ApiHandler();
		}

		return mApiHandler;
	}

	/**
	 * The constructor is public, so callers may also create separate instances beside the shared
	 * one; no instance holds any state.
	 */
	public ApiHandler() {
	}

	/**
	 * Pattern for the base-API getters: the result is getBaseApi() followed directly by the path
	 * constant, with no separator added here, so any slash between the two must already be in one
	 * of them.
	 */
	public String getApiAddExistingCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Add_Existing_Card;
	}

	public String getApiAddPayeezyCard() {
		// Reads the current card's payment credential endpoint and appends the Payeezy path, so a
		// current card with a payment credential must be set before this is called.
		return GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiEndPoint() + AppSpecificConstatnts.API_Add_Payeezy_Card;
	}

	public String getApiCardHistory() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Card_History;
	}

	public String getApiAsyncUser() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Async_User;
	}

	public String getApiBalanceGiftCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Balance_Gift_Card;
	}

	public String getApiBraintreeToken() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Braintree_Token;
	}

	public String getApiCardMetadata() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Card_Metadata;
	}

	public String getApiCouponCode() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Coupon_Code;
	}

	public String getApiDeleteGiftCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Delete_Gift_Card;
	}

	public String getApiFetchAccountBalance() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Fetch_Account_Balance;
	}

	public String getApiGiftAGiftCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Gift_A_Gift_Card;
	}

	public String getApiHeartlandToken() {
		// Returns the credential's endpoint itself with nothing appended, unlike the Payeezy
		// getter.
		return GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiEndPoint();
	}

	public String getApiListGiftCards() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_List_Of_Gift_Cards;
	}

	public String getApiMigration() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Migration;
	}

	public String getApiMigrationUpdateAccount() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Migration_Update_Account;
	}

	public String getApiPasscodeForgot() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Passcode_Forgot;
	}

	public String getApiPasscodeGenerate() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Passcode_Generate;
	}

	public String getApiPaymentNonceUpdate() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Payment_Nonce;
	}

	public String getApiPurchaseGiftCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Purchase_Gift_Card;
	}

	public String getApiRedemptionsCreate() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Redemptions_create;
	}

	public String getApiReferFriend(String checkinId) {
		// Inserts the check-in id between the check-ins path and the referral path. With id "42",
		// the result is base + check-ins path + "/42" + referral path, and a null id becomes the
		// text "null".
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Checkins + "/" + checkinId + AppSpecificConstatnts.API_Refferal_friends;
	}

	public String getApiReloadCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Reload_A_Card;
	}

	public String getApiRevokeCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Revoke_Sharing_Of_A_Card;
	}

	public String getApiShareCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Share_A_Card;
	}

	public String getApiStoreLocator() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Locations_list;
	}

	public String getApiSurvey() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Survey;
	}

	public String getApiSurveyDetails() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Survey_Details;
	}

	public String getApiSurveyResponses() {
		// Returns the constant alone with no root prepended, so whatever the constant holds is
		// used as is.
		return AppSpecificConstatnts.API_survey_response;
	}
	
	public String getApiTransferCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Transfer_A_Card;
	}

	public String getApiUser() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User;
	}

	public String getApiUserBalance() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Balance;

	}

	public String getApiUserCheckins() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Checkins;

	}

	public String getApiUserConnectWithFacebook() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_ConnectWithFacebook;
	}

	public String getApiUserFeedback() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Feedback;
	}

	public String getApiUserForgotPassword() {
		// Uses getShapeApiURL() as its root instead of getBaseApi(), as do the sign-up and sign-in
		// getters.
		return AppSpecificConstatnts.getShapeApiURL() + AppSpecificConstatnts.API_User_ForgotPassword;
	}

	public String getApiUserNews() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_USER_NEWS;
	}

	public String getApiUserNotifications() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Notifications;

	}

	public String getApiUserNotificationsAndRewards() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Notifications_And_Rewards;

	}

	public String getApiUserOffers() {
		// Offers are served from the rewards path constant.
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_USER_REWARDS;
	}

	public String getApiUserProfileLookup() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Profile_Lookup;
	}

	public String getApiUserRichMessages() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Messages;
	}

	public String getApiUserSighUp() {
		return AppSpecificConstatnts.getShapeApiURL() + AppSpecificConstatnts.API_User_SignUp;
	}

	public String getApiUserSignIn() {
		return AppSpecificConstatnts.getShapeApiURL() + AppSpecificConstatnts.API_User_SignIn;
	}

	public String getApiUserUpdate() {
		// Profile updates go to the base API with the sign-in-update path, not to the root used by
		// sign-in.
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_SignIn_Update;

	}

	public String getApiValidateMigratedUser() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_VALIDATE_MIGRATE_USER;
	}

	public String getApiVersion() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Get_Version;
	}

	public String getGameAchievementApi() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_GameAchievement;
	}
}
