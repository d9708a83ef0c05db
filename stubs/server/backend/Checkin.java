// Stand-in for the app's loyalty server, which cannot be had: one check-in it recorded.
package backend;

import com.google.gson.JsonObject;

/**
 * A check-in of a member: a receipt scanned, typed in or photographed, or the points given for a
 * friend who joined with the member's invite code ("referral").
 */
class Checkin {

    final int id;
    final String status;
    /** The receipt: its barcode, or the URL of its photo; null for a referral. */
    final String barcode;
    final double amount;
    final int points;
    final JsonObject location;
    final String createdAt;
    /** The friend whose sign-up earned a referral check-in; null for a receipt. */
    final Member referred;
    /** The friend the member named as the one who referred them to the store; null until named. */
    Member referredBy;
    JsonObject feedback;
    boolean surveyAnswered;

    Checkin(int id, String status, String barcode, double amount, int points, JsonObject location,
            String createdAt, Member referred) {
        this.id = id;
        this.status = status;
        this.barcode = barcode;
        this.amount = amount;
        this.points = points;
        this.location = location;
        this.createdAt = createdAt;
        this.referred = referred;
    }

    /** The check-in as the app's CheckinDetails model reads it. */
    JsonObject toJson(String surveyUrl) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(id));
        json.addProperty("status", status);
        json.addProperty("business_id", "1");
        json.addProperty("created_at", createdAt);
        json.addProperty("points_earned", points);
        json.addProperty("location_id", location.get("id").getAsString());
        json.addProperty("location_name", location.get("name").getAsString());
        json.addProperty("allows_rating", true);
        json.addProperty("max_rating", 5);
        json.addProperty("pending_refresh", false);
        json.addProperty("survey_url", surveyUrl);
        json.addProperty("share_message", "I just earned " + points + " points.");
        if (referred != null) {
            json.addProperty("for_referring_full_name", referred.fullName());
        }
        return json;
    }
}
