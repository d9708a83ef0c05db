/*
 * Holds one account's loyalty balance as read from JSON, with Gson annotations binding each
 * snake_case key to a camelCase field and nested Reward and Redeemable types for the two arrays.
 * The static getAccountBalance builds a high-priority FetchAccountBalanceRequest typed to this
 * class and enqueues it on the queue from MyVolley. The result is passed to the caller's listener,
 * so instances normally arrive already filled. Apart from the two image getters in Redeemable,
 * which prefix relative paths, each accessor reads or writes its field directly, with no checks or
 * copies.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.FetchAccountBalanceRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization walks every field, including both lists, which works because Reward and
 * Redeemable implement Serializable too; a list of non-serializable elements would throw
 * NotSerializableException.
 */
public class AccountBalance implements Serializable {
    /**
     * Kept as text, unlike the numeric counters below, so callers must parse it themselves before
     * doing arithmetic.
     */
    @SerializedName("banked_rewards")
    @Expose
    private String bankedRewards;
    /**
     * Typed as Object so any JSON value fits. Gson yields a String, Double, Boolean, map, list or
     * null depending on the payload, so callers must check the runtime type before casting.
     */
    @SerializedName("expired_membership_level")
    @Expose
    private Object expiredMembershipLevel;
    /**
     * Untyped like expiredMembershipLevel, with the same need to check the runtime type before
     * use.
     */
    @SerializedName("initial_visits")
    @Expose
    private Object initialVisits;
    @SerializedName("membership_level")
    @Expose
    private String membershipLevel;
    /**
     * Boxed Integer, so a missing or null key leaves it null, and unboxing it into an int then
     * throws NullPointerException.
     */
    @SerializedName("membership_level_id")
    @Expose
    private Integer membershipLevelId;
    /**
     * Untyped, so a numeric id here comes back from Gson as a Double such as 5.0, not as an
     * Integer.
     */
    @SerializedName("membership_program_id")
    @Expose
    private Object membershipProgramId;
    /**
     * Like every Integer counter here, it is null when the key is absent, so callers should check
     * before unboxing.
     */
    @SerializedName("net_balance")
    @Expose
    private Integer netBalance;
    @SerializedName("net_debits")
    @Expose
    private Integer netDebits;
    /**
     * Kept apart from pointsBalance; neither the getters nor the setters combine the two.
     */
    @SerializedName("pending_points")
    @Expose
    private Integer pendingPoints;
    @SerializedName("points_balance")
    @Expose
    private Integer pointsBalance;
    /**
     * Starts as an empty mutable list, so a new instance returns an empty list rather than null
     * until setRewards replaces it; setRewards(null) brings null back.
     */
    @SerializedName("rewards")
    @Expose
    private List<Reward> rewards = new ArrayList<Reward>();
    /**
     * Starts empty for the same reason as rewards, so callers can iterate it on a freshly built
     * instance.
     */
    @SerializedName("redeemables")
    @Expose
    private List<Redeemable> redeemables = new ArrayList<Redeemable>();
    /**
     * Kept as the raw string from the payload; nothing here parses it as a date.
     */
    @SerializedName("signup_anniversary_day")
    @Expose
    private String signupAnniversaryDay;
    @SerializedName("total_credits")
    @Expose
    private Integer totalCredits;
    @SerializedName("total_debits")
    @Expose
    private Integer totalDebits;
    @SerializedName("total_point_credits")
    @Expose
    private Integer totalPointCredits;
    @SerializedName("total_redeemable_visits")
    @Expose
    private Integer totalRedeemableVisits;
    @SerializedName("total_visits")
    @Expose
    private Integer totalVisits;
    /**
     * Nullable counter like the others; no getter turns a missing value into zero.
     */
    @SerializedName("unredeemed_cards")
    @Expose
    private Integer unredeemedCards;

    /**
     * Static, so no instance is needed to start the fetch. The returned request is already queued,
     * and Volley's cancel() on it stops the listener from being called. Success and failure go to
     * the two listeners passed in, not to any field of this class.
     */
    public static FetchAccountBalanceRequest<AccountBalance> getAccountBalance(Response.Listener<AccountBalance> listener, Response.ErrorListener errorListener){

		// The queue comes from MyVolley on each call, so every fetch shares that one queue.
		RequestQueue queue = MyVolley.getRequestQueue();

        // An anonymous TypeToken subclass captures AccountBalance as a reflective Type, which the
        // request receives in place of a Class object.
        Type type = new TypeToken<AccountBalance>(){}.getType();

        // HIGH priority lets this request be dispatched ahead of lower-priority requests still
        // waiting in the same queue. The last argument is the current time in milliseconds as a
        // decimal string, so calls made in different milliseconds pass different values.
        FetchAccountBalanceRequest<AccountBalance> request = new FetchAccountBalanceRequest<AccountBalance>(type, listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));

        // Adding to the queue starts the network work, so the request is in flight before the
        // caller receives it.
        queue.add(request);

		return request;
	}

    /**
     * 
     * @return
     *     The bankedRewards
     */
    public String getBankedRewards() {
        return bankedRewards;
    }

    /**
     * 
     * @return
     *     The expiredMembershipLevel
     */
    public Object getExpiredMembershipLevel() {
        return expiredMembershipLevel;
    }

    /**
     * 
     * @return
     *     The initialVisits
     */
    public Object getInitialVisits() {
        return initialVisits;
    }

    /**
     * 
     * @return
     *     The membershipLevel
     */
    public String getMembershipLevel() {
        return membershipLevel;
    }

    /**
     * 
     * @return
     *     The membershipLevelId
     */
    public Integer getMembershipLevelId() {
        return membershipLevelId;
    }

    /**
     * 
     * @return
     *     The membershipProgramId
     */
    public Object getMembershipProgramId() {
        return membershipProgramId;
    }

    /**
     * 
     * @return
     *     The netBalance
     */
    public Integer getNetBalance() {
        return netBalance;
    }

    /**
     * 
     * @return
     *     The netDebits
     */
    public Integer getNetDebits() {
        return netDebits;
    }

    /**
     * 
     * @return
     *     The pendingPoints
     */
    public Integer getPendingPoints() {
        return pendingPoints;
    }

    /**
     * 
     * @return
     *     The pointsBalance
     */
    public Integer getPointsBalance() {
        return pointsBalance;
    }

    /**
     * 
     * @return
     *     The rewards
     */
    public List<Reward> getRewards() {
        // Returns the stored list itself, so adding or removing through the result changes this
        // object.
        return rewards;
    }

    /**
     *
     * @return
     *     The redeemables
     */
    public List<Redeemable> getRedeemables() {
        // Returns the live list like getRewards; callers that only read should not modify it.
        return redeemables;
    }

    /**
     * 
     * @return
     *     The signupAnniversaryDay
     */
    public String getSignupAnniversaryDay() {
        return signupAnniversaryDay;
    }

    /**
     * 
     * @return
     *     The totalCredits
     */
    public Integer getTotalCredits() {
        return totalCredits;
    }

    /**
     * 
     * @return
     *     The totalDebits
     */
    public Integer getTotalDebits() {
        return totalDebits;
    }

    /**
     * 
     * @return
     *     The totalPointCredits
     */
    public Integer getTotalPointCredits() {
        return totalPointCredits;
    }

    /**
     * 
     * @return
     *     The totalRedeemableVisits
     */
    public Integer getTotalRedeemableVisits() {
        return totalRedeemableVisits;
    }

    /**
     * 
     * @return
     *     The totalVisits
     */
    public Integer getTotalVisits() {
        return totalVisits;
    }

    /**
     * 
     * @return
     *     The unredeemedCards
     */
    public Integer getUnredeemedCards() {
        return unredeemedCards;
    }

    /**
     * 
     * @param bankedRewards
     *     The banked_rewards
     */
    public void setBankedRewards(String bankedRewards) {
        this.bankedRewards = bankedRewards;
    }

    /**
     * 
     * @param expiredMembershipLevel
     *     The expired_membership_level
     */
    public void setExpiredMembershipLevel(Object expiredMembershipLevel) {
        this.expiredMembershipLevel = expiredMembershipLevel;
    }

    /**
     * 
     * @param initialVisits
     *     The initial_visits
     */
    public void setInitialVisits(Object initialVisits) {
        this.initialVisits = initialVisits;
    }

    /**
     * 
     * @param membershipLevel
     *     The membership_level
     */
    public void setMembershipLevel(String membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    /**
     * 
     * @param membershipLevelId
     *     The membership_level_id
     */
    public void setMembershipLevelId(Integer membershipLevelId) {
        this.membershipLevelId = membershipLevelId;
    }

    /**
     * 
     * @param membershipProgramId
     *     The membership_program_id
     */
    public void setMembershipProgramId(Object membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    /**
     * 
     * @param netBalance
     *     The net_balance
     */
    public void setNetBalance(Integer netBalance) {
        this.netBalance = netBalance;
    }

    /**
     * 
     * @param netDebits
     *     The net_debits
     */
    public void setNetDebits(Integer netDebits) {
        this.netDebits = netDebits;
    }

    /**
     * 
     * @param pendingPoints
     *     The pending_points
     */
    public void setPendingPoints(Integer pendingPoints) {
        this.pendingPoints = pendingPoints;
    }

    /**
     * 
     * @param pointsBalance
     *     The points_balance
     */
    public void setPointsBalance(Integer pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    /**
     * 
     * @param redeemables
     *     The redeemables
     */
    public void setRedeemables(List<Redeemable> redeemables) {
        // Stores the caller's list by reference, so later changes the caller makes to it show
        // through this object.
        this.redeemables = redeemables;
    }

    /**
     * 
     * @param rewards
     *     The rewards
     */
    public void setRewards(List<Reward> rewards) {
        // Keeps the given list as is, null included; getRewards then returns exactly this
        // reference.
        this.rewards = rewards;
    }

    /**
     * 
     * @param signupAnniversaryDay
     *     The signup_anniversary_day
     */
    public void setSignupAnniversaryDay(String signupAnniversaryDay) {
        this.signupAnniversaryDay = signupAnniversaryDay;
    }

    /**
     * 
     * @param totalCredits
     *     The total_credits
     */
    public void setTotalCredits(Integer totalCredits) {
        this.totalCredits = totalCredits;
    }

    /**
     * 
     * @param totalDebits
     *     The total_debits
     */
    public void setTotalDebits(Integer totalDebits) {
        this.totalDebits = totalDebits;
    }

    /**
     * 
     * @param totalPointCredits
     *     The total_point_credits
     */
    public void setTotalPointCredits(Integer totalPointCredits) {
        this.totalPointCredits = totalPointCredits;
    }

    /**
     * 
     * @param totalRedeemableVisits
     *     The total_redeemable_visits
     */
    public void setTotalRedeemableVisits(Integer totalRedeemableVisits) {
        this.totalRedeemableVisits = totalRedeemableVisits;
    }

    /**
     * 
     * @param totalVisits
     *     The total_visits
     */
    public void setTotalVisits(Integer totalVisits) {
        this.totalVisits = totalVisits;
    }

    /**
     * 
     * @param unredeemedCards
     *     The unredeemed_cards
     */
    public void setUnredeemedCards(Integer unredeemedCards) {
        this.unredeemedCards = unredeemedCards;
    }


    /**
     * A non-static inner class, so each instance holds a hidden reference to an enclosing
     * AccountBalance. It can only be built through one, as outer.new Redeemable(), and serializing
     * it also serializes that outer object.
     */
    public class Redeemable implements Serializable {

        /**
         * Boxed Boolean with three states: true, false, or null when the key was absent.
         */
        @SerializedName("applicable_as_loyalty_redemption")
        @Expose
        private Boolean applicableAsLoyaltyRedemption;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Nullable like the other Integer fields; no default amount is supplied.
         */
        @SerializedName("discount_amount")
        @Expose
        private Integer discountAmount;
        @SerializedName("discount_channel")
        @Expose
        private String discountChannel;
        @SerializedName("expire_redemption_code_with_reward_end_date")
        @Expose
        private Boolean expireRedemptionCodeWithRewardEndDate;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("points")
        @Expose
        private Integer points;
        @SerializedName("redeemable_id")
        @Expose
        private Integer redeemableId;
        @SerializedName("redeemable_properties")
        @Expose
        private String redeemableProperties;
        /**
         * Nullable Integer; nothing here sets its unit or a default.
         */
        @SerializedName("redemption_expiry")
        @Expose
        private Integer redemptionExpiry;
        /**
         * Read through getThumbImage, which applies the same prefixing rule as getImage.
         */
        @SerializedName("thumb_image")
        @Expose
        private String thumbImage;

        /**
        *
        * @return
        * The applicableAsLoyaltyRedemption
        */
        public Boolean getApplicableAsLoyaltyRedemption() {
            return applicableAsLoyaltyRedemption;
        }

        /**
        *
        * @param applicableAsLoyaltyRedemption
        * The applicable_as_loyalty_redemption
        */
        public void setApplicableAsLoyaltyRedemption(Boolean applicableAsLoyaltyRedemption) {
            this.applicableAsLoyaltyRedemption = applicableAsLoyaltyRedemption;
        }

        /**
        *
        * @return
        * The description
        */
        public String getDescription() {
            return description;
        }

        /**
        *
        * @param description
        * The description
        */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
        *
        * @return
        * The discountAmount
        */
        public Integer getDiscountAmount() {
            return discountAmount;
        }

        /**
        *
        * @param discountAmount
        * The discount_amount
        */
        public void setDiscountAmount(Integer discountAmount) {
            this.discountAmount = discountAmount;
        }

        /**
        *
        * @return
        * The discountChannel
        */
        public String getDiscountChannel() {
            return discountChannel;
        }

        /**
        *
        * @param discountChannel
        * The discount_channel
        */
        public void setDiscountChannel(String discountChannel) {
            this.discountChannel = discountChannel;
        }

        /**
        *
        * @return
        * The expireRedemptionCodeWithRewardEndDate
        */
        public Boolean getExpireRedemptionCodeWithRewardEndDate() {
            return expireRedemptionCodeWithRewardEndDate;
        }

        /**
        *
        * @param expireRedemptionCodeWithRewardEndDate
        * The expire_redemption_code_with_reward_end_date
        */
        public void setExpireRedemptionCodeWithRewardEndDate(Boolean expireRedemptionCodeWithRewardEndDate) {
            this.expireRedemptionCodeWithRewardEndDate = expireRedemptionCodeWithRewardEndDate;
        }

        /**
        *
        * @return
        * The id
        */
        public Integer getId() {
            return id;
        }

        /**
        *
        * @param id
        * The id
        */
        public void setId(Integer id) {
            this.id = id;
        }

        /**
        *
        * @return
        * The image
        */
        public String getImage() {
            if(URLUtil.isNetworkUrl(image))
                return image;
            else
            return AppSpecificConstatnts.getResourcePrefix() + image;
        }

        /**
        *
        * @param image
        * The image
        */
        public void setImage(String image) {
            // Stores the raw value, and the prefixing happens only when it is read. Passing
            // getImage's result back in keeps the prefixed form, so unless that form is an http or
            // https URL, the next read prefixes it a second time.
            this.image = image;
        }

        /**
        *
        * @return
        * The name
        */
        public String getName() {
            return name;
        }

        /**
        *
        * @param name
        * The name
        */
        public void setName(String name) {
            this.name = name;
        }

        /**
        *
        * @return
        * The points
        */
        public Integer getPoints() {
            return points;
        }

        /**
        *
        * @param points
        * The points
        */
        public void setPoints(Integer points) {
            this.points = points;
        }

        /**
        *
        * @return
        * The redeemableId
        */
        public Integer getRedeemableId() {
            return redeemableId;
        }

        /**
        *
        * @param redeemableId
        * The redeemable_id
        */
        public void setRedeemableId(Integer redeemableId) {
            this.redeemableId = redeemableId;
        }

        /**
        *
        * @return
        * The redeemableProperties
        */
        public String getRedeemableProperties() {
            return redeemableProperties;
        }

        /**
        *
        * @param redeemableProperties
        * The redeemable_properties
        */
        public void setRedeemableProperties(String redeemableProperties) {
            this.redeemableProperties = redeemableProperties;
        }

        /**
        *
        * @return
        * The redemptionExpiry
        */
        public Integer getRedemptionExpiry() {
            return redemptionExpiry;
        }

        /**
        *
        * @param redemptionExpiry
        * The redemption_expiry
        */
        public void setRedemptionExpiry(Integer redemptionExpiry) {
            this.redemptionExpiry = redemptionExpiry;
        }

        /**
        *
        * @return
        * The thumbImage
        */
        public String getThumbImage() {
            // Follows the same rule as getImage: http and https URLs pass through, and any other
            // value, null included, is joined to the resource prefix.
            if(URLUtil.isNetworkUrl(thumbImage))
                return thumbImage;
            else
            return AppSpecificConstatnts.getResourcePrefix() + thumbImage;

        }

        /**
        *
        * @param thumbImage
        * The thumb_image
        */
        public void setThumbImage(String thumbImage) {
            // Stores the raw path; prefixing happens only in getThumbImage.
            this.thumbImage = thumbImage;
        }

    }


    /**
     * Another non-static inner class, so it also needs an enclosing AccountBalance to be
     * constructed and serializes that object along with itself.
     */
    public class Reward implements Serializable {

        @SerializedName("business_id")
        @Expose
        private Integer businessId;
        /**
         * Untyped, so it may hold a String, another JSON type or null; check the type before
         * treating it as a date.
         */
        @SerializedName("end_date")
        @Expose
        private Object endDate;
        /**
         * Untyped for the same reason as endDate, with the same type check needed before use.
         */
        @SerializedName("end_date_tz")
        @Expose
        private Object endDateTz;
        /**
         * Elements are untyped, so Gson turns JSON numbers into Doubles: a store number 12 is read
         * back as 12.0. The list starts empty and mutable.
         */
        @SerializedName("external_store_numbers")
        @Expose
        private List<Object> externalStoreNumbers = new ArrayList<Object>();
        /**
         * Untyped and possibly null, so callers must inspect its runtime type before casting.
         */
        @SerializedName("gaming_level_id")
        @Expose
        private Object gamingLevelId;
        @SerializedName("gift_reason")
        @Expose
        private String giftReason;
        @SerializedName("gifted_for_type")
        @Expose
        private String giftedForType;
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * Untyped elements like externalStoreNumbers, so numeric ids arrive as Doubles and need
         * converting before they are compared with Integer ids.
         */
        @SerializedName("location_ids")
        @Expose
        private List<Object> locationIds = new ArrayList<Object>();
        /**
         * Untyped and nullable, so null cannot be told apart from an unread value without knowing
         * the payload.
         */
        @SerializedName("read_at")
        @Expose
        private Object readAt;
        @SerializedName("redeemable_id")
        @Expose
        private Integer redeemableId;
        /**
         * Kept as the raw string; no parsing or time-zone handling happens here, even though
         * startDateTz sits beside it.
         */
        @SerializedName("start_date")
        @Expose
        private String startDate;
        @SerializedName("start_date_tz")
        @Expose
        private String startDateTz;
        

        /**
        *
        * @return
        * The businessId
        */
        public Integer getBusinessId() {
            return businessId;
        }

        /**
        *
        * @param businessId
        * The business_id
        */
        public void setBusinessId(Integer businessId) {
            this.businessId = businessId;
        }

        /**
        *
        * @return
        * The endDate
        */
        public Object getEndDate() {
            return endDate;
        }

        /**
        *
        * @param endDate
        * The end_date
        */
        public void setEndDate(Object endDate) {
            this.endDate = endDate;
        }

        /**
        *
        * @return
        * The endDateTz
        */
        public Object getEndDateTz() {
            return endDateTz;
        }

        /**
        *
        * @param endDateTz
        * The end_date_tz
        */
        public void setEndDateTz(Object endDateTz) {
            this.endDateTz = endDateTz;
        }

        /**
        *
        * @return
        * The externalStoreNumbers
        */
        public List<Object> getExternalStoreNumbers() {
            // Returns the live list, so changes made by callers alter this reward.
            return externalStoreNumbers;
        }

        /**
        *
        * @param externalStoreNumbers
        * The external_store_numbers
        */
        public void setExternalStoreNumbers(List<Object> externalStoreNumbers) {
            this.externalStoreNumbers = externalStoreNumbers;
        }

        /**
        *
        * @return
        * The gamingLevelId
        */
        public Object getGamingLevelId() {
            return gamingLevelId;
        }

        /**
        *
        * @param gamingLevelId
        * The gaming_level_id
        */
        public void setGamingLevelId(Object gamingLevelId) {
            this.gamingLevelId = gamingLevelId;
        }

        /**
        *
        * @return
        * The giftReason
        */
        public String getGiftReason() {
            return giftReason;
        }

        /**
        *
        * @param giftReason
        * The gift_reason
        */
        public void setGiftReason(String giftReason) {
            this.giftReason = giftReason;
        }

        /**
        *
        * @return
        * The giftedForType
        */
        public String getGiftedForType() {
            return giftedForType;
        }

        /**
        *
        * @param giftedForType
        * The gifted_for_type
        */
        public void setGiftedForType(String giftedForType) {
            this.giftedForType = giftedForType;
        }

        /**
        *
        * @return
        * The id
        */
        public Integer getId() {
            return id;
        }

        /**
        *
        * @param id
        * The id
        */
        public void setId(Integer id) {
            this.id = id;
        }

        /**
        *
        * @return
        * The locationIds
        */
        public List<Object> getLocationIds() {
            // Returns the stored list by reference, like getExternalStoreNumbers.
            return locationIds;
        }

        /**
        *
        * @param locationIds
        * The location_ids
        */
        public void setLocationIds(List<Object> locationIds) {
            // Keeps the caller's list by reference; a null argument makes getLocationIds return
            // null.
            this.locationIds = locationIds;
        }

        /**
        *
        * @return
        * The readAt
        */
        public Object getReadAt() {
            return readAt;
        }

        /**
        *
        * @param readAt
        * The read_at
        */
        public void setReadAt(Object readAt) {
            this.readAt = readAt;
        }

        /**
        *
        * @return
        * The redeemableId
        */
        public Integer getRedeemableId() {
            return redeemableId;
        }

        /**
        *
        * @param redeemableId
        * The redeemable_id
        */
        public void setRedeemableId(Integer redeemableId) {
            this.redeemableId = redeemableId;
        }

        /**
        *
        * @return
        * The startDate
        */
        public String getStartDate() {
            return startDate;
        }

        /**
        *
        * @param startDate
        * The start_date
        */
        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        /**
        *
        * @return
        * The startDateTz
        */
        public String getStartDateTz() {
            return startDateTz;
        }

        /**
        *
        * @param startDateTz
        * The start_date_tz
        */
        public void setStartDateTz(String startDateTz) {
            this.startDateTz = startDateTz;
        }


    }
}
