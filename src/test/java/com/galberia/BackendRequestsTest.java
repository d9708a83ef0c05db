package com.galberia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.MyVolley;
import com.galberia.models.AccountHistory;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.RedeemInfo;
import com.galberia.models.SurveyDetails;
import com.galberia.models.TransactionDetail;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserReward;
import com.galberia.models.Version_Notes;
import com.galberia.requests.BalanceRequest;
import com.galberia.requests.BeaconRequest;
import com.galberia.requests.CancelRedemptionRequest;
import com.galberia.requests.CheckinRequest;
import com.galberia.requests.CheckinTransactionRequest;
import com.galberia.requests.CouponCodeRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.requests.GalberiaRedemptionRequest;
import com.galberia.requests.GetUserRequest;
import com.galberia.requests.NewsRequest;
import com.galberia.requests.NotificationStatusRequest;
import com.galberia.requests.OfferRequest;
import com.galberia.requests.RedemptionListRequest;
import com.galberia.requests.SurveyDetailRequest;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.services.GalberiaLoginService;
import com.galberia.vinovolo.AppTest;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * The app's own requests against the replacement of its loyalty server, one test per group of
 * endpoints, with the refusals the app handles: a taken email, a wrong password, a missing token,
 * a used receipt, too few points.
 */
public class BackendRequestsTest extends AppTest {

    @Test
    public void signUpAndSignIn() throws Exception {
        String email = newEmail();
        User user = signUp(email, null);
        assertEquals(email, user.getEmailId());
        assertTrue(user.getAuthToken().startsWith("Basic "));
        assertEquals(email, app().getCurrentUser().getEmailId());

        Answer<User> taken = new Answer<>();
        GalberiaLoginService.performCustomerSignUp(context(), "Bo", "Fox", email, "secret2", null, taken, taken);
        assertEquals(422, taken.await().status());
        // The sign-up view shows str_email_already_use for a message that names the email.
        assertTrue(taken.message().toLowerCase().contains("email"));

        Answer<User> wrong = new Answer<>();
        GalberiaLoginService.performCustomerLogin(context(), email, "not-it", null, wrong, wrong);
        assertEquals(422, wrong.await().status());
        assertEquals("Incorrect email or password.", wrong.message());

        Answer<User> signIn = new Answer<>();
        GalberiaLoginService.performCustomerLogin(context(), email, "secret1", null, signIn, signIn);
        User signedIn = signIn.await().response();
        assertEquals(user.getUserId(), signedIn.getUserId());
        assertNotEquals(user.getAuthToken(), signedIn.getAuthToken());
    }

    @Test
    public void forgotPasswordAndFacebook() throws Exception {
        String email = newEmail();
        signUp(email, null);
        Answer<String> sent = new Answer<>();
        GalberiaLoginService.sendPassword(email, sent, sent);
        assertTrue(new JSONArray(sent.await().response()).getString(0).contains(email));
        Answer<String> unknown = new Answer<>();
        GalberiaLoginService.sendPassword("nobody@example.com", unknown, unknown);
        assertEquals(422, unknown.await().status());

        Answer<User> first = new Answer<>();
        GalberiaLoginService.performFacebookSignUp(context(), "Cy", "Lo", null, null, "fb-access", "fb-" + email, null, null, first, first);
        User created = first.await().response();
        assertTrue(created.isNewFacebookSignUp());
        assertTrue(app().getCurrentUser().isFbUser());
        Answer<User> again = new Answer<>();
        GalberiaLoginService.performFacebookSignUp(context(), "Cy", "Lo", null, null, "fb-access", "fb-" + email, null, null, again, again);
        assertFalse(again.await().response().isNewFacebookSignUp());
        assertEquals(created.getUserId(), again.response().getUserId());
    }

    @Test
    public void profileInviteCodeAndLogout() throws Exception {
        String friendEmail = newEmail();
        String friendCode = signUp(friendEmail, null).getReferralCode();
        signUp(newEmail(), null);
        loadCard();

        Answer<User> fetched = new Answer<>();
        send(new GetUserRequest<User>(context(), User.class, fetched, fetched, epoch()), fetched);
        assertEquals(app().getCurrentUser().getEmailId(), fetched.response().getEmailId());

        User updated = updateUser("first_name", "Dee", "avatar_remote_url", "https://example.com/a.png",
                "gcm_token", "push-token", "marketing_pn_subscription", "false").response();
        assertEquals("Dee", updated.getFirstName());
        assertEquals("https://example.com/a.png", app().getCurrentUser().getProfileImageUrl());

        Answer<User> badCode = updateUser("invite_code", "NOPE99");
        assertEquals(422, badCode.status());
        assertEquals("The invite code is not valid.", badCode.message());
        updateUser("invite_code", friendCode).response();

        // The friend who invited gets a referral check-in naming the new member.
        Answer<User> friend = new Answer<>();
        GalberiaLoginService.performCustomerLogin(context(), friendEmail, "secret1", null, friend, friend);
        friend.await().response();
        Answer<ArrayList<CheckinDetails>> checkins = new Answer<>();
        send(new CheckinRequest<ArrayList<CheckinDetails>>(checkins, checkins, epoch()), checkins);
        assertEquals(CheckinDetails.CheckinStatus.REFERRAL, checkins.response().get(0).getChekinStatus());
        assertEquals("Dee Lee", checkins.response().get(0).getReferralName());
        Answer<String> referred = new Answer<>();
        CheckinDetails.getRefferalFriends(context(), checkins.response().get(0).getCheckinId(), referred, referred);
        assertTrue(referred.await().response().contains("Dee"));

        // After logout the token is refused.
        Answer<String> logout = new Answer<>();
        User.notifyForLogoutWithCallBack(context(), app().getAuthToken(), logout, logout);
        logout.await().response();
        Answer<User> stale = new Answer<>();
        assertEquals(401, send(new GetUserRequest<User>(context(), User.class, stale, stale, epoch()), stale).status());
    }

    @Test
    public void versionAndCardNeedNoMemberButBalanceDoes() throws Exception {
        assertNull(app().getCurrentUser());
        Answer<Version_Notes> version = new Answer<>();
        Version_Notes.getServerVersion(context(), version, version);
        assertFalse(version.await().response().isForceUpgrade());
        assertNotNull(version.response().getVersionNote());

        Card card = loadCard();
        assertEquals(card.getBusinessName(), app().getCurrentCard().getBusinessName());
        assertEquals(3, card.getArrListMembershipLevel().size());
        assertEquals(2, card.getBusinessLocation().size());
        assertEquals(2, card.getRedeemables().size());
        assertTrue(card.isEnablePromotionalCoupons());

        Answer<BalanceDetails> balance = new Answer<>();
        send(new BalanceRequest<BalanceDetails>(context(), BalanceDetails.class, balance, balance, Request.Priority.HIGH, epoch()), balance);
        assertEquals(401, balance.status());
    }

    @Test
    public void checkinRaisesBalance() throws Exception {
        signUp(newEmail(), null);
        loadCard();
        CheckinDetails first = checkin("0101000101234", null).response();
        assertEquals(12, first.getPointsEarned());
        assertEquals("Main Street", first.getLocationName());
        assertEquals(12, (int) balance().getPointsBalance());

        assertEquals(406, checkin("0101000101234", null).status());
        assertEquals("This receipt has already been used for a check-in.", checkin("101000101234", null).message());
        assertEquals(412, checkin("0102000200000", null).status());
        CheckinDetails typed = checkin("0102000200000", "95.50").response();
        assertEquals(95, typed.getPointsEarned());
        assertEquals("Harbour Road", typed.getLocationName());

        BalanceDetails balance = balance();
        assertEquals(107, (int) balance.getPointsBalance());
        assertEquals("Silver", balance.getMembershipLevelDetailObject(app().getCurrentCard().getArrListMembershipLevel()).getLevel());

        Answer<ArrayList<CheckinDetails>> list = new Answer<>();
        send(new CheckinRequest<ArrayList<CheckinDetails>>(list, list, epoch()), list);
        assertEquals(2, list.response().size());
        Answer<TransactionDetail> transaction = new Answer<>();
        send(new CheckinTransactionRequest<TransactionDetail>(context(), typed.getCheckinId(), transaction, transaction, epoch()), transaction);
        assertEquals(95, transaction.response().getCheckins().get(0).getPointsEarned());
        ArrayList<AccountHistory> history = history();
        assertEquals(2, history.size());
        assertEquals("+95", history.get(0).getProcessedValue());
    }

    @Test
    public void redemptionLowersBalanceAndCancelRestoresIt() throws Exception {
        signUp(newEmail(), null);
        loadCard();
        checkin("0101000312000", null).response();
        assertEquals(120, (int) balance().getPointsBalance());

        RedeemInfo redeemed = redeem("32", "120.0", null).response();
        assertEquals(8, redeemed.getTrackingCode().length());
        assertEquals(0, (int) balance().getPointsBalance());
        Answer<RedeemInfo> tooFew = redeem("31", "50.0", null);
        assertEquals(422, tooFew.status());
        assertTrue(tooFew.message().startsWith("You need 50 points"));

        Answer<ArrayList<RedeemInfo>> list = new Answer<>();
        send(new RedemptionListRequest<ArrayList<RedeemInfo>>(context(), true, app().getAuthToken(),
                new TypeToken<ArrayList<RedeemInfo>>() {}.getType(), list, list, Request.Priority.HIGH, epoch()), list);
        assertEquals(redeemed.getTrackingCode(), list.response().get(0).getTrackingCode());

        Answer<String> cancel = new Answer<>();
        send(new CancelRedemptionRequest(context(), redeemed.getId(), cancel, cancel, epoch()), cancel).response();
        assertEquals(120, (int) balance().getPointsBalance());
        Answer<String> again = new Answer<>();
        assertEquals(422, send(new CancelRedemptionRequest(context(), redeemed.getId(), again, again, epoch()), again).status());
        assertEquals("Redemption Cancelled", history().get(0).getEventName());
    }

    @Test
    public void newsAndOffers() throws Exception {
        signUp(newEmail(), String.format("1990-%tm-05", new Date()));
        loadCard();
        Answer<UserNotificationAndRewards> all = new Answer<>();
        UserNotificationAndRewards.getNewsOffersAndRewards(context(), app().getAuthToken(), all, all);
        assertEquals(2, all.await().response().getUserNotificationList().size());
        // Born this month: the birthday offer is among the offers.
        assertEquals(2, all.response().getRewardList().size());
        assertTrue(all.response().getRewardList().get(1).getName().contains("Birthday Reward"));

        Answer<String> read = new Answer<>();
        send(new NotificationStatusRequest(context(), null, "101", "read_via_app", read, read, epoch()), read).response();
        Answer<String> deleted = new Answer<>();
        UserNotificationAndRewards.deleteNews(context(), "102", deleted, deleted);
        deleted.await().response();
        ArrayList<UserNotification> news = news();
        assertEquals(1, news.size());
        assertNotNull(news.get(0).getReadAt());

        Answer<String> coupon = new Answer<>();
        send(new CouponCodeRequest<String>("welcome", coupon, coupon, epoch()), coupon);
        assertTrue(new JSONArray(coupon.response()).getString(0).contains("Welcome drink"));
        Answer<String> usedCoupon = new Answer<>();
        assertEquals(422, send(new CouponCodeRequest<String>("WELCOME", usedCoupon, usedCoupon, epoch()), usedCoupon).status());
        ArrayList<UserReward> offers = offers();
        assertEquals(3, offers.size());

        RedeemInfo used = redeem(String.valueOf(offers.get(2).getRedeemableId()), null, String.valueOf(offers.get(2).getId())).response();
        assertEquals("Welcome drink", used.getRedeemedRewardName());
        assertEquals(2, offers().size());
    }

    @Test
    public void feedbackSurveyAndBeacons() throws Exception {
        signUp(newEmail(), null);
        String uuid = loadCard().getBeaconUuid();
        CheckinDetails checkin = checkin("0101000400800", null).response();
        Answer<Feedback> feedback = new Answer<>();
        CheckinDetails.updateCheckins(context(), checkin.getCheckinId(), "Great visit", "true", "", feedback, feedback, "", "");
        assertEquals("Great visit", feedback.await().response().getMessage());
        app().setCreateFeedbackId(feedback.response().getCreateFeedbackId());
        Answer<Feedback> photo = new Answer<>();
        CheckinDetails.updateFeedbackRequestAmazon(context(), checkin.getCheckinId(), "https://example.com/p.jpg", "", photo, photo);
        assertEquals("https://example.com/p.jpg", photo.await().response().getPhotoUrl());

        Answer<SurveyDetails> survey = new Answer<>();
        send(new SurveyDetailRequest<SurveyDetails>(context(), app().getAuthToken(), null, checkin.getCheckinId(),
                survey, survey, Request.Priority.HIGH, epoch()), survey);
        assertEquals("pending", survey.response().getStatus());
        assertTrue(checkin.getSurveyUrl().startsWith(backend.url()));

        assertNotNull(beacon(uuid, true).response());
        assertNotNull(beacon(uuid, false).response());
        assertEquals(404, beacon(uuid, false).status());
    }

    // ---- Helpers: the app's calls, as its screens make them ------------------------------------


    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String epoch() {
        return String.valueOf(System.currentTimeMillis());
    }


    private static User signUp(String email, String birthday) throws InterruptedException {
        Answer<User> answer = new Answer<>();
        GalberiaLoginService.performCustomerSignUp(context(), "Ann", "Lee", email, "secret1", birthday, null, null,
                null, null, null, null, null, answer, answer);
        return answer.await().response();
    }

    private static Card loadCard() throws InterruptedException {
        Answer<ArrayList<Card>> cards = new Answer<>();
        Card.getCardBasedOnKey(context(), cards, cards);
        return cards.await().response().get(0);
    }

    private static BalanceDetails balance() throws InterruptedException {
        Answer<BalanceDetails> answer = new Answer<>();
        BalanceDetails.getBalance(context(), answer, answer);
        return answer.await().response();
    }

    private static ArrayList<AccountHistory> history() throws InterruptedException {
        Answer<ArrayList<AccountHistory>> answer = new Answer<>();
        AccountHistory.getAccountHistory(context(), null, answer, answer);
        return answer.await().response();
    }

    private static ArrayList<UserNotification> news() throws InterruptedException {
        Answer<ArrayList<UserNotification>> answer = new Answer<>();
        return send(new NewsRequest<ArrayList<UserNotification>>(context(), answer, answer, epoch()), answer).response();
    }

    private static ArrayList<UserReward> offers() throws InterruptedException {
        Answer<ArrayList<UserReward>> answer = new Answer<>();
        return send(new OfferRequest<ArrayList<UserReward>>(context(), answer, answer, epoch()), answer).response();
    }

    /** PUT of the member's fields, as the profile, invite-code and push-token screens send it. */
    private static Answer<User> updateUser(String... namesAndValues) throws InterruptedException {
        Answer<User> answer = new Answer<>();
        return send(new UpdateUserRequest<User>(context(), form(namesAndValues), answer, answer, epoch(), null), answer);
    }

    /** The form CardGalberiaUtility.requestReceiptCheckin sends for a scanned or typed receipt. */
    private static Answer<CheckinDetails> checkin(String barcode, String amount) throws InterruptedException {
        app().setBarCode(barcode);
        Map<String, String> params = form("business_id", "0", "card_id", "0", "qr_decoded", "",
                "bar_code", app().getBarCode(), "receipt_amount", amount, "manual", String.valueOf(amount != null));
        Answer<CheckinDetails> answer = new Answer<>();
        return send(new GalberiaCheckinRequest<CheckinDetails>(context(), params, answer, answer, epoch()), answer);
    }

    /** The form CardGalberiaUtility.requestRedemption sends. */
    private static Answer<RedeemInfo> redeem(String redeemableId, String points, String rewardId) throws InterruptedException {
        Map<String, String> params = form("redeemed_points", points, "redeemable_id", redeemableId, "reward_id", rewardId);
        Answer<RedeemInfo> answer = new Answer<>();
        return send(new GalberiaRedemptionRequest<RedeemInfo>(context(), params, answer, answer, epoch()), answer);
    }

    /** A form as the request classes take it; a null value is left out, as putParamInMap does. */
    private static Map<String, String> form(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            UpdateUserRequest.putParamInMap(namesAndValues[i], namesAndValues[i + 1], params);
        }
        return params;
    }

    private static Answer<String> beacon(String uuid, boolean entry) throws InterruptedException {
        Answer<String> answer = new Answer<>();
        return send(new BeaconRequest(context(), null, uuid, "1", "2", entry, answer, answer, epoch()), answer);
    }

    private static <T> Answer<T> send(Request<?> request, Answer<T> answer) throws InterruptedException {
        MyVolley.getRequestQueue().add(request);
        return answer.await();
    }

    /** Collects what one request brought back, once Volley delivered it on the paused main looper. */
    private static class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
        private T response;
        private VolleyError error;
        private boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer from the server", done);
            return this;
        }

        T response() {
            assertNull(error == null || error.networkResponse == null ? String.valueOf(error)
                    : "status " + status() + ": " + new String(error.networkResponse.data), error);
            return response;
        }

        int status() {
            assertNotNull("expected a refusal", error);
            return error.networkResponse.statusCode;
        }

        /** The message the app shows, as CustomVolleyError gives it. */
        String message() {
            return new CustomVolleyError(error).getErrorMessage();
        }
    }
}
