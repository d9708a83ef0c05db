/*
 * Holds one business's loyalty-card setup as parsed from server JSON. Gson fills each annotated
 * field from the key named in its @SerializedName, and fields without the annotation are matched
 * under their Java names by default or filled through setters. getCardBasedOnKey queues a
 * CardAccountsRequest on the shared Volley queue, and the parsed list of Card objects goes to the
 * caller's listener, followed by Util.updateAppNotificationStatusOnServer. Most methods read or
 * write one field, but a few derive values on each read: image addresses get the resource prefix
 * unless they are http or https URLs, the validation string becomes a ValidationType, the visit
 * period is scaled to milliseconds, punch cards are counted from check-ins, and a score is spliced
 * into the sharing message.
 */
package com.galberia.models;

import android.content.Context;
import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.CardAccountsRequest;
import com.galberia.utilities.Util;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements Serializable, so Java serialization walks every non-transient field. The list element
 * types, the map values and PaymentCredentialItem must therefore be serializable too, or writing a
 * card whose collections are filled throws NotSerializableException.
 */
public class Card extends BusinessObject implements Serializable {

    /**
     * Fixed stream version. Keeping it unchanged lets previously serialized cards still be read
     * after compatible edits such as adding fields, while changing it makes reading older streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2371327222170864216L;
    /**
     * Gson matches each annotated field by the JSON key in its annotation, not by the Java name.
     * Renaming a field leaves parsing unchanged as long as the annotation string stays, and
     * editing the string changes which key fills it.
     */
    @SerializedName("id")
    private int cardId;
    @SerializedName("name")
    private String businessName;
    @SerializedName("logo_url")
    private String logoUrl;
    /**
     * No annotation, so under default naming Gson fills this String only from a key spelled
     * decreaseBadgeCountWhenOfferRead. The key decrease_badge_count_when_offer_read goes to the
     * boolean below. shouldDecreaseBadgeCountWhenOfferRead returns this String, while
     * decreaseBadgeCount returns the boolean.
     */
    private String decreaseBadgeCountWhenOfferRead;
    @SerializedName("decrease_badge_count_when_offer_read")
    private boolean shouldDecreaseBadgeCount;
    @SerializedName("description")
    private String businessDescription;
    @SerializedName("background_url")
    private String backgroundUrl;
    @SerializedName("background_color")
    private String backgroundColor;
    /**
     * Stays 0 when the key is missing. getNumberOfCardsToShow then divides by 5 for its own count,
     * but the field itself keeps 0.
     */
    @SerializedName("required_punches")
    private int requiredPunches;
    /**
     * May hold a full http or https URL or a relative path, since getPunchUrl adds the resource
     * prefix to anything that is not a network URL.
     */
    @SerializedName("punch_url")
    private String punchUrl;
    /**
     * Row counts for laying out punches. The first two come from JSON, while the third and fourth
     * rows have no annotation and are filled through setters or keys matching their Java names.
     */
    @SerializedName("punches_on_first_row")
    private int punchesOnFirstRow;
    @SerializedName("punches_on_second_row")
    private int punchesOnSecondRow;
    @SerializedName("facebook_page")
    private String fbpage;
    @SerializedName("twitter_handle")
    private String twitter_handle;
    @SerializedName("marketing_title")
    private String marketingTitle;
    @SerializedName("marketing_message")
    private String marketingMessage;
    @SerializedName("marketing_link")
    private String marketingLink;
    @SerializedName("marketing_info")
    private String marketingInfo;
    @SerializedName("marketing_image_url")
    private String marketingImageURL;
    @SerializedName("support_email_address")
    private String supportEmailAddress;
    @SerializedName("facebook_sharing")
    private boolean facebookSharing;
    @SerializedName("invite_friend_header_message")
    private String inviteFriendHeaderMessage;
    @SerializedName("refer_friend_message")
    private String referFriendMessage;
    @SerializedName("invite_friend_message")
    private String invite_friend_message;
    /**
     * The key says invite code while the field and its accessors say promo code, so search by the
     * annotation string when tracing the server field.
     */
    @SerializedName("share_invite_code_title")
    private String sharePromoCodeTitle;
    @SerializedName("share_invite_code_message")
    private String sharePromoCodeMessage;
    @SerializedName("share_invite_code_description")
    private String shareInviteCodeDescription;
    /**
     * getFbPermission returns this same array object, so changes a caller makes to its elements
     * show up in the card.
     */
    @SerializedName("facebook_permissions")
    private String[] fbPermission;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Kept as the raw server string. getValidationType maps it to the enum on every call and needs
     * it to be non-null.
     */
    @SerializedName("validation_type")
    private String validationType;
    /**
     * Starts at 0 and has no annotation. It changes through setCardLastUpdatedOn, or through Gson
     * only from a key with this exact name.
     */
    private long cardLastUpdatedOn = 0;
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("membership_programs")
    private ArrayList<MembershipProgram> arrListMembershipProgram;
    @SerializedName("redemption_mark")
    private int redemptionMark;
    @SerializedName("display_redemption_mark")
    private int displayRedemptionMark;
    @SerializedName("facebook_invitees_limit")
    private int facebook_invitees_limit;
    @SerializedName("facebook_gift_count")
    private int facebook_gift_count;
    @SerializedName("galberia_signup_gift_count")
    private int galberia_signup_gift_count;
    @SerializedName("business_timezone")
    private String businessTimezone;
    @SerializedName("terms_and_conditions_url")
    private String termsAndConditionsUrl;
    @SerializedName("privacy_url")
    private String privacyUrl;
    @SerializedName("faq_url")
    private String faq_url;
    @SerializedName("gaming_levels")
    private ArrayList<GamingLevel> gamingLevels;
    /**
     * Two-level map built from nested JSON objects: each outer key leads to an inner object of
     * string pairs. The getter hands out the stored map itself.
     */
    @SerializedName("menu_details")
    private Map<String, Map<String, String>> menuDetails;
    @SerializedName("membership_levels")
    private ArrayList<MembershipLevel> arrListMembershipLevel;
    @SerializedName("banking_rules")
    private ArrayList<BankingRule> bankingRules;
    @SerializedName("profile_fields")
    private ArrayList<ProfileFields> arrPrfileFields;
    @SerializedName("challenges")
    private ArrayList<Challenge> challenges;
    @SerializedName("enable_promotional_coupons")
    private boolean enablePromotionalCoupons;
    @SerializedName("enable_gift_cards")
    private boolean enableGiftCards;
    @SerializedName("require_passcode_for_gift_card")
    private boolean requirePasscodeForGiftCard;
    @SerializedName("gift_card_minimum_transaction_amount")
    private double giftCardMinimumTransactionAmount;
    @SerializedName("locations")
    private ArrayList<BusinessLocation> businessLocation;
    @SerializedName("facebook_signup")
    private String facebook_signup;
    @SerializedName("content_language")
    private String contentLanguage;
    /**
     * Kept as text even though it names an amount. Gson reads a JSON number into a String field as
     * its text, so 5.00 arrives as "5.00" with no numeric conversion.
     */
    @SerializedName("min_checkin_amount")
    private String min_checkin_amt;
    @SerializedName("checkin_verb")
    private String checkin_verb;
    @SerializedName("redeemables")
    private ArrayList<RedeemableItem> redeemables;
    /**
     * A single nested object, not a list. getPaymentCredential returns the stored instance.
     */
    @SerializedName("payment_credential")
    private PaymentCredentialItem paymentCredential;
    @SerializedName("reward_currency")
    private String reward_currency;
    @SerializedName("banked_reward_value")
    private int banked_reward_value;
    @SerializedName("promo_offer")
    private String promoOffer;
    @SerializedName("olo_base_url")
    private String oloBaseUrl;
    @SerializedName("olo_provider_key")
    private String oloProviderKey;
    @SerializedName("base_redeemable_image")
    private String baseRedeemableImage;
    @SerializedName("base_redeemable_name")
    private String baseRedeemableName;
    @SerializedName("base_redeemable_description")
    private String baseRedeemableDescription;
    @SerializedName("base_redeemable_properties")
    private String baseRedeemableProperties;
    @SerializedName("olo_api_key_android")
    private String olo_api_key_android;
    @SerializedName("order_now_url")
    private String order_now_url;
    /**
     * Boxed Boolean, so it stays null when the key is absent, and unboxing null in a caller throws
     * NullPointerException. isCardWellDesigned and isLoginRequired below behave the same way.
     */
    @SerializedName("has_redemption_countdown")
    private Boolean hasRedemptionCountdown;
    /**
     * Stored in the unit the server sends. getVisitPeriod multiplies it by 3,600,000 on each read,
     * so setVisitPeriod expects the raw value, not milliseconds.
     */
    @SerializedName("visit_period")
    private double visitPeriod;
    @SerializedName("redemption_expiry")
    private String redemption_expiry;
    @SerializedName("careers_url")
    private String careersUrl;
    @SerializedName("menus_url")
    private String menuUrl;
    @SerializedName("catering_url")
    private String cateringUrl;
    @SerializedName("nutrition_url")
    private String nutritionUrl;
    @SerializedName("beacon_uuid")
    private String beaconUuid;
    /**
     * Public and pre-filled with an empty list, so a card built through the no-argument
     * constructor keeps a non-null list when the key is absent. A JSON null for games still
     * overwrites it with null.
     */
    @SerializedName("games")
    public ArrayList<GameItem> games = new ArrayList<>();
    @SerializedName("enable_social_cause")
    private boolean enableSocialCause;
    @SerializedName("migration_allowed")
    private boolean migrationAllowed;
    @SerializedName("challenges_disclaimer")
    private String challengesDisclaimer;
    @SerializedName("upgrade_disclaimer")
    private String upgradeDisclaimer;
    @SerializedName("app_disclaimer")
    private String appDisclaimer;
    @SerializedName("aws_access_key_id")
    private String awsAccessKeyId;
    @SerializedName("aws_bucket_name")
    private String awsBucketName;
    @SerializedName("aws_secret_access_key")
    private String awsSecretAccessKey;
    @SerializedName("pos_scanner_type")
    private String posScannerType;
    @SerializedName("android_geocode_api_key")
    private String android_geocode_api_key;
    @SerializedName("card_designs")
    private ArrayList<CardDesigns> arrCardDesigns;
    @SerializedName("max_store_distance_radius")
    private int maxStoreDistanceRadius;
    @SerializedName("max_redemption_amount")
    private float maxRedemptionAmount;
    /**
     * has_scratch_game and has_slot_machine_game fill the two game flags. They are primitive
     * booleans, so a missing key leaves false.
     */
    @SerializedName("has_scratch_game")
    private boolean isScratchMatchGameEnabled;
    @SerializedName("has_slot_machine_game")
    private boolean isSlotMachineGameEnabled;
    @SerializedName("game_disclaimer")
    private String gameDisclaimer;
    @SerializedName("game_score_sharing_message")
    private String gameScoreSharingMessage;
    @SerializedName("games_rules_url")
    private String gamesRulesUrl;
    @SerializedName("nu_order_subscriber_id")
    private String nuOrderSubscriberId;
    @SerializedName("nu_order_requester_id")
    private String nuOrderRequesterId;
    @SerializedName("nu_order_bearer_token")
    private String nuOrderBearerToken;
    @SerializedName("nu_order_passcode")
    private String nuOrderPasscode;
    @SerializedName("nu_order_license_code")
    private String nuOrderLicenseCode;
    @SerializedName("nu_order_base_url")
    private String nuOrderBaseUrl;
    @SerializedName("android_ga_code")
    private String gaCode;
    @SerializedName("android_newrelic_code")
    private String newrelicCode;
    @SerializedName("instagram_page_url")
    private String instagramPage;
    @SerializedName("external_analytics_android")
    private String externalAnalyticsAndroid;
    @SerializedName("external_analytics_provider")
    private String externalAnalyticsProvider;
    /**
     * showForceUpdate, supressFields and the two row counts below carry no annotation. They are
     * set through their setters or from keys matching the Java names.
     */
    private boolean showForceUpdate;
    private boolean supressFields;
    private int punchesOnThirdRow;
    private int punchesOnForthRow;
    /**
     * Filled from the JSON key disclaimer despite the declaimer spelling used here and in its
     * accessors, and disclaimer_color feeds the field below.
     */
    @SerializedName("disclaimer")
    private String declaimer;
    @SerializedName("disclaimer_color")
    private String declaimerColor;
    @SerializedName("mindbody_user")
    private String mindbodyUser;
    @SerializedName("mindbody_password")
    private String mindbodyPassword;
    @SerializedName("mindbody_site_ids")
    private String mindbodySiteId;
    /**
     * Fed by referred_punch_color. The accessor names follow the field, not the key.
     */
    @SerializedName("referred_punch_color")
    private String referedGalberiaColor;
    @SerializedName("menu_categories")
    private ArrayList<MenuCategory> menuCategories;
    @SerializedName("misc1")
    private String misc1;
    @SerializedName("misc2")
    private String misc2;
    @SerializedName("misc3")
    private String misc3;
    @SerializedName("misc4")
    private String misc4;
    /**
     * Defaults to true when the key is missing from the JSON and the card came through the
     * no-argument constructor.
     */
    @SerializedName("points_based")
    private Boolean points_based = true;

    @SerializedName("order_url_for_sso")
    private String order_url_for_sso;
    @SerializedName("uber_client_id")
    private String uberClientId;
    /**
     * These three have no annotation. They are set through their setters or from keys spelled
     * exactly like the fields.
     */
    private String redeemCardMsg;
    private String redeemCardImageUrl;
    private String redeemTotalTime;

    @SerializedName("well_designed_card")
    private Boolean isCardWellDesigned;
    @SerializedName("login_required")
    private Boolean isLoginRequired;

    /**
     * Starts an asynchronous fetch and returns at once. The parsed list reaches the caller's
     * listener later, and failures go to errorListener unchanged. The returned request is the same
     * object already added to the queue, so the caller can hold it, for instance to cancel it
     * through Volley.
     */
    public static CardAccountsRequest<ArrayList<Card>> getCardBasedOnKey(
            final Context context, final Response.Listener<ArrayList<Card>> listener, Response.ErrorListener errorListener) {

        RequestQueue queue = MyVolley.getRequestQueue();
        // The anonymous TypeToken subclass keeps the full generic type ArrayList<Card>, which
        // erasure would otherwise drop, so parsing with this Type yields Card elements instead of
        // generic maps.
        Type collectionType = new TypeToken<ArrayList<Card>>() {
        }.getType();
        // Wraps the caller's listener. It delivers the list first and then calls
        // Util.updateAppNotificationStatusOnServer. Both calls sit in one try block, so if the
        // caller's listener throws, the update is skipped and the exception does not leave
        // onResponse.
        Response.Listener<ArrayList<Card>> clistener = new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> cardDetails) {
                try {
                    listener.onResponse(cardDetails);
                    Util.updateAppNotificationStatusOnServer(context);
                } catch (Exception e) {
                }
            }
        };

        // Passes the current time in milliseconds as a string, so the request gets the moment of
        // the call. It also gets NORMAL priority and false for the last flag.
        CardAccountsRequest<ArrayList<Card>> cardsRequets = new CardAccountsRequest<>(context, collectionType,
                clistener, errorListener, String.valueOf(System.currentTimeMillis()), Request.Priority.NORMAL, false);
        // Adding to the shared queue is what sends the request. Without this call the request
        // object exists but no response ever arrives.
        queue.add(cardsRequets);

        return cardsRequets;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove items change this card's
     * games.
     */
    public ArrayList<GameItem> getGames() {
        return games;
    }

    public void setGames(ArrayList<GameItem> games) {
        this.games = games;
    }

    public String getRedeemCardMsg() {
        return redeemCardMsg;
    }

    public void setRedeemCardMsg(String redeemCardMsg) {
        this.redeemCardMsg = redeemCardMsg;
    }

    public String getRedeemCardImageUrl() {
        return redeemCardImageUrl;
    }

    public void setRedeemCardImageUrl(String redeemCardImageUrl) {
        this.redeemCardImageUrl = redeemCardImageUrl;
    }

    public String getRedeemTotalTime() {
        return redeemTotalTime;
    }

    public void setRedeemTotalTime(String redeemTotalTime) {
        this.redeemTotalTime = redeemTotalTime;
    }

    public boolean showForceUpdate() {
        return showForceUpdate;
    }

    public void setShowForceUpdate(boolean showForceUpdate) {
        this.showForceUpdate = showForceUpdate;
    }

    /**
     * Reads the boolean filled from decrease_badge_count_when_offer_read.
     */
    public boolean decreaseBadgeCount() {
        return shouldDecreaseBadgeCount;
    }

    /**
     * Despite the name, returns the unannotated String field, not the boolean that
     * decreaseBadgeCount reads.
     */
    public String shouldDecreaseBadgeCountWhenOfferRead() {
        return decreaseBadgeCountWhenOfferRead;
    }

    /**
     * Read-only. With no setter, the value comes from parsing or from deserializing a stored card.
     */
    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getPromoOffer() {
        return promoOffer;
    }

    public void setPromoOffer(String promoOffer) {
        this.promoOffer = promoOffer;
    }

    public String getBaseRedeemableImage() {
        return baseRedeemableImage;
    }

    public void setBaseRedeemableImage(String baseRedeemableImage) {
        this.baseRedeemableImage = baseRedeemableImage;
    }

    public String getBaseRedeemableName() {
        return baseRedeemableName;
    }

    public void setBaseRedeemableName(String baseRedeemableName) {
        this.baseRedeemableName = baseRedeemableName;
    }

    public String getBaseRedeemableDescription() {
        return baseRedeemableDescription;
    }

    public void setBaseRedeemableDescription(String baseRedeemableDescription) {
        this.baseRedeemableDescription = baseRedeemableDescription;
    }

    public String getBaseRedeemableProperties() {
        return baseRedeemableProperties;
    }

    public void setBaseRedeemableProperties(String baseRedeemableProperties) {
        this.baseRedeemableProperties = baseRedeemableProperties;
    }

    public double getGiftCardMinimumTransactionAmount() {
        return giftCardMinimumTransactionAmount;
    }

    public void setGiftCardMinimumTransactionAmount(double giftCardMinimumTransactionAmount) {
        this.giftCardMinimumTransactionAmount = giftCardMinimumTransactionAmount;
    }

    public String getSharePromoCodeTitle() {
        return sharePromoCodeTitle;
    }

    public void setSharePromoCodeTitle(String sharePromoCodeTitle) {
        this.sharePromoCodeTitle = sharePromoCodeTitle;
    }

    public String getSharePromoCodeMessage() {
        return sharePromoCodeMessage;
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
    }

    /**
     * Builds a loadable image address. URLUtil.isNetworkUrl accepts http and https URLs, which are
     * returned unchanged. Anything else, for example banners/spring.png, becomes
     * getResourcePrefix() followed by banners/spring.png. A null field fails the check and is
     * joined after the prefix as the text null.
     */
    public String getMarketingImageURL() {
        if (URLUtil.isNetworkUrl(marketingImageURL)) {
            return marketingImageURL;
        }

        return AppSpecificConstatnts.getResourcePrefix() + marketingImageURL;
    }

    public void setMarketingImageURL(String marketingImageURL) {
        this.marketingImageURL = marketingImageURL;
    }

    public String getMarketingInfo() {
        return marketingInfo;
    }

    public void setMarketingInfo(String marketingInfo) {
        this.marketingInfo = marketingInfo;
    }

    public String getMarketingLink() {
        return marketingLink;
    }

    public void setMarketingLink(String marketingLink) {
        this.marketingLink = marketingLink;
    }

    public String getMarketingMessage() {
        return marketingMessage;
    }

    public void setMarketingMessage(String marketingMessage) {
        this.marketingMessage = marketingMessage;
    }

    public String getMarketingTitle() {
        return marketingTitle;
    }

    public void setMarketingTitle(String marketingTitle) {
        this.marketingTitle = marketingTitle;
    }

    public String getTwitterHandle() {
        return twitter_handle;
    }

    public void setTwitterHandle(String twitter_handle) {
        this.twitter_handle = twitter_handle;
    }

    public String getFbPage() {
        return fbpage;
    }

    public void setFbPage(String fbpage) {
        this.fbpage = fbpage;
    }

    public int getPunchesOnSecondRow() {
        return punchesOnSecondRow;
    }

    public void setPunchesOnSecondRow(int punchesOnSecondRow) {
        this.punchesOnSecondRow = punchesOnSecondRow;
    }

    public Boolean hasRedemptionCountdown() {
        return hasRedemptionCountdown;
    }

    /**
     * The setter name ends in Info but writes the same boxed field that hasRedemptionCountdown
     * returns. Passing null is accepted and stored.
     */
    public void setRedemptionCountdownInfo(Boolean hasRedemptionCountdown) {
        this.hasRedemptionCountdown = hasRedemptionCountdown;
    }

    public Boolean isCardWellDesigned() {
        return isCardWellDesigned;
    }

    public void setCardDesignInfo(Boolean isCardWellDesigned) {
        this.isCardWellDesigned = isCardWellDesigned;
    }

    public Boolean isLoginRequired() {
        return isLoginRequired;
    }

    public void setLoginRequiredInfo(Boolean isLoginRequired) {
        this.isLoginRequired = isLoginRequired;
    }

    public int getPunchesOnFirstRow() {
        return punchesOnFirstRow;
    }

    public void setPunchesOnFirstRow(int punchesOnFirstRow) {
        this.punchesOnFirstRow = punchesOnFirstRow;
    }

    public String getPunchUrl() {

        // The result is built from punchUrl. A network URL is returned as is,
        // and any other value gets the resource prefix.
        if (URLUtil.isNetworkUrl(punchUrl)) {
            return punchUrl;
        } else {
            // A null punchUrl also lands here and is appended to the prefix as the text null.
            return AppSpecificConstatnts.getResourcePrefix() + punchUrl;
        }
    }

    public void setPunchUrl(String punchUrl) {
        this.punchUrl = punchUrl;
    }

    public int getRequiredPunches() {
        return requiredPunches;
    }

    public void setRequiredPunches(int requiredPunches) {
        this.requiredPunches = requiredPunches;
    }

    public Map<String, Map<String, String>> getMenuDetails() {
        return menuDetails;
    }

    public void setMenuDetails(Map<String, Map<String, String>> menuDetails) {
        this.menuDetails = menuDetails;
    }

    public String getBackgroundColor() {

        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Resolved on each call by the same rule as the marketing image: http or https values pass
     * through and others get getResourcePrefix() in front. setBackgroundUrl stores the raw value,
     * so every later read applies the rule again.
     */
    public String getBackgroundUrl() {
        if (URLUtil.isNetworkUrl(backgroundUrl)) {
            return backgroundUrl;
        }

        return AppSpecificConstatnts.getResourcePrefix() + backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBusinessDescription() {
        return businessDescription;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Unlike the background, punch and marketing image getters, this one returns the stored value
     * with no resource prefix added.
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String[] getFbPermission() {
        return fbPermission;
    }

    public void setFbPermission(String[] fbPermission) {
        this.fbPermission = fbPermission;
    }

    public String getInviteFriendHeaderMessage() {
        return inviteFriendHeaderMessage;
    }

    public void setInviteFriendHeaderMessage(String inviteFriendHeaderMessage) {
        this.inviteFriendHeaderMessage = inviteFriendHeaderMessage;
    }

    /**
     * Read-only flag from facebook_sharing; it has no setter.
     */
    public boolean isFacebookSharing() {
        return facebookSharing;
    }

    public String getReferFriendMessage() {
        return referFriendMessage;
    }

    public void setReferFriendMessage(String referFriendMessage) {
        this.referFriendMessage = referFriendMessage;
    }

    /**
     * Reads invite_friend_message, the same field setInvitationMessage writes. The header and
     * refer-friend messages above are separate fields.
     */
    public String getInvitationMessage() {

        return invite_friend_message;
    }

    public void setInvitationMessage(String invite_friend_message) {
        this.invite_friend_message = invite_friend_message;
    }

    /**
     * Maps the raw string case-insensitively, so qrcode, QRCode and QRCODE all give QR_CODE. image
     * gives IMAGE, code gives CODE, and any other text gives OTHERS. The string must be non-null,
     * because equalsIgnoreCase is called on it and a null field throws NullPointerException.
     */
    public ValidationType getValidationType() {
        if (validationType.equalsIgnoreCase("qrcode")) {
            return ValidationType.QR_CODE;
        } else if (validationType.equalsIgnoreCase("image")) {
            return ValidationType.IMAGE;
        } else if (validationType.equalsIgnoreCase("code")) {
            return ValidationType.CODE;
        } else {
            return ValidationType.OTHERS;
        }
    }

    /**
     * Stores the text as given. The mapping to ValidationType happens only when getValidationType
     * reads it.
     */
    public void setValidationType(String validationType) {
        this.validationType = validationType;

    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCardLastUpdatedOn() {
        return cardLastUpdatedOn;
    }

    /**
     * Takes whatever long the caller supplies; nothing here checks its unit or range.
     */
    public void setCardLastUpdatedOn(long l) {
        cardLastUpdatedOn = l;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public ArrayList<MembershipProgram> getArrListMembershipProgram() {
        return arrListMembershipProgram;
    }

    public void setArrListMembershipProgram(
            ArrayList<MembershipProgram> arrListMembershipProgram) {
        this.arrListMembershipProgram = arrListMembershipProgram;
    }

    /**
     * Counts how many punch cards the check-ins fill, rounding up. With 5 required punches, 12
     * check-ins give 12 / 5 = 2 with remainder 2, so 3 cards, and 10 check-ins give exactly 2. An
     * empty or null list gives 0, which is raised to 1.
     */
    public int getNumberOfCardsToShow(ArrayList<CheckinDetails> arrCheckins) {

        int numberOfCards = 0;
        try {
            // The local variable shadows the field, so substituting 5 for a zero setting affects
            // only this count and leaves requiredPunches at 0.
            int requiredPunches = getRequiredPunches();
            if (requiredPunches == 0) {
                requiredPunches = 5;
            }

            // A null list counts as zero check-ins instead of throwing.
            int size = (arrCheckins != null) ? arrCheckins.size() : 0;
            // Integer ceiling division: an exact multiple uses the plain quotient, and any
            // remainder adds one card for the partly filled one.
            if (size % requiredPunches == 0) {
                numberOfCards = size / requiredPunches;
            } else {
                numberOfCards = (size / requiredPunches) + 1;
            }

        } catch (Exception e) {
            // Any exception during the count yields a single card. The stack trace is printed only
            // when the application does not report a release build.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return 1;
        }
        // Zero check-ins still show one empty card.
        if (numberOfCards == 0) {
            numberOfCards = 1;
        }
        return numberOfCards;
    }

    public int getRedemptionMark() {
        return redemptionMark;
    }

    public void setRedemptionMark(int redemptionMark) {
        this.redemptionMark = redemptionMark;
    }

    public int getDisplayRedemptionMark() {
        return displayRedemptionMark;
    }

    public void setDisplayRedemptionMark(int displayRedemptionMark) {
        this.displayRedemptionMark = displayRedemptionMark;
    }

    /**
     * The invitee limit and the two gift counts have getters only. They are primitive ints, so a
     * missing key reads as 0.
     */
    public int getFacebookInviteesLimit() {
        return facebook_invitees_limit;
    }

    public int getFbGiftCount() {
        return facebook_gift_count;
    }

    public String getFacebook_signup() {
        return facebook_signup;
    }

    public void setFacebook_signup(String facebook_signup) {
        this.facebook_signup = facebook_signup;
    }

    public int getGalberiaSignupGiftCount() {
        return galberia_signup_gift_count;
    }

    /**
     * Time zone kept as raw server text and returned without parsing.
     */
    public String getBusinessTimezone() {
        return businessTimezone;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getFaqUrl() {
        return faq_url;
    }

    public void setFaqUrl(String faq_url) {
        this.faq_url = faq_url;
    }

    public ArrayList<GamingLevel> getGamingLevels() {
        return gamingLevels;
    }

    public void setGamingLevels(ArrayList<GamingLevel> gamingLevels) {
        this.gamingLevels = gamingLevels;
    }

    public ArrayList<MembershipLevel> getArrListMembershipLevel() {
        return arrListMembershipLevel;
    }

    public void setArrListMembershipLevel(
            ArrayList<MembershipLevel> arrListMembershipLevel) {
        this.arrListMembershipLevel = arrListMembershipLevel;
    }

    public ArrayList<BankingRule> getBankingRules() {
        return bankingRules;
    }

    public void setBankingRules(ArrayList<BankingRule> bankingRules) {
        this.bankingRules = bankingRules;
    }

    public ArrayList<ProfileFields> getArrPrfileFields() {
        return arrPrfileFields;
    }

    public void setArrPrfileFields(ArrayList<ProfileFields> arrPrfileFields) {
        this.arrPrfileFields = arrPrfileFields;
    }

    public ArrayList<Challenge> getChallenges() {
        return challenges;
    }

    public void setChallenges(ArrayList<Challenge> challenges) {
        this.challenges = challenges;
    }

    public boolean isEnablePromotionalCoupons() {
        return enablePromotionalCoupons;
    }

    public void setEnablePromotionalCoupons(boolean enablePromotionalCoupons) {
        this.enablePromotionalCoupons = enablePromotionalCoupons;
    }

    public boolean isEnableGiftCards() {
        return enableGiftCards;
    }

    public void setEnableGiftCards(boolean enableGiftCards) {
        this.enableGiftCards = enableGiftCards;
    }

    public ArrayList<BusinessLocation> getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(ArrayList<BusinessLocation> businessLocation) {
        this.businessLocation = businessLocation;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;

    }

    /**
     * Returned as the text received. setMincheckinAmt, spelled with a lowercase c, writes the same
     * field.
     */
    public String getMinCheckinAmt() {
        return min_checkin_amt;
    }

    public void setMincheckinAmt(String min_checkin_amt) {
        this.min_checkin_amt = min_checkin_amt;

    }

    public String getCheckinVerb() {
        return checkin_verb;
    }


    public String getReferedGalberiaColor() {
        return referedGalberiaColor;
    }

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
        this.redeemables = redeemables;
    }

    public PaymentCredentialItem getPaymentCredential() {
        return paymentCredential;
    }

    public void setPaymentCredential(PaymentCredentialItem paymentCredential) {
        this.paymentCredential = paymentCredential;
    }

    /**
     * Read-only, filled from reward_currency with no setter.
     */
    public String getRewardCurrency() {
        return reward_currency;
    }

    public int getBankedRewardValue() {
        return banked_reward_value;
    }

    public void setBankedRewardValue(int banked_reward_value) {
        this.banked_reward_value = banked_reward_value;
    }

    /**
     * oloBaseUrl and oloProviderKey have getters only, while olo_api_key_android can also be
     * replaced through its setter.
     */
    public String getOloBaseUrl() {
        return oloBaseUrl;
    }

    public String getOloProviderKey() {
        return oloProviderKey;
    }

    public String getOloApiKeyAndroid() {
        return olo_api_key_android;
    }

    public void setOloApiKeyAndroid(String olo_api_key_android) {
        this.olo_api_key_android = olo_api_key_android;
    }

    public String getOrderNowUrl() {
        return order_now_url;
    }

    public void setOrderNowUrl(String order_now_url) {
        this.order_now_url = order_now_url;
    }

    public void setReferedGalberiaColor(String referedGalberiaColor) {
        this.referedGalberiaColor = referedGalberiaColor;
    }

    /**
     * Scales the stored value by 60 * 60 * 1000 = 3,600,000, the milliseconds in an hour, so 1.5
     * reads as 5,400,000 and 0 as 0. The result is a double, so callers that need a long must
     * cast.
     */
    public double getVisitPeriod() {
        return visitPeriod * 60 * 60 * 1000;
    }

    /**
     * Takes the raw value, not milliseconds: setVisitPeriod(2) makes getVisitPeriod return
     * 7,200,000.
     */
    public void setVisitPeriod(double visitPeriod) {
        this.visitPeriod = visitPeriod;
    }

    public String getRedemption_expiry() {
        return redemption_expiry;
    }

    public void setRedemption_expiry(String redemption_expiry) {
        this.redemption_expiry = redemption_expiry;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getCateringUrl() {
        return cateringUrl;
    }

    public void setCateringUrl(String cateringUrl) {
        this.cateringUrl = cateringUrl;
    }

    public String getNutritionUrl() {
        return nutritionUrl;
    }

    public void setNutritionUrl(String nutritionUrl) {
        this.nutritionUrl = nutritionUrl;
    }

    public String getCareersUrl() {
        return careersUrl;
    }

    public void setCareersUrl(String careersUrl) {
        this.careersUrl = careersUrl;
    }

    public boolean isMigrationAllowed() {
        return migrationAllowed;
    }

    public void setMigrationAllowed(boolean migrationAllowed) {
        this.migrationAllowed = migrationAllowed;
    }

    public String getChallengesDisclaimer() {
        return challengesDisclaimer;
    }

    public void setChallengesDisclaimer(String challengesDisclaimer) {
        this.challengesDisclaimer = challengesDisclaimer;
    }

    public String getUpgradeDisclaimer() {
        return upgradeDisclaimer;
    }

    public void setUpgradeDisclaimer(String upgradeDisclaimer) {
        this.upgradeDisclaimer = upgradeDisclaimer;
    }

    public String getAppDisclaimer() {
        return appDisclaimer;
    }

    public void setAppDisclaimer(String appDisclaimer) {
        this.appDisclaimer = appDisclaimer;
    }

    public boolean getEnableSocialCause() {
        return enableSocialCause;
    }

    public void setEnableSocialCause(boolean enableSocialCause) {
        this.enableSocialCause = enableSocialCause;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public void setAwsAccessKeyId(String awsAccessKeyId) {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    public String getAwsBucketName() {
        return awsBucketName;
    }

    public void setAwsBucketName(String awsBucketName) {
        this.awsBucketName = awsBucketName;
    }

    public String getAwsSecretAccessKey() {
        return awsSecretAccessKey;
    }

    public void setAwsSecretAccessKey(String awsSecretAccessKey) {
        this.awsSecretAccessKey = awsSecretAccessKey;
    }

    public String getGameDisclaimer() {
        return gameDisclaimer;
    }

    public void setGameDisclaimer(String gameDisclaimer) {
        this.gameDisclaimer = gameDisclaimer;
    }

    /**
     * Replaces the "{...}" placeholder of the sharing message with the given score.
     */
    public String getGameScoreSharingMessage(String winScore) {
        String gameScoreSharingMsg = gameScoreSharingMessage;
        String firstPartMsg = "";
        String lastPartMsg = "";
        // A null or empty template skips all splitting, and the method returns null rather than an
        // empty string.
        if (gameScoreSharingMessage != null && gameScoreSharingMessage.length() > 0) {

            // Text before the first opening brace, so "You scored {score} points!" gives "You
            // scored ". If there is no opening brace, indexOf gives -1, substring throws, and the
            // catch leaves the first part as the empty string.
            try {
                firstPartMsg = gameScoreSharingMessage.substring(0, gameScoreSharingMessage.indexOf("{"));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            // Text after the first closing brace. Adding the length of "}" skips the brace itself,
            // so the same template gives " points!". Whatever lies between the braces is dropped
            // regardless of its content.
            try {
                lastPartMsg = gameScoreSharingMessage
                        .substring(gameScoreSharingMessage.indexOf("}") + "}".length());
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }

            // Only a non-empty score is spliced in, so with "250" the result is "You scored 250
            // points!".
            if (winScore != null && winScore.length() > 0) {
                gameScoreSharingMsg = firstPartMsg + winScore + lastPartMsg;
                return gameScoreSharingMsg;
            }

            // With a null or empty score the template comes back unchanged, placeholder included.
            return gameScoreSharingMessage;
        }

        return null;
    }

    public void setGameScoreSharingMessage(String gameScoreSharingMessage) {
        this.gameScoreSharingMessage = gameScoreSharingMessage;
    }


    /**
     * Returns the boxed field directly. It is null if the JSON sent null for points_based, and
     * unboxing it then throws NullPointerException.
     */
    public Boolean isBusinessPointsBased() {
        return points_based;
    }


    public boolean isScratchMatchGameEnabled() {
        return isScratchMatchGameEnabled;
    }

    public void setScratchMatchGameEnabled(boolean iScratchMatchGameEnabled) {
        this.isScratchMatchGameEnabled = iScratchMatchGameEnabled;
    }

    public boolean isSlotMachineGameEnabled() {
        return isSlotMachineGameEnabled;
    }

    public void setSlotMachineGameEnabled(boolean isSlotMachineGameEnabled) {
        this.isSlotMachineGameEnabled = isSlotMachineGameEnabled;
    }

    public ArrayList<CardDesigns> getArrCardDesigns() {
        return arrCardDesigns;
    }

    public void setArrCardDesigns(ArrayList<CardDesigns> arrCardDesigns) {
        this.arrCardDesigns = arrCardDesigns;
    }

    public int getMaxStoreDistanceRadius() {
        return maxStoreDistanceRadius;
    }

    public void setMaxStoreDistanceRadius(int maxStoreDistanceRadius) {
        this.maxStoreDistanceRadius = maxStoreDistanceRadius;
    }

    public float getMaxRedemptionAmount() {
        return maxRedemptionAmount;
    }

    public void setMaxRedemptionAmount(float maxRedemptionAmount) {
        this.maxRedemptionAmount = maxRedemptionAmount;
    }

    public void setNewrelicCode(String newrelicCode) {
        this.newrelicCode = newrelicCode;
    }

    public String getGaCode() {
        return gaCode;
    }

    public void setGaCode(String gaCode) {
        this.gaCode = gaCode;
    }

    public String getNewrelicCode() {
        return newrelicCode;
    }

    public String getNuOrderSubscriberId() {
        return nuOrderSubscriberId;
    }

    public void setNuOrderSubscriberId(String nuOrderSubscriberId) {
        this.nuOrderSubscriberId = nuOrderSubscriberId;
    }

    public String getNuOrderRequesterId() {
        return nuOrderRequesterId;
    }

    public void setNuOrderRequesterId(String nuOrderRequesterId) {
        this.nuOrderRequesterId = nuOrderRequesterId;
    }

    public String getNuOrderBearerToken() {
        return nuOrderBearerToken;
    }

    public void setNuOrderBearerToken(String nuOrderBearerToken) {
        this.nuOrderBearerToken = nuOrderBearerToken;
    }

    public String getNuOrderPasscode() {
        return nuOrderPasscode;
    }

    public void setNuOrderPasscode(String nuOrderPasscode) {
        this.nuOrderPasscode = nuOrderPasscode;
    }

    public String getNuOrderLicenseCode() {
        return nuOrderLicenseCode;
    }

    public void setNuOrderLicenseCode(String nuOrderLicenseCode) {
        this.nuOrderLicenseCode = nuOrderLicenseCode;
    }

    public String getNuOrderBaseUrl() {
        return nuOrderBaseUrl;
    }

    public void setNuOrderBaseUrl(String nuOrderBaseUrl) {
        this.nuOrderBaseUrl = nuOrderBaseUrl;
    }

    public String getGamesRulesUrl() {
        return gamesRulesUrl;
    }

    public void setGamesRulesUrl(String gamesRulesUrl) {
        this.gamesRulesUrl = gamesRulesUrl;
    }

    public String getShareInviteCodeDescription() {
        return shareInviteCodeDescription;
    }

    public void setShareInviteCodeDescription(String shareInviteCodeDescription) {
        this.shareInviteCodeDescription = shareInviteCodeDescription;
    }

    public String getAndroidGeocodeApiKey() {
        return android_geocode_api_key;
    }

    public void setAndroidGeocodeApiKey(String android_geocode_api_key) {
        this.android_geocode_api_key = android_geocode_api_key;
    }

    public String getExternalAnalyticsAndroid() {
        return externalAnalyticsAndroid;
    }

    public void setExternalAnalyticsAndroid(String externalAnalyticsAndroid) {
        this.externalAnalyticsAndroid = externalAnalyticsAndroid;
    }

    public String getExternalAnalyticsProvider() {
        return externalAnalyticsProvider;
    }

    public void setExternalAnalyticsProvider(String externalAnalyticsProvider) {
        this.externalAnalyticsProvider = externalAnalyticsProvider;
    }

    public boolean isRequirePasscodeForGiftCard() {
        return requirePasscodeForGiftCard;
    }

    public void setRequirePasscodeForGiftCard(boolean requirePasscodeForGiftCard) {
        this.requirePasscodeForGiftCard = requirePasscodeForGiftCard;
    }

    /**
     * The getter spells POS in capitals while the setter is setPosScannerType; both use
     * posScannerType.
     */
    public String getPOSScannerType() {
        return posScannerType;
    }

    public void setPosScannerType(String posScannerType) {
        this.posScannerType = posScannerType;
    }

    /**
     * Set only by setSupressFields or a key named supressFields, and false otherwise.
     */
    public boolean isSupressFields() {
        return supressFields;
    }

    public void setSupressFields(boolean supressFields) {
        this.supressFields = supressFields;
    }

    public int getPunchesOnThirdRow() {
        return punchesOnThirdRow;
    }

    public void setPunchesOnThirdRow(int punchesOnThirdRow) {
        this.punchesOnThirdRow = punchesOnThirdRow;
    }

    /**
     * Rows three and four come from setters or keys with the Java names, and read 0 otherwise.
     */
    public int getPunchesOnForthRow() {
        return punchesOnForthRow;
    }

    public void setPunchesOnForthRow(int punchesOnForthRow) {
        this.punchesOnForthRow = punchesOnForthRow;
    }

    /**
     * Color text from disclaimer_color, returned unparsed.
     */
    public String getDeclaimerColor() {
        return declaimerColor;
    }

    public void setDeclaimerColor(String declaimerColor) {
        this.declaimerColor = declaimerColor;
    }

    public String getDeclaimer() {
        return declaimer;
    }

    public void setDeclaimer(String declaimer) {
        this.declaimer = declaimer;
    }

    /**
     * The four misc keys hold free-form text that this class stores and returns without
     * interpretation.
     */
    public String getMisc1() {
        return misc1;
    }

    public void setMisc1(String misc1) {
        this.misc1 = misc1;
    }

    public String getMisc4() {
        return misc4;
    }

    public void setMisc4(String misc4) {
        this.misc4 = misc4;
    }

    public String getMisc2() {
        return misc2;
    }

    public void setMisc2(String misc2) {
        this.misc2 = misc2;
    }

    public String getMisc3() {
        return misc3;
    }

    public void setMisc3(String misc3) {
        this.misc3 = misc3;
    }

    /**
     * The three mindbody values have getters only, so they come from the JSON or from a
     * deserialized card.
     */
    public String getMindbodyUser() {
        return mindbodyUser;
    }


    public String getMindbodyPassword() {
        return mindbodyPassword;
    }


    public String getMindbodySiteId() {
        return mindbodySiteId;
    }


    public ArrayList<MenuCategory> getMenuCategories() {
        return menuCategories;
    }

    public void setMenuCategories(ArrayList<MenuCategory> menuCategories) {
        this.menuCategories = menuCategories;
    }

    public String getInstagramPage() {
        return instagramPage;
    }

    public void setInstagramPage(String instagramPage) {
        this.instagramPage = instagramPage;
    }

    /**
     * Read-only, from order_url_for_sso; uber_client_id below is read-only as well.
     */
    public String getOrderUrlForSSO() {
        return order_url_for_sso;
    }

    public String getUberClientId() {
        return uberClientId;
    }

    /**
     * getValidationType yields QR_CODE, IMAGE, CODE or OTHERS from the stored string. A constant
     * added here is not returned by that method until a matching branch is added there.
     */
    public enum ValidationType {
        QR_CODE,
        BAR_CODE,
        IMAGE,
        CODE,
        iBEACON,
        OTHERS
    }

}
