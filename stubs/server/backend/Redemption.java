// Stand-in for the app's loyalty server, which cannot be had: one redemption it recorded.
package backend;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.OffsetDateTime;

/**
 * A redemption of a member: points spent on a catalog item, or an offer used. The code is shown
 * at the counter; cancelling an unexpired redemption gives the points back.
 */
class Redemption {

    final int id;
    final String code;
    final int points;
    final JsonObject item;
    final String rewardId;
    final OffsetDateTime createdAt;
    final OffsetDateTime expiresAt;
    boolean cancelled;

    Redemption(int id, String code, int points, JsonObject item, String rewardId,
               OffsetDateTime createdAt, OffsetDateTime expiresAt) {
        this.id = id;
        this.code = code;
        this.points = points;
        this.item = item;
        this.rewardId = rewardId;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    boolean expired() {
        return !cancelled && OffsetDateTime.now().isAfter(expiresAt);
    }

    String status() {
        return cancelled ? "cancelled" : expired() ? "expired" : "redeemable";
    }

    /** The redemption as the app's RedeemInfo model reads it. */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(id));
        json.addProperty("redeemable_id", item.get("id").getAsString());
        json.addProperty("redeemed_item", item.get("name").getAsString());
        json.addProperty("redeem_item_description", item.get("description").getAsString());
        json.addProperty("points_requested", points);
        json.addProperty("redeemed_points", points);
        json.addProperty("internal_tracking_code", code);
        json.addProperty("code_status", status());
        json.addProperty("created_at", LoyaltyBackend.format(createdAt));
        json.addProperty("updated_at", LoyaltyBackend.format(createdAt));
        json.addProperty("expiring_on", LoyaltyBackend.format(expiresAt));
        json.addProperty("redemption_expiry", (int) Duration.between(createdAt, expiresAt).toMinutes());
        json.addProperty("redemption_message", "Show this code at the counter.");
        json.addProperty("isMerchandise", false);
        return json;
    }
}
