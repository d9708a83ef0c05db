/*
 * User model for the signed-in account: Gson fills the annotated fields from server JSON, and the
 * setters and getters carry the profile, tokens and login type. The static helpers act on the user
 * held by the application object. saveUser sets the login type and FB fields, hands the user to
 * initCurrentUser, and then, when the resource flag is on, marks favourite locations and preferred
 * menu items on the current card. Those marking helpers read the user back through getCurrentUser
 * rather than taking it as an argument. Badge counts are kept per user id in a private
 * SharedPreferences file, and logout or FB account updates go out as queued Volley requests.
 */
package com.galberia.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.LogoutRequest;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.services.JSONParser;
import com.galberia.services.Serializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User extends BusinessObject {

	/**
	 * Fixed serialization id; keep it unchanged when fields change if previously stored instances
	 * must still load.
	 */
	private static final long serialVersionUID = -5653977660142345896L;
	/**
	 * Changed through setLastCheckinDetails, which also writes the whole user to shared
	 * preferences.
	 */
	private CheckinDetails lastCheckinDetails;

	/**
	 * Stored on the user by saveUser; FB and FB_UPGRADED both count as FB users, and DEVICE and
	 * UPDATE leave an existing login type untouched.
	 */
	public enum LoginType {
		FB, GALBERIA, DEVICE, FB_UPGRADED, UPDATE
	}

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("email")
	private String emailId;

	@SerializedName("authentication_token")
	private String authToken;

	@SerializedName("user_as_barcode")
	private String barcodeValidator;

	@SerializedName("user_as_qrcode")
	private String qrcodeValidator;

	@SerializedName("mindbody_client_id")
	private String mindBodyClientId;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("address_line1")
	private String address;

	@SerializedName("gender")
	private String gender;

	@SerializedName("city")
	private String city;

	@SerializedName("state")
	private String state;

	@SerializedName("zip_code")
	private String zipCode;

	@SerializedName("id")
	private String userId;

	/**
	 * Primitive int, so it stays 0 when never set.
	 */
	@SerializedName("membership_program_id")
	private int membershipProgramId;

	@SerializedName("user_code")
	private String userCode;

	@SerializedName("title")
	private String title;

	@SerializedName("avatar_remote_url")
	private String profileImageUrl;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("birthday")
	private String birthday;

	@SerializedName("anniversary")
	private String weddingAnniversary;
	@SerializedName("phone")
	private String phoneNumber;

	@SerializedName("user_relations")
	private ArrayList<UserRelation> userRelationList;
	@SerializedName("referral_code")
	private String referralCode;

	@SerializedName("referral_path")
	private String referralPath;

	/**
	 * Boxed Boolean, so it is null until the server or a setter supplies a value; callers that
	 * unbox it must check for null.
	 */
	@SerializedName("migrate_status")
	private Boolean hasMigrated;

	/**
	 * Not mapped from the server payload; saveUser and saveUpdatedUser set it.
	 */
	private LoginType loginType;

	private String userName;

	@SerializedName("fb_uid")
	private String fbUserId = null;

	/**
	 * Comma-separated location ids kept as one string; getFavouriteLocations splits it and
	 * updateSelectedLocations parses each part as an int.
	 */
	@SerializedName("favourite_locations")
	private String favouriteLocations = null;

	/**
	 * Each entry is used as a key into the current card's menu details map.
	 */
	@SerializedName("preferred_menu_items")
	private String[] preferredMenuItems;

	/**
	 * Only the FB_UPGRADED branch of saveUser assigns this.
	 */
	private String fbAccessToken = null;

	@SerializedName("email_verified")
	private boolean emailVerified;

	@SerializedName("marketing_email_subscription")
	private boolean emailSubscription;

	@SerializedName("allow_multiple")
	private boolean allowMultiple;

	@SerializedName("passcode_configured")
	private boolean isPasscodeConfigured;

	@SerializedName("terms_and_conditions")
	private boolean isTermsAndConditionsEnabled;

	@SerializedName("privacy_policy")
	private boolean isPrivacyPolicyEnabled;

	@SerializedName("preferred_locale")
	private String preferredLocale;

	@SerializedName("wants_menu_notifications")
	private boolean wantsMenuNotifications;

	@SerializedName("force_password_reset")
	private boolean forcePasswordReset;

	@SerializedName("facebook_signup")
	private boolean isNewFacebookSignUp;

	@SerializedName("secondary_email")
	private String secondaryEmail;

	@SerializedName("marketing_pn_subscription")
	private boolean marketingPnSubscription;

	@SerializedName("profile_field_answers")
	private HashMap<String, String> profileFieldAnswers;

	@SerializedName("verification_mode")
	private String verificationMode;

	/**
	 * When present, getAuthToken sends a Bearer header from it instead of the Basic header built
	 * from authToken.
	 */
	@SerializedName("auth_token")
	private AuthToken authorisationToken;

	private RedeemInfo redeemInfo;
	private HTTPMessenger httpMessanger;
	/**
	 * Boxed flag that starts as false; only setLoginStatus changes it.
	 */
	private Boolean isLogined = false;

	public String getAccessToken() {
		return accessToken;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Builds an Authorization header value. With no authorisationToken, authToken must be
	 * non-null. A value already starting with "Basic " is returned unchanged so it is not encoded
	 * twice. Otherwise ":X" is appended and the result is Base64-encoded, URL-safe, with padding
	 * and no line breaks. For example, "abc" becomes "abc:X" and then "Basic YWJjOlg=".
	 */
	public String getAuthToken() {
		if (authorisationToken == null) {
			if (authToken.startsWith("Basic "))
				return authToken;
			return "Basic "
					+ Base64.encodeToString((authToken + ":X").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		} else {
			return "Bearer " + authorisationToken.getToken();
		}

	}

	/**
	 * Raw stored token, with no scheme prefix and no encoding, unlike getAuthToken.
	 */
	public String getAuthTokenWithoutEncoding() {
		return this.authToken;
	}

	public AuthToken getAuthorisationToken() {
		return authorisationToken;
	}

	public String getBarcodeValidator() {
		return barcodeValidator;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public int getMembershipProgramId() {
		return membershipProgramId;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getTitle() {
		return title;
	}

	public String getEmailId() {
		return emailId;
	}

	/**
	 * Returns a fixed-size list from Arrays.asList, so adding or removing entries throws. "3,7,"
	 * gives ["3","7"] because split drops trailing empty strings. An empty string gives a
	 * one-element list holding "". A null field gives null.
	 */
	public List<String> getFavouriteLocations() {
		if (favouriteLocations != null) {
			return Arrays.asList(favouriteLocations.split(","));
		} else {
			return null;
		}
	}

	public String getFbAccessToken() {
		return fbAccessToken;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getGender() {
		return gender;
	}

	public Boolean getHasMigrated() {
		return hasMigrated;
	}

	public HTTPMessenger getHttpMessanger() {
		return httpMessanger;
	}

	public CheckinDetails getLastCheckinDetails() {
		return lastCheckinDetails;
	}

	public String getLastName() {
		return lastName;
	}

	public Boolean getLoginStatus() {
		return isLogined;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public String getMindBodyClientId() {
		return mindBodyClientId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPreferredLocale() {
		return preferredLocale;
	}

	public String[] getPreferredMenuItems() {
		return preferredMenuItems;
	}

	public HashMap<String, String> getProfileFieldAnswers() {
		return profileFieldAnswers;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getQrcodeValidator() {
		return qrcodeValidator;
	}

	/**
	 * Unsplit form of the same field that getFavouriteLocations parses.
	 */
	public String getRawFavouriteLocations() {
		return this.favouriteLocations;
	}

	public RedeemInfo getRedeemInfo() {
		return redeemInfo;
	}

	public String getReferralCode() {
		return referralCode;
	}

	/**
	 * Returns http and https URLs as they are. Any other non-null path gets the app resource
	 * prefix, so "/r/abc" becomes prefix + "/r/abc". Null stays null.
	 */
	public String getReferralPath() {
		if (referralPath != null && !URLUtil.isNetworkUrl(referralPath)) {
			return AppSpecificConstatnts.getResourcePrefix() + referralPath;

		} else {
			return referralPath;

		}
	}

	public String getSecondaryEmail() {
		return secondaryEmail;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public ArrayList<UserRelation> getUserRelationList() {
		return userRelationList;
	}

	public String getUserState() {
		return state;
	}

	public String getVerificationMode() {
		return verificationMode;
	}

	public String getWeddingAnniversary() {
		return weddingAnniversary;
	}

	public String getZipCode() {
		return zipCode;
	}

	public boolean isAllowMultiple() {
		return allowMultiple;
	}

	public boolean isEmailSubscription() {
		return emailSubscription;
	}

	public boolean isEmailVerified() {
		return emailVerified;
	}

	/**
	 * True for both FB and FB_UPGRADED; isUpgradedFbUser separates the upgraded case.
	 */
	public boolean isFbUser() {
		return (loginType == LoginType.FB || loginType == LoginType.FB_UPGRADED);
	}

	public boolean isForcePasswordReset() {
		return forcePasswordReset;
	}

	public boolean isMarketingPnSubscription() {
		return marketingPnSubscription;
	}

	public boolean isNewFacebookSignUp() {
		return isNewFacebookSignUp;
	}

	public boolean isPasscodeConfigured() {
		return isPasscodeConfigured;
	}

	public boolean isPrivacyPolicyEnabled() {
		return isPrivacyPolicyEnabled;
	}

	public boolean isGalberiaUser() {
		return (loginType == LoginType.GALBERIA);
	}

	public boolean isTermsAndConditionsEnabled() {
		return isTermsAndConditionsEnabled;
	}

	public boolean isUpgradedFbUser() {
		return (loginType == LoginType.FB_UPGRADED);
	}

	/**
	 * Same field as getHasMigrated, so this can also return null.
	 */
	public Boolean isUserMigrated() {
		return hasMigrated;
	}

	public boolean isWantsMenuNotifications() {
		return wantsMenuNotifications;

	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setAuthorisationToken(AuthToken authorisationToken) {
		this.authorisationToken = authorisationToken;
	}

	public void setBarcodeValidator(String barcodeValidator) {
		this.barcodeValidator = barcodeValidator;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setEmailSubscription(boolean emailSubscription) {
		this.emailSubscription = emailSubscription;
	}

	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;
	}

	public void setFavouriteLocations(String favouriteLocations) {
		this.favouriteLocations = favouriteLocations;
	}

	public void setFbAccessToken(String fbAccessToken) {
		this.fbAccessToken = fbAccessToken;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHasMigrated(Boolean hasMigrated) {
		this.hasMigrated = hasMigrated;
	}

	public void setHttpMessanger(HTTPMessenger httpMessanger) {
		this.httpMessanger = httpMessanger;
	}

	public void setIsPasscodeConfigured(boolean isPasscodeConfigured) {
		this.isPasscodeConfigured = isPasscodeConfigured;
	}

	/**
	 * Besides storing the details, serializes the whole user into shared preferences under
	 * "current_user" on every call. The stored copy therefore reflects all fields at that moment,
	 * while the other setters change only memory.
	 */
	public void setLastCheckinDetails(CheckinDetails details) {
		this.lastCheckinDetails = details;

		GalberiaApplication.getAppliation()
				.getDeviceResourceHandler()
				.addToSharedPref("current_user",
						Serializer.serialize(this));
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLoginStatus(Boolean isLogined) {
		this.isLogined = isLogined;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public void setMarketingPnSubscription(boolean marketingPnSubscription) {
		this.marketingPnSubscription = marketingPnSubscription;
	}

	public void setMembershipProgramId(int membershipProgramId) {
		this.membershipProgramId = membershipProgramId;
	}

	/**
	 * Writes the same field as setHasMigrated.
	 */
	public void setMigrationStatus(Boolean hasMigrated) {
		this.hasMigrated = hasMigrated;
	}

	public void setMindBodyClientId(String mindBodyClientId) {
		this.mindBodyClientId = mindBodyClientId;
	}

	public void setNewFacebookSignUp(boolean isNewFacebookSignUp) {
		this.isNewFacebookSignUp = isNewFacebookSignUp;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPreferredLocale(String preferredLocale) {
		this.preferredLocale = preferredLocale;
	}

	public void setPreferredMenuItems(String[] preferredMenuItems) {
		this.preferredMenuItems = preferredMenuItems;
	}

	public void setPrivacyPolicyEnabled(boolean isPrivacyPolicyEnabled) {
		this.isPrivacyPolicyEnabled = isPrivacyPolicyEnabled;
	}

	public void setProfileFieldAnswers(
			HashMap<String, String> hashMap) {
		this.profileFieldAnswers = hashMap;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setQrcodeValidator(String qrcodeValidator) {
		this.qrcodeValidator = qrcodeValidator;
	}

	public void setRedeemInfo(RedeemInfo redeemInfo) {
		this.redeemInfo = redeemInfo;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public void setReferralPath(String referralPath) {
		this.referralPath = referralPath;
	}

	public void setSecondaryEmail(String secondaryEmail) {
		this.secondaryEmail = secondaryEmail;
	}

	public void setTermsAndConditionsEnabled(boolean isTermsAndConditionsEnabled) {
		this.isTermsAndConditionsEnabled = isTermsAndConditionsEnabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserRelationList(ArrayList<UserRelation> userRelationList) {
		this.userRelationList = userRelationList;
	}

	/**
	 * Writes the field mapped from "state"; getUserState reads it back.
	 */
	public void setUserState(String userState) {
		this.state = userState;
	}

	public void setVerificationMode(String verificationMode) {
		this.verificationMode = verificationMode;
	}

	public void setWantsMenuNotifications(boolean wantsMenuNotifications) {
		this.wantsMenuNotifications = wantsMenuNotifications;
	}

	public void setWeddingAnniversary(String weddingAnniversary) {
		this.weddingAnniversary = weddingAnniversary;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Returns 0 when there is no current user. readWriteBadge also returns 0 when the doShowBadges
	 * resource is false.
	 */
	public static int fetchBadgeCount(Context context) {
		int count;
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			count = readWriteBadge(
					context,
					true,
					0,
					GalberiaApplication.getAppliation().getCurrentUser()
							.getUserId());
		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Trims each part and joins them with one space. "Ann " and "Lee" give "Ann Lee", a null first
	 * name with "Lee" gives "Lee", and both null give null. The user argument must be non-null.
	 */
	public static String getCompleteUsername(User user) {
		String userName = null;
		if (user.getFirstName() != null)
		{
			userName = user.getFirstName().trim();
		}
		if (user.getLastName() != null) {
			if(user.getFirstName() != null)
			{
			userName = userName + " " + user.getLastName().trim();
			}
			else{
				userName = user.getLastName().trim();
			}
		}
		return userName;
	}

	/**
	 * Uses the primary email unless it is empty or contains the R.string.facebook_email_domain
	 * text. In that case it falls back to the secondary email, and finally to "" so callers never
	 * get null.
	 */
	public static String getPresentableEmail(User user) {
		if (!TextUtils.isEmpty(user.getEmailId())
				&& !user.getEmailId().contains(
				GalberiaApplication.getAppliation().getString(
						R.string.facebook_email_domain)))
			return user.getEmailId();
		else {
			if (!TextUtils.isEmpty(user.getSecondaryEmail()))
				return user.getSecondaryEmail();
			else
				return "";
		}
	}

	/**
	 * A null userId falls back to the current user's id inside readWriteBadge.
	 */
	public static void saveBadgeCount(Context context, int badgeNumber, String userId) {
		readWriteBadge(context, false, badgeNumber, userId);
	}

	/**
	 * UPDATE matches no login-type change in saveUser, so the user keeps the type it already has.
	 */
	public static void saveUpdatedUser(User updatedUser) {
		saveUpdatedUser(updatedUser, LoginType.UPDATE);
	}

	/**
	 * Does nothing unless both users are non-null. The current user's login type is copied onto
	 * the updated user so the replacement keeps it. The updated user's fbUserId is then passed on,
	 * and saveUser writes it only for the FB and FB_UPGRADED types.
	 */
	public static void saveUpdatedUser(User updatedUser,
									   LoginType type) {
		User currentUser = GalberiaApplication.getAppliation()
				.getCurrentUser();

		if (updatedUser != null && currentUser != null) {
			if (currentUser != null) {
				updatedUser.setLoginType(currentUser.getLoginType());
				currentUser = updatedUser;
			}
			saveUser(currentUser, type, updatedUser.getFbUserId(), null);
		}
	}


	/**
	 * type must be non-null, because switching on a null enum throws NullPointerException. The try
	 * blocks in the GALBERIA and FB branches print failures only in non-release builds. The
	 * FB_UPGRADED branch prints them in every build.
	 */
	public static User saveUser(User currentUser, LoginType type,
								String fbUserId, String fbAccessToken) {
		switch (type) {
			case GALBERIA:
				try {
					currentUser.setLoginType(LoginType.GALBERIA);
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
				break;

			// DEVICE and UPDATE leave the login type and FB fields as they were.
			case DEVICE:
				break;

			case FB:
				try {
					currentUser.setLoginType(LoginType.FB);
					currentUser.setFbUserId(fbUserId);
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
				break;

			case FB_UPGRADED:
				try {
					currentUser.setLoginType(LoginType.FB_UPGRADED);
					currentUser.setFbAccessToken(fbAccessToken);
					currentUser.setFbUserId(fbUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case UPDATE:
				break;
		}

		// Must run before the two update calls, because they read the user through getCurrentUser
		// instead of using currentUser.
		GalberiaApplication.getAppliation().initCurrentUser(currentUser, true);

		// Card selection syncing runs only when the enableFavroiteMenuItemSelection resource is
		// true.
		if (GalberiaApplication.getAppliation().getResources()
				.getBoolean(R.bool.enableFavroiteMenuItemSelection)) {
			updateSelectedLocations();
			updateSelectedMenu();
		}

		return currentUser;
	}

	/**
	 * Parses the login response into a user and passes a null FB access token. An FB_UPGRADED save
	 * through this overload therefore stores null as the token.
	 */
	public static User saveUser(String response, LoginType type,
								String fbUserId) {
		User currentUser = JSONParser.getLogindUser(response);
		return saveUser(currentUser, type, fbUserId, null);
	}

	/**
	 * Example: a stored count of 3 is saved as 2. No lower bound is applied, so a count of 0, or
	 * badges disabled, leads to -1 being saved.
	 */
	public static void updateBadgeCountForRewardRedemption(Context context) {
		int currentBadgeCount = -1;
		User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
		if (currentUser != null && currentUser.getUserId() != null) {
			currentBadgeCount = fetchBadgeCount(context) - 1;
			saveBadgeCount(context, currentBadgeCount, currentUser.getUserId());
		}
	}

	/**
	 * Example: favourites "3,7" and locations with ids 3 and 5 leave only location 3 selected. The
	 * work is favourites times locations comparisons. Any exception, such as a non-numeric id,
	 * ends the loops early, and flags already set stay set.
	 */
	public static void updateSelectedLocations() {

		try {
			Card currentCard = GalberiaApplication.getAppliation()
					.getCurrentCard();

			if (currentCard != null
					&& GalberiaApplication.getAppliation().getCurrentUser() != null) {

				// Clears every flag first, so a location removed from the favourites loses its
				// mark.
				for (int i = 0; i < currentCard.getBusinessLocation().size(); i++) {
					((BusinessLocation) currentCard.getBusinessLocation().get(i))
							.setSelected(false);
				}
				if (GalberiaApplication.getAppliation().getCurrentUser()
						.getFavouriteLocations() != null
						&& GalberiaApplication.getAppliation().getCurrentUser()
						.getFavouriteLocations().size() > 0) {
					for (int i = 0; i < GalberiaApplication.getAppliation()
							.getCurrentUser().getFavouriteLocations().size(); i++) {
						for (int j = 0; j < currentCard.getBusinessLocation()
								.size(); j++) {
							if (((BusinessLocation) GalberiaApplication
									.getAppliation()
									.getCurrentCard()
									.getBusinessLocation()
									.get(j))
									.getLocationId() == Integer
									.parseInt(GalberiaApplication
											.getAppliation().getCurrentUser()
											.getFavouriteLocations().get(i))) {
								((BusinessLocation) currentCard
										.getBusinessLocation().get(j))
										.setSelected(true);
							}
						}
					}
				}
				// Stores the changed card back on the application object.
				GalberiaApplication.getAppliation().setCurrentCard(currentCard);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only ever writes "selected" as the string "true"; resetCardContentOnLogout is where "false"
	 * is written.
	 */
	public static void updateSelectedMenu() {
		try {
			Card currentCard = GalberiaApplication.getAppliation()
					.getCurrentCard();

			if (currentCard != null
					&& GalberiaApplication.getAppliation().getCurrentUser() != null) {

				if (GalberiaApplication.getAppliation().getCurrentUser()
						.getPreferredMenuItems() != null
						&& GalberiaApplication.getAppliation().getCurrentUser()
						.getPreferredMenuItems().length > 0) {

					String[] preferredMenus = GalberiaApplication.getAppliation()
							.getCurrentUser().getPreferredMenuItems();
					for (int i = 0; i < preferredMenus.length; i++) {
						// Each item has its own try, so one failing entry does not stop the rest
						// from being marked.
						try {
							if (currentCard.getMenuDetails().get(
									preferredMenus[i]) != null) {
								((Map) currentCard.getMenuDetails()
										.get(preferredMenus[i])).put(
										"selected", "true");
							}
						} catch (Exception e) {
							if (!GalberiaApplication.getAppliation()
									.isRelease()) {
								e.printStackTrace();
							}
						}
					}
				}

				GalberiaApplication.getAppliation().setCurrentCard(currentCard);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires a current user, because its auth header is read here. The response listener only
	 * logs and does not store the returned user. The last argument is the current time in
	 * milliseconds as a string.
	 */
	public static void updateUserForFacebookUser(FacebookUser user,
												 Activity activity) {

		Response.Listener<User> requestListener = new Response.Listener<User>() {

			@Override
			public void onResponse(User currentUser) {
				Log.v("USER UPDATE", "user updated");
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Logs only a non-empty message; errors without one pass silently.
				if (error.getMessage() != null && error.getMessage().length() > 0) {
					Log.v("USER UPDATE", error.getMessage());

				}
			}
		};

		MyVolley.getRequestQueue().add(
				new UpdateUserForFacebookRequest<User>(activity,
						GalberiaApplication.getAppliation().getCurrentUser()
								.getAuthToken(), null, user.getEmail(), user
						.getFbAccessToken(), user.getUserId(),
						requestListener, errorListener, String
						.valueOf(System.currentTimeMillis())));
	}

	/**
	 * Reads or writes the saved badge count for a user
	 *
	 * @param readOrWrite (true) - read (false) - write
	 * @return saved badge count when reading, otherwise 0
	 */
	private static synchronized int readWriteBadge(Context context, boolean readOrWrite,
												   int badgeCount, String userId) {
		// Badge counts live in their own private preferences file, keyed by user id. The method is
		// static synchronized, so reads and writes are serialized on the class across threads.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Constants.SHARED_PREF_BADGERECORD, Context.MODE_PRIVATE);

		if (readOrWrite) {

			// When badges are disabled by the resource flag, reads report 0 whatever is stored.
			if (context.getResources().getBoolean(R.bool.doShowBadges)) {
				return sharedPreferences.getInt(userId, 0);

			} else {
				return 0;
			}

		} else {

			// Only a null userId is replaced, and only when a current user exists.
			if (userId == null
					&& GalberiaApplication.getAppliation().getCurrentUser() != null) {
				userId = GalberiaApplication.getAppliation().getCurrentUser()
						.getUserId();
			}

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(userId, badgeCount);
			// commit writes synchronously on the calling thread; its boolean result is not
			// checked.
			editor.commit();
			return 0;
		}
	}

	/**
	 * Must run while the current user is still set, because without one nothing is cleared. It
	 * clears every location flag and sets "selected" to "false" for each non-null preferred menu
	 * item. An exception ends the reset early and is printed only in non-release builds.
	 */
	public static void resetCardContentOnLogout() {

		if (GalberiaApplication.getAppliation().getResources()
				.getBoolean(R.bool.enableFavroiteMenuItemSelection)) {
			try {
				Card currentCard = GalberiaApplication.getAppliation()
						.getCurrentCard();

				if (currentCard != null
						&& GalberiaApplication.getAppliation().getCurrentUser() != null) {

					for (int i = 0; i < currentCard.getBusinessLocation()
							.size(); i++) {
						((BusinessLocation) currentCard.getBusinessLocation()
								.get(i)).setSelected(false);
					}
					if (GalberiaApplication.getAppliation().getCurrentUser()
							.getPreferredMenuItems() != null
							&& GalberiaApplication.getAppliation()
							.getCurrentUser().getPreferredMenuItems().length > 0) {

						String[] preferredMenus = GalberiaApplication
								.getAppliation().getCurrentUser()
								.getPreferredMenuItems();

						for (int i = 0; i < preferredMenus.length; i++) {
							if (preferredMenus[i] != null) {
								((Map) currentCard.getMenuDetails().get(
										preferredMenus[i]))
										.put("selected", "false");
							}
						}
					}
					GalberiaApplication.getAppliation()
							.setCurrentCard(currentCard);
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queues the logout request without waiting for it. Both listeners only log, and
	 * CustomVolleyError extracts the error message text.
	 */
	public static void notifyServerForLogout(Context context, String auth_token) {
		try {
			Response.Listener<String> requestListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.e("RESPONSE", "Logout Success:" + response);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("RESPONSE", "Logout Error:"
							+ (new CustomVolleyError(error))
							.getErrorMessage());
				}
			};
			MyVolley.getRequestQueue()
					.add(new LogoutRequest(context, auth_token, requestListener,
							errorListener, String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the same logout request as notifyServerForLogout but hands the result to the caller's
	 * listeners. Queueing failures are printed only in non-release builds and never reach those
	 * listeners.
	 */
	public static void notifyForLogoutWithCallBack(Context context, String auth_token,
												   Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		try {
			MyVolley.getRequestQueue()
					.add(new LogoutRequest(context, auth_token, successListener,
							errorListener, String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

}
