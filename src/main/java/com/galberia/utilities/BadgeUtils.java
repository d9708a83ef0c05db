/*
 * Reads and writes three integer counters through the DeviceResourceHandler singleton's
 * shared-preference helpers: news badge, reward badge and total offers. Each setter writes under
 * the same constant key that its matching getter reads. Each getter passes 0 as the fallback
 * value.
 */
package com.galberia.utilities;

import android.content.Context;

import com.galberia.constants.Constants;
import com.galberia.services.DeviceResourceHandler;

public class BadgeUtils {

    /**
     * The count is read under Constants.NEWS_BADGE with 0 as the fallback, so callers may see 0
     * before anything has been stored.
     */
    public static int getUserNewsBadgeCount(Context context) {
        return DeviceResourceHandler.getInstance(context).getIntegerFromSharedPref(Constants.NEWS_BADGE, 0);
    }

    public static int getUserRewardBadgeCount(Context context) {
        return DeviceResourceHandler.getInstance(context).getIntegerFromSharedPref(Constants.REWARD_BADGE, 0);
    }

    public static int getUserTotalOfferCount(Context context) {
        return DeviceResourceHandler.getInstance(context).getIntegerFromSharedPref(Constants.TOTAL_OFFERS, 0);
    }

    /**
     * This writes to the key that getUserNewsBadgeCount reads.
     */
    public static void setUserNewsBadgeCount(Context context, int count) {
        DeviceResourceHandler.getInstance(context).addToSharedPref(Constants.NEWS_BADGE, count);
    }

    public static void setUserRewardBadgeCount(Context context, int count) {
        DeviceResourceHandler.getInstance(context).addToSharedPref(Constants.REWARD_BADGE, count);
    }

    public static void setUserTotalOfferCount(Context context, int count) {
        DeviceResourceHandler.getInstance(context).addToSharedPref(Constants.TOTAL_OFFERS, count);
    }
}
