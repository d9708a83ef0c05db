// Stand-in for the app's loyalty server, which cannot be had: a small working replacement that
// serves the API_* paths of res/values/strings.xml over loopback, with in-memory state seeded
// from seed.json beside this file.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's loyalty backend in small: members sign up or in and get a token, check in with
 * receipt barcodes for points, redeem points and offers for codes, read and delete news and
 * offers, and see their history. Each request is answered with the status and JSON the app's
 * request classes and models read.
 * <p>
 * Start it with {@link #start()}, put {@link #url()} into the app's GALBERIA_ADMIN_URL preference,
 * and {@link #stop()} it at the end.
 */
public class LoyaltyBackend implements HttpHandler {

    /** R.string.API_Version: every API path comes after it. */
    static final String API_VERSION = "api2/mobile/";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonObject seed;
    private final JsonObject card;
    private final List<Member> members = new ArrayList<>();
    /** The seed's news and offers are dated from the start, as a server keeps their dates. */
    private final OffsetDateTime seededAt = now();
    private final Set<String> usedBarcodes = new HashSet<>();
    private int nextId = 1000;

    private LoyaltyBackend(HttpServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        this.card = seed.getAsJsonObject("card");
    }

    /**
     * Reads the seed data (stubs/server/backend/seed.json under the working directory, which is
     * the project directory under Maven) and starts serving on a free loopback port.
     */
    public static LoyaltyBackend start() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"),
                    "stubs", "server", "backend", "seed.json")), StandardCharsets.UTF_8);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            LoyaltyBackend backend = new LoyaltyBackend(server, JsonParser.parseString(text).getAsJsonObject());
            server.createContext("/", backend);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The name under which the app reaches this server. TrustKit (MyVolley) accepts only domain names,
     * so the test JVM resolves this one to 127.0.0.1 through src/test/hosts (jdk.net.hosts.file).
     */
    public static final String HOST = "loyalty.example.org";

    /** The base address the app puts before API_Version and its paths. */
    public String url() {
        return "http://" + HOST + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(new Call(exchange));
        } catch (DateTimeParseException e) {
            reply = errors("birthday", "is invalid");
        } catch (RuntimeException e) {
            reply = messages(500, "The server could not handle the request.");
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The router: the paths anyone may call first, then the ones that need a member's token. */
    private synchronized Reply answer(Call call) {
        String route = call.method + " " + call.path;
        String[] parts = call.path.split("/");
        switch (route) {
            case "GET version":
                return version(call);
            case "GET meta":
                JsonArray cards = new JsonArray();
                cards.add(card);
                return json(200, cards);
            case "POST users/login":
                return signIn(call);
            case "POST users":
                return signUp(call);
            case "POST users/forgot_password":
                return forgotPassword(call);
            case "POST users/connect_with_facebook":
                return connectWithFacebook(call);
            default:
                break;
        }
        if (parts.length == 2 && parts[0].equals("surveys")) {
            return surveyPage(call, parts[1]);
        }

        String token = tokenOf(call.authorization);
        Member member = null;
        for (Member m : members) {
            if (m.tokens.contains(token)) {
                member = m;
            }
        }
        if (member == null) {
            return messages(401, "Please sign in again: the authentication token is missing or not valid.");
        }
        switch (route) {
            case "GET users":
                return json(200, member.toJson(token));
            case "PUT users":
                return updateMember(member, call, token);
            case "DELETE users/logout":
                member.tokens.remove(token);
                return messages(200, "You have been signed out.");
            case "GET users/balance":
                return json(200, balance(member));
            case "GET users/account_history":
                return accountHistory(member);
            case "POST checkins":
                return checkin(member, call);
            case "GET checkins":
                JsonArray checkins = new JsonArray();
                for (Checkin c : member.checkins) {
                    checkins.add(checkinJson(member, c));
                }
                return json(200, checkins);
            case "POST feedbacks":
                return createFeedback(member, call);
            case "GET notifications_and_rewards":
                return notificationsAndRewards(member);
            case "PUT notifications/status":
                return markRead(member, call);
            case "GET news":
                return json(200, news(member));
            case "GET rewards":
                return json(200, rewards(member));
            case "POST redemptions":
                return redeem(member, call);
            case "GET redemptions":
                JsonArray redemptions = new JsonArray();
                for (int i = member.redemptions.size() - 1; i >= 0; i--) {
                    redemptions.add(member.redemptions.get(i).toJson());
                }
                return json(200, redemptions);
            case "POST coupons":
                return applyCoupon(member, call);
            case "POST beacons":
                return beaconEntry(member, call);
            case "DELETE beacons":
                return beaconExit(member, call);
            case "GET survey_details":
                return surveyDetails(member, call);
            default:
                break;
        }
        if (call.method.equals("GET") && parts.length == 3 && parts[0].equals("checkins") && parts[1].equals("transactions")) {
            return transaction(member, parts[2]);
        }
        if (call.method.equals("GET") && parts.length == 3 && parts[0].equals("checkins") && parts[2].equals("referrals")) {
            return referrals(member, parts[1]);
        }
        if (call.method.equals("PUT") && parts.length == 2 && parts[0].equals("checkins")) {
            return nameReferrer(member, call, parts[1]);
        }
        if (call.method.equals("PUT") && parts.length == 2 && parts[0].equals("feedbacks")) {
            return updateFeedback(member, call, parts[1]);
        }
        if (call.method.equals("DELETE") && parts.length == 2 && parts[0].equals("notifications_and_rewards")) {
            return deleteNewsOrOffer(member, parts[1]);
        }
        if (call.method.equals("DELETE") && parts.length == 2 && parts[0].equals("redemptions")) {
            return cancelRedemption(member, parts[1]);
        }
        return messages(404, "There is nothing at this address.");
    }

    // ---- Members -----------------------------------------------------------------------------

    private Reply version(Call call) {
        JsonObject notes = seed.getAsJsonObject("version");
        String version = call.param("version");
        int installed = version != null && version.matches("\\d+") ? Integer.parseInt(version) : Integer.MAX_VALUE;
        JsonObject json = new JsonObject();
        // The note tells of a newer version, so only an older installed version gets it.
        json.addProperty("note", installed < notes.get("latest_version").getAsInt() ? notes.get("note").getAsString() : null);
        json.addProperty("force_upgrade", installed < notes.get("min_version").getAsInt());
        json.addProperty("notification_style", notes.get("notification_style").getAsString());
        return json(200, json);
    }

    private Reply signIn(Call call) {
        Member member = byEmail(call.param("user[email]"));
        if (member == null || member.password == null || !member.password.equals(call.params.get("user[password]"))) {
            return errors("base", "Incorrect email or password.");
        }
        copyFields(member, call, "user[", new String[]{"gcm_token", "preferred_locale"});
        return signedIn(member, call.param("user[exclude_root]"));
    }

    private Reply signUp(Call call) {
        String email = call.param("user[email]");
        String phone = call.param("user[phone]");
        String password = call.params.get("user[password]");
        String confirmation = call.params.get("user[password_confirmation]");
        if (email == null || !email.contains("@")) {
            return errors("email", "is invalid");
        }
        if (byEmail(email) != null) {
            return errors("email", "has already been taken");
        }
        if (phone != null && byPhone(phone) != null) {
            return errors("phone", "has already been taken");
        }
        if (password == null || password.length() < 6) {
            return errors("password", "is too short (minimum is 6 characters)");
        }
        if (confirmation != null && !confirmation.equals(password)) {
            return errors("password_confirmation", "doesn't match Password");
        }
        String birthday = birthday(call.param("user[birthday]"), "MM/dd/yyyy");
        Member member = newMember();
        member.password = password;
        member.profile.put("birthday", birthday);
        copyFields(member, call, "user[", Member.PROFILE_FIELDS);
        copyFields(member, call, "user[", Member.FLAG_FIELDS);
        return signedIn(member, call.param("user[exclude_root]"));
    }

    /** Facebook has vouched for the member on the phone; the server takes fb_uid as given. */
    private Reply connectWithFacebook(Call call) {
        String fbUid = call.param("fb_uid");
        if (fbUid == null || call.param("access_token") == null) {
            return messages(422, "Facebook did not confirm the login. Please try again.");
        }
        String birthday = birthday(call.param("birthday"), "MM/dd/yyyy");
        Member member = null;
        for (Member m : members) {
            if (fbUid.equals(m.fbUid)) {
                member = m;
            }
        }
        boolean created = false;
        if (member == null) {
            String email = call.param("email") != null ? call.param("email") : fbUid + "@social.example.com";
            member = byEmail(email);
            if (member == null) {
                member = newMember();
                created = true;
                member.profile.put("birthday", birthday);
                copyFields(member, call, "", Member.PROFILE_FIELDS);
                copyFields(member, call, "", Member.FLAG_FIELDS);
                member.profile.put("email", email);
            }
            member.fbUid = fbUid;
        }
        member.facebookSignup = created;
        copyFields(member, call, "", new String[]{"gcm_token"});
        return signedIn(member, call.param("exclude_root"));
    }

    private Reply forgotPassword(Call call) {
        Member member = byEmail(call.param("email"));
        if (member == null) {
            return messages(422, "No account was found for that email.");
        }
        return messages(200, "Instructions to reset your password were sent to " + member.email() + ".");
    }

    private Reply updateMember(Member member, Call call, String token) {
        String email = call.param("email");
        if (email != null && !email.equalsIgnoreCase(member.email())) {
            if (!email.contains("@")) {
                return messages(422, "Email is invalid");
            }
            if (byEmail(email) != null) {
                return messages(422, "Email has already been taken");
            }
        }
        String phone = call.param("phone");
        if (phone != null && byPhone(phone) != null && byPhone(phone) != member) {
            return messages(422, "Phone has already been taken");
        }
        String password = call.params.get("password");
        if (password != null) {
            if (member.password != null && !member.password.equals(call.params.get("current_password"))) {
                return errors("current_password", "is invalid");
            }
            if (password.length() < 6) {
                return errors("password", "is too short (minimum is 6 characters)");
            }
            if (!password.equals(call.params.get("password_confirmation"))) {
                return errors("password_confirmation", "doesn't match Password");
            }
        }
        String inviteCode = call.param("invite_code");
        if (inviteCode != null) {
            Reply refused = applyInviteCode(member, inviteCode);
            if (refused != null) {
                return refused;
            }
        }
        if (call.params.containsKey("birthday")) {
            member.profile.put("birthday", birthday(call.param("birthday"), "d/M/yyyy"));
        }
        if (password != null) {
            member.password = password;
        }
        if (call.param("fb_uid") != null) {
            member.fbUid = call.param("fb_uid");
        }
        copyFields(member, call, "", Member.PROFILE_FIELDS);
        copyFields(member, call, "", Member.FLAG_FIELDS);
        if (call.json != null && call.json.has("profile_field_answers")) {
            Reply refused = answerProfileFields(member, call.json.getAsJsonObject("profile_field_answers"));
            if (refused != null) {
                return refused;
            }
        }
        return json(200, member.toJson(token));
    }

    /**
     * The answers to the card's profile_fields, by field code: an unknown code, an email or phone
     * field in the wrong form, or a choice not among the options is refused; the rest are kept.
     */
    private Reply answerProfileFields(Member member, JsonObject answers) {
        Map<String, String> accepted = new HashMap<>();
        for (Map.Entry<String, JsonElement> answer : answers.entrySet()) {
            JsonObject field = null;
            for (JsonElement each : card.getAsJsonArray("profile_fields")) {
                if (each.getAsJsonObject().get("code").getAsString().equals(answer.getKey())) {
                    field = each.getAsJsonObject();
                }
            }
            if (field == null) {
                return messages(422, "There is no profile question " + answer.getKey() + ".");
            }
            String value = answer.getValue().getAsString().trim();
            String type = field.get("data_type").getAsString().toUpperCase();
            boolean valid = !value.isEmpty();
            if (type.equals("EMAIL")) {
                valid = value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            } else if (type.equals("PH")) {
                valid = value.replaceAll("\\D", "").length() >= 10;
            } else if (type.startsWith("MC")) {
                for (String choice : value.split("\\|")) {
                    boolean known = false;
                    for (JsonElement option : field.getAsJsonArray("options")) {
                        known |= option.getAsString().equals(choice);
                    }
                    valid &= known;
                }
            }
            if (!valid) {
                return errors(answer.getKey(), "is not a valid answer to \"" + field.get("name").getAsString() + "\"");
            }
            accepted.put(answer.getKey(), value);
        }
        member.profileAnswers.putAll(accepted);
        return null;
    }

    /** A friend's invite code: the friend gets the referral points as a "referral" check-in. */
    private Reply applyInviteCode(Member member, String code) {
        Member referrer = null;
        for (Member m : members) {
            if (m.referralCode.equalsIgnoreCase(code)) {
                referrer = m;
            }
        }
        if (referrer == null) {
            return messages(422, "The invite code is not valid.");
        }
        if (referrer == member) {
            return messages(422, "You cannot use your own invite code.");
        }
        if (member.invitedBy != null) {
            return messages(422, "An invite code was already applied to this account.");
        }
        member.invitedBy = referrer;
        JsonObject location = card.getAsJsonArray("locations").get(0).getAsJsonObject();
        Checkin referral = new Checkin(nextId++, "referral", null, 0, seed.get("referral_points").getAsInt(),
                location, format(now()), member);
        referrer.checkins.add(referral);
        record(referrer, "Referral", "Friend joined", "For inviting " + member.fullName() + ".", referral.points, null);
        return null;
    }

    private Reply signedIn(Member member, String excludeRoot) {
        String token = randomText("0123456789abcdef", 32);
        member.tokens.add(token);
        JsonObject user = member.toJson(token);
        if ("1".equals(excludeRoot)) {
            return json(200, user);
        }
        JsonObject root = new JsonObject();
        root.add("user", user);
        return json(200, root);
    }

    private Member newMember() {
        String code;
        do {
            code = randomText(CODE_CHARACTERS, 6);
        } while (byReferralCode(code) != null);
        Member member = new Member(nextId++, format(now()), code);
        members.add(member);
        return member;
    }

    private void copyFields(Member member, Call call, String prefix, String[] fields) {
        for (String field : fields) {
            String value = call.params.get(prefix.isEmpty() ? field : prefix + field + "]");
            if (value != null) {
                member.profile.put(field, value.trim());
            }
        }
    }

    private Member byEmail(String email) {
        for (Member m : members) {
            if (email != null && email.trim().equalsIgnoreCase(m.email())) {
                return m;
            }
        }
        return null;
    }

    private Member byPhone(String phone) {
        for (Member m : members) {
            if (phone.equals(m.profile.get("phone"))) {
                return m;
            }
        }
        return null;
    }

    private Member byReferralCode(String code) {
        for (Member m : members) {
            if (m.referralCode.equals(code)) {
                return m;
            }
        }
        return null;
    }

    // ---- Points: check-ins, balance, history ---------------------------------------------------

    /**
     * A receipt barcode has 13 digits once padded on the left with zeros (the scanner pads codes of
     * 8 to 12 digits the same way): 4 digits of store number, 4 of receipt number, and 5 of amount
     * in cents. A code with amount 00000 needs the receipt_amount the app asks for after a 412.
     * A receipt photo comes with no barcode: its receipt_url stands for the receipt, with the
     * receipt_amount the member gave and the store of location_id.
     * Each receipt counts once; the points are the amount times the member's level multiplier.
     */
    private Reply checkin(Member member, Call call) {
        String barcode = call.param("bar_code");
        String photo = barcode == null ? call.param("receipt_url") : null;
        if (photo == null && (barcode == null || !barcode.matches("\\d{8,13}"))) {
            return messages(406, "The receipt barcode could not be read. Please enter it manually.");
        }
        barcode = photo != null ? photo : "0000000000000".substring(barcode.length()) + barcode;
        if (usedBarcodes.contains(barcode)) {
            return messages(406, "This receipt has already been used for a check-in.");
        }
        double amount = photo != null ? 0 : Integer.parseInt(barcode.substring(8)) / 100.0;
        if (amount == 0) {
            amount = number(call.param("receipt_amount"));
            if (amount <= 0) {
                return messages(412, "Please enter the amount on your receipt.");
            }
        }
        int points = (int) Math.floor(amount * level(member.balance()).get("points_multiplier").getAsDouble());
        JsonObject location = card.getAsJsonArray("locations").get(0).getAsJsonObject();
        for (JsonElement each : card.getAsJsonArray("locations")) {
            JsonObject store = each.getAsJsonObject();
            if (photo != null ? store.get("id").getAsString().equals(call.param("location_id"))
                    : store.get("store_number").getAsString().equals(barcode.substring(0, 4))) {
                location = store;
            }
        }
        boolean first = member.checkins.isEmpty();
        Checkin checkin = new Checkin(nextId++, "loyalty", barcode, amount, points, location, format(now()), null);
        usedBarcodes.add(barcode);
        member.checkins.add(checkin);
        record(member, "Loyalty Checkin", "Receipt check-in", String.format("Receipt of %.2f at %s.", amount,
                location.get("name").getAsString()), points, null);
        JsonObject json = checkinJson(member, checkin);
        json.addProperty("first_galberia_at_business", first);
        return json(200, json);
    }

    private JsonObject checkinJson(Member member, Checkin checkin) {
        JsonObject json = checkin.toJson(checkin.barcode == null ? null : url() + API_VERSION + "surveys/" + checkin.id);
        json.addProperty("points_available", member.balance());
        json.addProperty("current_membership_level", level(member.balance()).get("level").getAsString());
        return json;
    }

    private JsonObject balance(Member member) {
        int balance = member.balance();
        JsonObject level = level(balance);
        JsonObject json = new JsonObject();
        json.addProperty("first_name", member.profile.get("first_name"));
        json.addProperty("last_name", member.profile.get("last_name"));
        json.addProperty("email", member.email());
        json.addProperty("birthday", member.profile.get("birthday"));
        json.addProperty("membership_level", level.get("level").getAsString());
        json.addProperty("membership_level_id", level.get("id").getAsInt());
        json.addProperty("membership_program_id", 1);
        json.addProperty("points_balance", balance);
        json.addProperty("net_balance", balance);
        json.addProperty("total_credits", member.earned());
        json.addProperty("total_point_credits", member.earned());
        json.addProperty("total_visits", member.checkins.size());
        json.addProperty("pending_points", 0);
        return json;
    }

    /** The highest membership level whose min_points the points reach. */
    private JsonObject level(int points) {
        JsonObject reached = null;
        for (JsonElement each : card.getAsJsonArray("membership_levels")) {
            if (reached == null || points >= each.getAsJsonObject().get("min_points").getAsInt()) {
                reached = each.getAsJsonObject();
            }
        }
        return reached;
    }

    /** Adds an account-history entry, with the balance and level after the change. */
    private void record(Member member, String event, String title, String description, int points, Redemption redemption) {
        JsonObject entry = new JsonObject();
        entry.addProperty("event_name", event);
        entry.addProperty("title", title);
        entry.addProperty("description", description);
        entry.addProperty("date", format(now()));
        entry.addProperty("event_value", (points >= 0 ? "+" : "") + points);
        entry.addProperty("sub_value", "points");
        entry.addProperty("bar_column1", "Balance: " + member.balance());
        entry.addProperty("bar_column2", level(member.balance()).get("level").getAsString());
        if (redemption != null) {
            entry.addProperty("redemption_id", redemption.id);
        }
        member.history.add(entry);
    }

    /** Newest first; a redemption not cancelled carries its details, so the app can show the code. */
    private Reply accountHistory(Member member) {
        JsonArray history = new JsonArray();
        for (int i = member.history.size() - 1; i >= 0; i--) {
            JsonObject entry = member.history.get(i).deepCopy();
            if (entry.has("redemption_id")) {
                Redemption redemption = member.redemption(entry.remove("redemption_id").getAsString());
                if (!redemption.cancelled) {
                    entry.add("event_details", redemption.toJson());
                }
            }
            history.add(entry);
        }
        return json(200, history);
    }

    /** A transaction id names a check-in or a redemption of the member. */
    private Reply transaction(Member member, String id) {
        Checkin checkin = member.checkin(id);
        Redemption redemption = member.redemption(id);
        if (checkin == null && redemption == null) {
            return messages(404, "No such transaction.");
        }
        JsonObject json = new JsonObject();
        JsonArray checkins = new JsonArray();
        JsonArray redemptions = new JsonArray();
        if (checkin != null) {
            checkins.add(checkinJson(member, checkin));
        }
        if (redemption != null) {
            redemptions.add(redemption.toJson());
        }
        json.add("checkins", checkins);
        json.add("redemptions", redemptions);
        return json(200, json);
    }

    /**
     * The friends of a check-in: for a referral check-in, the friend whose sign-up or visit it
     * rewarded; for a receipt, the members who may have referred the member to that store (the
     * others who checked in there), none once one was named.
     */
    private Reply referrals(Member member, String checkinId) {
        Checkin checkin = member.checkin(checkinId);
        if (checkin == null) {
            return messages(404, "No such check-in.");
        }
        JsonArray friends = new JsonArray();
        List<Member> listed = new ArrayList<>();
        if (checkin.referred != null) {
            listed.add(checkin.referred);
        } else if (checkin.referredBy == null) {
            listed = referrers(member, checkin);
        }
        for (Member other : listed) {
            JsonObject friend = new JsonObject();
            friend.addProperty("id", other.id);
            friend.addProperty("first_name", other.profile.get("first_name"));
            friend.addProperty("last_name", other.profile.get("last_name"));
            friend.addProperty("fb_uid", other.fbUid);
            friend.addProperty("created_at", other.createdAt);
            friends.add(friend);
        }
        return json(200, friends);
    }

    private List<Member> referrers(Member member, Checkin checkin) {
        List<Member> found = new ArrayList<>();
        for (Member other : members) {
            for (Checkin c : other.checkins) {
                if (other != member && !found.contains(other) && c.barcode != null && checkin.barcode != null
                        && c.location.get("id").equals(checkin.location.get("id"))) {
                    found.add(other);
                }
            }
        }
        return found;
    }

    /** Names the friend who referred the member for a check-in; the friend gets the referral points. */
    private Reply nameReferrer(Member member, Call call, String checkinId) {
        Checkin checkin = member.checkin(checkinId);
        if (checkin == null) {
            return messages(404, "No such check-in.");
        }
        if (checkin.referredBy != null) {
            return messages(422, "A friend was already named for this check-in.");
        }
        Member friend = null;
        for (Member other : referrers(member, checkin)) {
            if (String.valueOf(other.id).equals(call.param("friend_to_refer"))) {
                friend = other;
            }
        }
        if (friend == null) {
            return messages(422, "That member cannot be named for this check-in.");
        }
        checkin.referredBy = friend;
        Checkin referral = new Checkin(nextId++, "referral", null, 0, seed.get("referral_points").getAsInt(),
                checkin.location, format(now()), member);
        friend.checkins.add(referral);
        record(friend, "Referral", "Friend visited", "For referring " + member.fullName() + ".", referral.points, null);
        return json(200, checkinJson(member, checkin));
    }

    // ---- Feedback and surveys ----------------------------------------------------------------

    private Reply createFeedback(Member member, Call call) {
        Checkin checkin = member.checkin(call.param("checkin_id"));
        if (checkin == null) {
            return messages(404, "No such check-in.");
        }
        if (checkin.feedback != null) {
            return messages(422, "Feedback was already given for this check-in.");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", String.valueOf(nextId++));
        feedback.addProperty("checkin_id", String.valueOf(checkin.id));
        feedback.addProperty("business_id", "1");
        feedback.addProperty("message", call.param("message"));
        feedback.addProperty("rating", call.param("rating"));
        feedback.addProperty("photo_url", call.param("photo_url"));
        feedback.addProperty("video_url", call.param("video_url"));
        checkin.feedback = feedback;
        return json(200, feedback);
    }

    /** Adds the photo or video uploaded after the feedback was given. */
    private Reply updateFeedback(Member member, Call call, String checkinId) {
        Checkin checkin = member.checkin(checkinId);
        String feedbackId = call.param("feedback_id");
        if (checkin == null || checkin.feedback == null
                || (feedbackId != null && !feedbackId.equals(checkin.feedback.get("id").getAsString()))) {
            return messages(404, "No feedback was given for this check-in.");
        }
        for (String field : new String[]{"photo_url", "video_url"}) {
            if (call.param(field) != null) {
                checkin.feedback.addProperty(field, call.param(field));
            }
        }
        return json(200, checkin.feedback);
    }

    /** Every receipt check-in (not a referral) has a short survey, answered on the page its survey_url opens. */
    private Reply surveyDetails(Member member, Call call) {
        Checkin checkin = member.checkin(call.param("user_survey_id"));
        if (checkin == null || checkin.barcode == null) {
            return messages(404, "No such survey.");
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", checkin.surveyAnswered ? "completed" : "pending");
        json.addProperty("survey_url", url() + API_VERSION + "surveys/" + checkin.id);
        return json(200, json);
    }

    /** The survey page a WebView opens (GET) and its answer (POST); the id is the check-in's. */
    private Reply surveyPage(Call call, String id) {
        Checkin checkin = null;
        for (Member m : members) {
            if (m.checkin(id) != null && m.checkin(id).barcode != null) {
                checkin = m.checkin(id);
            }
        }
        if (checkin == null) {
            return new Reply(404, "<html><body><p>No such survey.</p></body></html>", "text/html");
        }
        if (call.method.equals("POST") && call.param("rating") != null) {
            checkin.surveyAnswered = true;
            return new Reply(200, "<html><body><p>Thank you for your answer.</p></body></html>", "text/html");
        }
        return new Reply(200, "<html><body><form method=\"post\"><p>How was your visit to "
                + checkin.location.get("name").getAsString() + "?</p>"
                + "<select name=\"rating\"><option>5</option><option>4</option><option>3</option>"
                + "<option>2</option><option>1</option></select>"
                + "<button type=\"submit\">Send</button></form></body></html>", "text/html");
    }

    // ---- News and offers ---------------------------------------------------------------------

    private JsonArray news(Member member) {
        JsonArray news = new JsonArray();
        for (JsonElement each : seed.getAsJsonArray("news")) {
            JsonObject item = each.getAsJsonObject();
            String id = item.get("id").getAsString();
            if (member.deleted.contains(id)) {
                continue;
            }
            String sent = format(seededAt.minusDays(item.get("sent_days_ago").getAsInt()));
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("kind", item.get("kind").getAsString());
            json.addProperty("message", item.get("message").getAsString());
            json.addProperty("business_id", "1");
            json.addProperty("business_name", card.get("name").getAsString());
            json.addProperty("user_id", String.valueOf(member.id));
            json.addProperty("created_at", sent);
            json.addProperty("sent_at", sent);
            json.addProperty("sent_at_tz", sent);
            json.addProperty("read_at", member.readAt.get(id));
            news.add(json);
        }
        return news;
    }

    /**
     * The offers the member holds: not deleted, not used by a redemption still standing, unlocked
     * if they come with a coupon code, and a birthday offer only in the member's birthday month.
     */
    private JsonArray rewards(Member member) {
        JsonArray rewards = new JsonArray();
        for (JsonElement each : seed.getAsJsonArray("rewards")) {
            JsonObject reward = each.getAsJsonObject();
            String id = reward.get("id").getAsString();
            if (member.deleted.contains(id) || rewardInUse(member, id)
                    || (reward.has("via_coupon") && !member.unlockedRewards.contains(id))
                    || (reward.has("birthday_month") && birthdayMonth(member) != now().getMonthValue())) {
                continue;
            }
            JsonObject item = item(reward.get("redeemable_id").getAsString());
            String start = format(seededAt.minusDays(reward.get("starts_days_ago").getAsInt()));
            String end = format(seededAt.plusDays(reward.get("expires_in_days").getAsInt()));
            JsonObject json = new JsonObject();
            json.addProperty("reward_id", id);
            json.addProperty("redeemable_id", item.get("id").getAsString());
            json.addProperty("business_id", 1);
            json.addProperty("name", item.get("name").getAsString());
            json.addProperty("description", item.get("description").getAsString());
            json.addProperty("campaign_type", reward.get("campaign_type").getAsString());
            json.addProperty("created_at", start);
            json.addProperty("start_date", start);
            json.addProperty("expiring_at", end);
            json.addProperty("end_date", end);
            json.addProperty("read_at", member.readAt.get(id));
            rewards.add(json);
        }
        return rewards;
    }

    private Reply notificationsAndRewards(Member member) {
        JsonArray rewards = rewards(member);
        JsonArray redeemables = new JsonArray();
        for (JsonElement reward : rewards) {
            redeemables.add(item(reward.getAsJsonObject().get("redeemable_id").getAsString()));
        }
        JsonObject json = new JsonObject();
        json.add("notifications", news(member));
        json.add("rewards", rewards);
        json.add("redeemables", redeemables);
        json.add("badges", badges(member));
        return json(200, json);
    }

    /** A badge for each of the card's challenges the member's receipt check-ins have met. */
    private JsonArray badges(Member member) {
        int receipts = 0;
        for (Checkin c : member.checkins) {
            if (c.barcode != null) {
                receipts++;
            }
        }
        JsonArray badges = new JsonArray();
        for (JsonElement each : card.getAsJsonArray("challenges")) {
            JsonObject challenge = each.getAsJsonObject();
            if (receipts >= challenge.get("checkins_needed").getAsInt()) {
                JsonObject badge = new JsonObject();
                badge.addProperty("id", challenge.get("id").getAsInt());
                badge.addProperty("challenge_campaign_id", challenge.get("id").getAsInt());
                badge.addProperty("public_url", challenge.get("icon_completed").getAsString());
                badge.addProperty("published", true);
                badges.add(badge);
            }
        }
        return badges;
    }

    /** Marks the news ids in user_notifications and the offer ids in rewards as read. */
    private Reply markRead(Member member, Call call) {
        JsonObject marked = new JsonObject();
        for (String kind : new String[]{"user_notifications", "rewards"}) {
            JsonArray ids = new JsonArray();
            JsonArray known = kind.equals("rewards") ? rewards(member) : news(member);
            String list = call.param(kind);
            for (String id : list == null ? new String[0] : list.split(",")) {
                for (JsonElement item : known) {
                    String itemId = item.getAsJsonObject().get(kind.equals("rewards") ? "reward_id" : "id").getAsString();
                    if (itemId.equals(id.trim()) && !member.readAt.containsKey(itemId)) {
                        member.readAt.put(itemId, format(now()));
                        ids.add(itemId);
                    }
                }
            }
            marked.add(kind, ids);
        }
        marked.addProperty("event_type", call.param("event_type"));
        return json(200, marked);
    }

    private Reply deleteNewsOrOffer(Member member, String id) {
        for (JsonArray list : new JsonArray[]{news(member), rewards(member)}) {
            for (JsonElement item : list) {
                JsonObject json = item.getAsJsonObject();
                if (id.equals(json.has("reward_id") ? json.get("reward_id").getAsString() : json.get("id").getAsString())) {
                    member.deleted.add(id);
                    return messages(200, "The item was deleted.");
                }
            }
        }
        return messages(404, "No such news item or offer.");
    }

    /** A coupon code unlocks its offer, once per member. */
    private Reply applyCoupon(Member member, Call call) {
        String code = call.param("code");
        for (JsonElement each : seed.getAsJsonArray("coupons")) {
            JsonObject coupon = each.getAsJsonObject();
            if (coupon.get("code").getAsString().equalsIgnoreCase(code)) {
                if (!member.usedCoupons.add(coupon.get("code").getAsString())) {
                    return messages(422, "This coupon code has already been used.");
                }
                String rewardId = coupon.get("reward_id").getAsString();
                member.unlockedRewards.add(rewardId);
                return messages(200, "Coupon accepted: " + item(rewardRedeemable(rewardId)).get("name").getAsString()
                        + " was added to your offers.");
            }
        }
        return messages(422, "The coupon code is not valid.");
    }

    // ---- Redemptions -------------------------------------------------------------------------

    /**
     * Redeems an offer (reward_id: no points), a catalog item (redeemable_id: its points) or a
     * number of points (redeemed_points). The code stays valid for the card's redemption_expiry
     * minutes.
     */
    private Reply redeem(Member member, Call call) {
        String rewardId = call.param("reward_id");
        String redeemableId = call.param("redeemable_id");
        JsonObject item = null;
        int cost;
        if (rewardId != null) {
            for (JsonElement reward : rewards(member)) {
                if (reward.getAsJsonObject().get("reward_id").getAsString().equals(rewardId)) {
                    item = item(reward.getAsJsonObject().get("redeemable_id").getAsString());
                }
            }
            if (item == null) {
                return messages(422, "This offer is not available.");
            }
            cost = 0;
        } else if (redeemableId != null) {
            for (JsonElement each : card.getAsJsonArray("redeemables")) {
                if (each.getAsJsonObject().get("id").getAsString().equals(redeemableId)) {
                    item = each.getAsJsonObject();
                }
            }
            if (item == null) {
                return messages(422, "This reward is not available.");
            }
            cost = item.get("points").getAsInt();
        } else {
            cost = (int) number(call.param("redeemed_points"));
            if (cost <= 0) {
                return messages(422, "Please choose a reward or the points to redeem.");
            }
            item = new JsonObject();
            item.addProperty("id", "0");
            item.addProperty("name", cost + " points");
            item.addProperty("description", "Points redeemed at the counter.");
        }
        if (cost > member.balance()) {
            return messages(422, "You need " + cost + " points for this reward, and your balance is "
                    + member.balance() + " points.");
        }
        OffsetDateTime now = now();
        Redemption redemption = new Redemption(nextId++, randomText(CODE_CHARACTERS, 8), cost, item, rewardId, now,
                now.plusMinutes(Long.parseLong(card.get("redemption_expiry").getAsString())));
        member.redemptions.add(redemption);
        record(member, "Reward Redemption", item.get("name").getAsString(), "Redemption code " + redemption.code + ".",
                -cost, redemption);
        return json(200, redemption.toJson());
    }

    /** Cancelling a code that is still valid gives the points (or the offer) back. */
    private Reply cancelRedemption(Member member, String id) {
        Redemption redemption = member.redemption(id);
        if (redemption == null) {
            return messages(404, "No such redemption.");
        }
        if (redemption.cancelled) {
            return messages(422, "This redemption was already cancelled.");
        }
        if (redemption.expired()) {
            return messages(422, "This redemption has expired and can no longer be cancelled.");
        }
        redemption.cancelled = true;
        record(member, "Redemption Cancelled", redemption.item.get("name").getAsString(),
                "The points were returned.", redemption.points, null);
        return json(200, redemption.toJson());
    }

    private boolean rewardInUse(Member member, String rewardId) {
        for (Redemption r : member.redemptions) {
            if (rewardId.equals(r.rewardId) && !r.cancelled) {
                return true;
            }
        }
        return false;
    }

    private String rewardRedeemable(String rewardId) {
        for (JsonElement each : seed.getAsJsonArray("rewards")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(rewardId)) {
                return each.getAsJsonObject().get("redeemable_id").getAsString();
            }
        }
        return null;
    }

    /** A redeemable of the card's catalog or one of the seed's offer items. */
    private JsonObject item(String id) {
        for (String list : new String[]{"redeemables", "reward_items"}) {
            JsonArray items = list.equals("redeemables") ? card.getAsJsonArray(list) : seed.getAsJsonArray(list);
            for (JsonElement each : items) {
                if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return each.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- Beacons -----------------------------------------------------------------------------

    /** Entering the region of one of the program's beacons opens a visit. */
    private Reply beaconEntry(Member member, Call call) {
        if (!card.get("beacon_uuid").getAsString().equalsIgnoreCase(call.param("beacon_uuid"))) {
            return messages(422, "Unknown beacon.");
        }
        String enteredAt = format(now());
        member.beaconVisits.put(beaconKey(call), enteredAt);
        return json(200, beaconJson(call, enteredAt));
    }

    /** Leaving the region closes the visit the entry opened. */
    private Reply beaconExit(Member member, Call call) {
        String enteredAt = member.beaconVisits.remove(beaconKey(call));
        if (enteredAt == null) {
            return messages(404, "No visit is open for this beacon.");
        }
        JsonObject json = beaconJson(call, enteredAt);
        json.addProperty("exited_at", format(now()));
        return json(200, json);
    }

    private static String beaconKey(Call call) {
        return String.valueOf(call.param("beacon_uuid")).toLowerCase() + "/" + call.param("beacon_major") + "/"
                + call.param("beacon_minor");
    }

    private static JsonObject beaconJson(Call call, String enteredAt) {
        JsonObject json = new JsonObject();
        for (String field : new String[]{"beacon_uuid", "beacon_major", "beacon_minor", "location_id"}) {
            json.addProperty(field, call.param(field));
        }
        json.addProperty("entered_at", enteredAt);
        return json;
    }

    // ---- Helpers -----------------------------------------------------------------------------

    /** The token in an Authorization header: "Basic base64(token:X)", "Bearer token" or the bare token. */
    static String tokenOf(String header) {
        if (header == null || header.trim().isEmpty()) {
            return null;
        }
        header = header.trim();
        if (header.startsWith("Bearer ")) {
            return header.substring(7).trim();
        }
        if (header.startsWith("Basic ")) {
            try {
                String pair = new String(Base64.getUrlDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                return pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return header;
    }

    private int birthdayMonth(Member member) {
        String birthday = member.profile.get("birthday");
        return birthday == null ? 0 : LocalDate.parse(birthday).getMonthValue();
    }

    /**
     * A birthday as the server keeps it, yyyy-MM-dd, read from yyyy-MM-dd or from the slash form
     * the request sends (edit profile day/month/year, Facebook month/day/year); none when empty.
     * An unreadable one throws, and the request is refused.
     */
    private static String birthday(String value, String slashForm) {
        if (value == null) {
            return null;
        }
        return (value.contains("/") ? LocalDate.parse(value, DateTimeFormatter.ofPattern(slashForm))
                : LocalDate.parse(value)).toString();
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomText(String characters, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(characters.charAt(random.nextInt(characters.length())));
        }
        return text.toString();
    }

    private static OffsetDateTime now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    }

    /** Dates as the app's DateUtility reads them, e.g. "2016-05-31T23:59:59+00:00". */
    static String format(OffsetDateTime date) {
        return DATE.format(date);
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, gson.toJson(body), "application/json");
    }

    /** A JSON array of messages, the error body most of the app's screens read. */
    private Reply messages(int status, String message) {
        JsonArray body = new JsonArray();
        body.add(message);
        return json(status, body);
    }

    /** Field errors, {"errors":{"email":["has already been taken"]}}, as sign-up and profile read them. */
    private Reply errors(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject fields = new JsonObject();
        fields.add(field, messages);
        JsonObject body = new JsonObject();
        body.add("errors", fields);
        return json(422, body);
    }

    /** One request: method, path after API_Version, query and form parameters, Authorization. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        /** The body when it was sent as JSON (Content-Type application/json), else null. */
        final JsonObject json;
        final String authorization;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            path = path.startsWith("/" + API_VERSION) ? path.substring(API_VERSION.length() + 1) : path;
            this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            addForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
                json = JsonParser.parseString(body).getAsJsonObject();
            } else {
                json = null;
                addForm(body);
            }
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        private void addForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                params.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }

        /** The trimmed parameter, or null when it is missing or blank. */
        String param(String name) {
            String value = params.get(name);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }
    }

    /** A status, a body and its content type. */
    static final class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }
}
