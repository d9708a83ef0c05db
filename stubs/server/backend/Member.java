// Stand-in for the app's loyalty server, which cannot be had: the state the replacement keeps
// for one member.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One member of the loyalty program: the profile, the password, the tokens of the signed-in
 * devices, and what the member did (check-ins, redemptions, offers read, deleted or unlocked).
 */
class Member {

    /** Profile fields the member may change, under the JSON names the app reads and sends. */
    static final String[] PROFILE_FIELDS = {"email", "first_name", "last_name", "phone",
            "anniversary", "gender", "address_line1", "city", "state", "zip_code", "avatar_remote_url",
            "secondary_email", "preferred_locale", "gcm_token", "favourite_locations"};

    /** Profile fields sent as "true"/"false" or "1"/"0" and answered as booleans. */
    static final String[] FLAG_FIELDS = {"marketing_pn_subscription", "marketing_email_subscription",
            "terms_and_conditions", "privacy_policy"};

    final int id;
    final String createdAt;
    final String referralCode;
    final Map<String, String> profile = new LinkedHashMap<>();
    String password;
    String fbUid;
    boolean facebookSignup;
    Member invitedBy;
    /** Answers to the card's profile questions, by field code. */
    final Map<String, String> profileAnswers = new LinkedHashMap<>();

    final Set<String> tokens = new HashSet<>();
    final List<Checkin> checkins = new ArrayList<>();
    final List<Redemption> redemptions = new ArrayList<>();
    /** Account history in the order things happened; each entry carries the balance after it. */
    final List<JsonObject> history = new ArrayList<>();

    /** News and offer ids mapped to when the member read them. */
    final Map<String, String> readAt = new HashMap<>();
    final Set<String> deleted = new HashSet<>();
    /** Offer ids unlocked with a coupon code. */
    final Set<String> unlockedRewards = new HashSet<>();
    final Set<String> usedCoupons = new HashSet<>();
    /** Beacon regions the member is inside, by "uuid/major/minor", mapped to the entry time. */
    final Map<String, String> beaconVisits = new LinkedHashMap<>();

    Member(int id, String createdAt, String referralCode) {
        this.id = id;
        this.createdAt = createdAt;
        this.referralCode = referralCode;
    }

    String email() {
        return profile.get("email");
    }

    String fullName() {
        String first = profile.getOrDefault("first_name", "");
        String last = profile.getOrDefault("last_name", "");
        return (first + " " + last).trim();
    }

    /** Points earned by check-ins, less the points of redemptions not cancelled. */
    int balance() {
        int points = earned();
        for (Redemption r : redemptions) {
            if (!r.cancelled) {
                points -= r.points;
            }
        }
        return points;
    }

    /** All points ever earned. */
    int earned() {
        int points = 0;
        for (Checkin c : checkins) {
            points += c.points;
        }
        return points;
    }

    Checkin checkin(String id) {
        for (Checkin c : checkins) {
            if (String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    Redemption redemption(String id) {
        for (Redemption r : redemptions) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The member as the app's User model reads it, with the token the request carried. */
    JsonObject toJson(String token) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        for (Map.Entry<String, String> field : profile.entrySet()) {
            json.addProperty(field.getKey(), field.getValue());
        }
        for (String flag : FLAG_FIELDS) {
            json.addProperty(flag, isOn(profile.get(flag)));
        }
        json.addProperty("authentication_token", token);
        json.addProperty("referral_code", referralCode);
        // The invite link a friend opens; the app puts its resource prefix before a relative path.
        json.addProperty("referral_path", "invite/" + referralCode);
        json.addProperty("fb_uid", fbUid);
        json.addProperty("facebook_signup", facebookSignup);
        json.addProperty("created_at", createdAt);
        json.addProperty("membership_program_id", 1);
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, String> answer : profileAnswers.entrySet()) {
            answers.addProperty(answer.getKey(), answer.getValue());
        }
        json.add("profile_field_answers", answers);
        return json;
    }

    static boolean isOn(String flag) {
        return "true".equalsIgnoreCase(flag) || "1".equals(flag);
    }
}
