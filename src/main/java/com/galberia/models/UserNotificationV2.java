/*
 * Wraps a single feed entry that is either a UserNotification or a UserReward, tagged with a Kind.
 * setNotifications derives the Kind from the notification's kind string. setOffers sets it to
 * OFFER after filling the reward's details from a redeemables map.
 */
package com.galberia.models;

import com.galberia.application.GalberiaApplication;

import java.io.Serializable;
import java.util.HashMap;

public class UserNotificationV2  implements Serializable {

    public enum Kind {SYSTEM, NEWS, CAMPAIGN, OFFER}

    public static String KindString_PinnedMessage = "pined_message";
    private static final long serialVersionUID = -6884194700367428404L;


    private String KindString_News = "news";
    private String KindString_System = "system";
    private String KindString_Campaign = "campaign";

    /**
     * Independent of kind: neither setter below touches it, so callers set it through setNews.
     */
    private boolean isNews = true;

    private Kind kind = Kind.NEWS;

    private UserNotification notifications = null;
    private UserReward offers = null;

    public Kind getKind() {
        return kind;
    }

    public UserNotification getNotifications() {
        return notifications;
    }

    public UserReward getOffers() {
        return offers;
    }


    public boolean isNews() {
        return isNews;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }


    /**
     * Example: " News " becomes "news" and maps to NEWS; "offer" or the pinned-message string
     * match nothing, so kind stays as it was.
     */
    public void setKind(String kindName) {
        try {
            kindName = kindName.trim().toLowerCase();

            if (kindName.equals(KindString_News)) {
                kind = Kind.NEWS;
            } else if (kindName.equals(KindString_Campaign)) {
                kind = Kind.CAMPAIGN;
            } else if (kindName.equals(KindString_System)) {
                kind = Kind.SYSTEM;
            }
        } catch (Exception e) {
            // Reached, for instance, when kindName is null; the trace is printed only in
            // non-release builds and kind keeps its value.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    public void setNews(boolean isNews) {
        this.isNews = isNews;
    }

    public void setNotifications(UserNotification notifications) {
        if (notifications != null) {
            setKind(notifications.getKind());
        }
        this.notifications = notifications;
    }

    public void setOffers(UserReward offers, HashMap<String, RedeemableItem> redeemables) {
        if (offers != null) {
            setKind(Kind.OFFER);
        }
        UserReward.updateRewardListWithDetails(offers, redeemables);

        this.offers = offers;
    }


}
