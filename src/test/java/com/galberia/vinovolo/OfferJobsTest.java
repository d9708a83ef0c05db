/*
 * Runs the news-and-offers, offer detail, redemption, coupon and history screens against the
 * backend replacement. Each test starts by signing up a fresh member and fetching the card, and
 * some also check receipts in. The static helpers sign up, check in and read the server's feed
 * through the app's own requests. Each helper holds its result in a one-element array and waits
 * until the array is filled. Dialog helpers find the newest alert that is still showing, skipping
 * progress dialogs. A test opens screens by their intent actions, acts on them, and then compares
 * the screen with what the server now holds.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galberia.application.MyVolley;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserReward;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.services.GalberiaLoginService;
import com.galberia.utilities.DateUtility;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12, J13, J15, J18, J19: news and offers, offer detail, redeem and cancel, coupon code, histories. */
public class OfferJobsTest extends AppTest {

    /**
     * A receipt counter of its own, never reset in this class, so each check-in in this class
     * carries a receipt number not used before.
     */
    private static int receipts;

    /** Signs a member up (birthday null or in the given month) and fetches the card, as the start page does. */
    private static void member(Integer birthMonth) {
        // One-element arrays let the lambdas store a result while the variable stays effectively
        // final. A birth month of 4 becomes "1990-04-15", and a null month sends no birthday.
        final User[] created = new User[1];
        GalberiaLoginService.performCustomerSignUp(app(), "Ann", "Lee", newEmail(), "secret1",
                birthMonth == null ? null : String.format("1990-%02d-15", birthMonth), null, null, null, null, null, null,
                null, user -> created[0] = user, null);
        waitUntil("sign-up", () -> created[0] != null);
        // The current card is cleared first, so the wait below can't be satisfied by the card of a
        // member signed up earlier.
        app().setCurrentCard(null);
        Card.getCardBasedOnKey(app(), cards -> { }, null);
        waitUntil("the card", () -> app().getCurrentCard() != null);
    }

    /** Checks a receipt in through the app's check-in request: store 0101, the amount in cents. */
    private static void checkIn(int cents) {
        final CheckinDetails[] done = new CheckinDetails[1];
        // The amount fills five digits. For example, 6000 cents as receipt 1 gives "0101" + "0001"
        // + "06000". The error listener is null, so a refusal is seen only as a wait that is never
        // satisfied.
        MyVolley.getRequestQueue().add(new GalberiaCheckinRequest<CheckinDetails>(app(), Collections.singletonMap("bar_code",
                String.format("0101%04d%05d", ++receipts, cents)), details -> done[0] = details, null,
                String.valueOf(System.currentTimeMillis())));
        waitUntil("the check-in", () -> done[0] != null);
    }

    /** What the server now holds for the member, fetched through the app's own request. */
    private static UserNotificationAndRewards serverFeed() {
        final UserNotificationAndRewards[] feed = new UserNotificationAndRewards[1];
        // The feed is fetched with the signed-in member's auth token, so it reflects that member's
        // news, offers and rewards.
        UserNotificationAndRewards.getNewsOffersAndRewards(app(), app().getAuthToken(), result -> feed[0] = result, null);
        waitUntil("the feed", () -> feed[0] != null);
        return feed[0];
    }

    /**
     * Returns the first reward whose name matches exactly, or null when the feed has none, which
     * lets tests assert that an offer has left the feed.
     */
    private static UserReward offer(UserNotificationAndRewards feed, String name) {
        for (UserReward reward : feed.getRewardList()) {
            if (reward.getName().equals(name)) {
                return reward;
            }
        }
        return null;
    }

    /** The alert dialog now showing (progress dialogs aside), or null. */
    private static AlertDialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog to the oldest, skipping progress dialogs and dialogs
        // already dismissed, so an older alert that is still open can still be found.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits for an alert dialog to show and returns it. */
    private static AlertDialog dialog() {
        waitUntil("a dialog", () -> showing() != null);
        return showing();
    }

    /** Waits for an alert dialog with the message. */
    private static void dialogSays(String text) {
        // The wait ends only on an alert with exactly this message, so other alerts that show
        // first don't end it early.
        waitUntil(text, () -> showing() != null && message(showing()).equals(text));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts the dialog's dismissal and its follow-up work, so the main looper
        // is idled to run them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds an implicit intent from the action string stored under the given resource.
     */
    private static Intent action(int name) {
        return new Intent(app().getString(name));
    }

    private static NewsOffers openNewsOffers(int rows) {
        NewsOffers news = open(action(R.string.INTENT_NEWS_OFFERS));
        ListView list = news.findViewById(R.id.NewsV2_lv_PullToRefresh);
        // Waits for the exact row count, because the list fills only after the feed request
        // answers. Idling afterwards lets the rows be laid out.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(Looper.getMainLooper()).idle();
        return news;
    }

    private static String rowText(ListView list, int position) {
        // Builds a new row from the adapter instead of reading a child view. Offer rows show their
        // title view and news rows show the news text, so whichever of the two is visible supplies
        // the text.
        View row = list.getAdapter().getView(position, null, list);
        TextView news = row.findViewById(R.id.item_notification_news);
        TextView title = row.findViewById(R.id.item_notification_offer_title);
        return (title.getVisibility() == View.VISIBLE ? title : news).getText().toString();
    }

    /** A finger drawn across the row, right, as far as most of the list's width. */
    private static void swipe(ListView list, int position) {
        // Subtracting the first visible position turns the adapter position into a child index.
        // The gesture runs along the row's vertical middle.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Four moves, 20 ms apart, each add a fifth of the list's width. On a 480-pixel list the
        // finger goes through x = 106, 202, 298 and 394, and lifts at 394 after 100 ms.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    10 + step * list.getWidth() / 5f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10 + 4 * list.getWidth() / 5f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the redeem screen the intent names; returns the code page it leads to, or null when it stops. */
    private static Activity redeem(Intent intent) {
        Activity animation = open(intent);
        // peekNextStartedActivity does not consume the intent, so it can be checked again below
        // and then taken by nextStarted. A refusal shows an alert instead of starting anything.
        waitUntil("the redemption", () -> shadowOf(animation).peekNextStartedActivity() != null || showing() != null);
        if (shadowOf(animation).peekNextStartedActivity() == null) {
            return null;
        }
        assertTrue(animation.isFinishing());
        return open(nextStarted(animation));
    }

    private static Intent redeemPoints(int points, int redeemableId) {
        // The points to spend and the id of the reward bought with them travel as intent extras.
        return action(R.string.INTENT_REDEEM_ANIMATION).putExtra("PointsToRedeem", points).putExtra("RedeemableId", redeemableId);
    }

    @Test
    public void newsAndOffersShowTheServerFeedMarkNewsReadAndTheBirthdayOfferInTheBirthMonth() {
        // A birthday in the current month makes the birthday offer available on the list.
        member(LocalDate.now().getMonthValue());
        NewsOffers news = openNewsOffers(3);
        ListView list = news.findViewById(R.id.NewsV2_lv_PullToRefresh);
        assertEquals("Half-price lunch", rowText(list, 0));
        assertEquals("Our Harbour Road store is now open on Sundays.", rowText(list, 1));
        assertEquals(View.VISIBLE, news.findViewById(R.id.rl_birthdayOfferAvail).getVisibility());
        settle();
        for (UserNotification item : serverFeed().getUserNotificationList()) {
            assertNotNull("news read on the server: " + item.getMessage(), item.getReadAt());
        }

        news.findViewById(R.id.rl_birthDayOffer).performClick();
        Activity detail = open(nextStarted(news));
        assertEquals("Birthday Reward: free dessert", text(detail, R.id.fragment_newsdetailv2_title));

        // A birthday three months ahead, wrapping into the next year when needed, shows the
        // countdown text instead, and the birthday reward is absent from the feed.
        member(LocalDate.now().plusMonths(3).getMonthValue());
        news = openNewsOffers(3);
        assertEquals(View.VISIBLE, news.findViewById(R.id.tv_offerUnavailText).getVisibility());
        assertEquals("3 months until your birth month", text(news, R.id.tv_offerUnavailText));
        assertNull(offer(serverFeed(), "Birthday Reward: free dessert"));
    }

    @Test
    public void swipeDeletesNewsAfterTheUndoTimeRefusesOffersAndUndoBringsItBack() {
        member(null);
        NewsOffers news = openNewsOffers(3);
        ListView list = news.findViewById(R.id.NewsV2_lv_PullToRefresh);
        swipe(list, 1);
        // Before Edit is pressed, a swipe removes nothing.
        assertEquals("swiping is off until Edit", 3, list.getAdapter().getCount());

        news.findViewById(R.id.NewsV2_edit).performClick();
        swipe(list, 0);
        // Row 0 is an offer, and offers can't be deleted, so the swipe is refused with a toast.
        assertEquals(news.getString(R.string.str_offers_cannotdelete), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());

        swipe(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        ((ViewGroup) undo.getContentView()).getChildAt(1).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Our Harbour Road store is now open on Sundays.", rowText(list, 1));

        swipe(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        // Five seconds on the looper clock lets the undo window run out. Only then is the deletion
        // sent, so after settling the server keeps one news item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(undo.isShowing());
        settle();
        List<UserNotification> left = serverFeed().getUserNotificationList();
        assertEquals(1, left.size());
        assertEquals("Scan the barcode on your receipt to earn points.", left.get(0).getMessage());
    }

    @Test
    public void anOfferOpensItsDetailIsRedeemedForACodeAndTheCodeCanBeCancelled() {
        member(null);
        NewsOffers news = openNewsOffers(3);
        ListView list = news.findViewById(R.id.NewsV2_lv_PullToRefresh);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = open(nextStarted(news));
        assertEquals("Half-price lunch", text(detail, R.id.fragment_newsdetailv2_title));
        UserReward shown = offer(serverFeed(), "Half-price lunch");
        assertNotNull("offer read on the server", shown.getReadAt());
        // The expected expiry text is built from the server's end date with the screen's own
        // expiry format.
        Date end = new DateUtility(detail).convertDateStringIntoDateObject(detail, shown.getEndDateTZ());
        assertEquals(detail.getString(R.string.str_offer_expires, new SimpleDateFormat(
                detail.getString(R.string.date_offersExpiryTimeFormat)).format(end)), text(detail, R.id.fragment_newsdetailv2_date));

        detail.findViewById(R.id.fragment_newsdetailv2_btnRedeem).performClick();
        // Confirms the redeem prompt. redeem() then follows the animation started from the detail
        // screen through to the code page.
        press(dialog());
        Activity codePage = redeem(nextStarted(detail));
        String code = text(codePage, R.id.RedemptionScreen_tv_RedemptionCode);
        // The code page shows an 8-character code and a bitmap QR image, and the redeemed offer
        // has left the server's feed.
        assertEquals(8, code.length());
        ImageView qr = codePage.findViewById(R.id.RedemptionScreen_iv_QrCode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertNull("a used offer leaves the feed", offer(serverFeed(), "Half-price lunch"));

        Button cancel = codePage.findViewById(R.id.RedemptionScreen_btn_CancelCode);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        press(dialog());
        // Confirming the cancellation closes the code page, and the offer comes back into the
        // feed.
        waitUntil("the cancellation", codePage::isFinishing);
        assertNotNull("a cancelled code gives the offer back", offer(serverFeed(), "Half-price lunch"));
    }

    @Test
    public void pointsAreRedeemedForACodeAndTooFewPointsAreRefused() {
        member(null);
        checkIn(6000);
        Activity codePage = redeem(redeemPoints(50, 31));
        assertEquals(8, text(codePage, R.id.RedemptionScreen_tv_RedemptionCode).length());

        // The same 50-point redemption a second time stops with an alert. The message expects a
        // balance of 10 left after the first redemption.
        assertNull(redeem(redeemPoints(50, 31)));
        dialogSays("You need 50 points for this reward, and your balance is 10 points.");
    }

    @Test
    public void aCouponCodeUnlocksItsOfferOnceAndBlankOrWrongCodesAreRefused() {
        member(null);
        Activity coupon = open(action(R.string.INTENT_COUPON_CODE));
        EditText input = coupon.findViewById(R.id.edittext_coupon_code);
        Button submit = coupon.findViewById(R.id.btn_submit);
        // An empty submission is refused with the blank-code alert before any request is sent.
        submit.performClick();
        assertEquals(coupon.getString(R.string.info_text_blank_coupon_code), message(dialog()));
        press(dialog());

        input.setText("NOSUCHCODE");
        submit.performClick();
        dialogSays("The coupon code is not valid.");
        press(dialog());
        // An unknown code leaves the member on the coupon screen with nothing started.
        assertNull(shadowOf(coupon).getNextStartedActivity());

        // The test expects the padded lower-case entry here and the upper-case entry below to be
        // the same coupon.
        input.setText(" welcome ");
        submit.performClick();
        dialogSays("Coupon accepted: Welcome drink was added to your offers.");
        press(dialog());
        NewsOffers news = open(nextStarted(coupon));
        ListView list = news.findViewById(R.id.NewsV2_lv_PullToRefresh);
        // The accepted coupon adds an offer, so the feed grows to four rows, with the new offer in
        // row 1.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Welcome drink", rowText(list, 1));

        coupon = open(action(R.string.INTENT_COUPON_CODE));
        ((EditText) coupon.findViewById(R.id.edittext_coupon_code)).setText("WELCOME");
        coupon.findViewById(R.id.btn_submit).performClick();
        dialogSays("This coupon code has already been used.");
    }

    @Test
    public void redemptionAndAccountHistoryListTheRedemptionAndOpenItsCode() {
        member(null);
        checkIn(6000);
        String code = text(redeem(redeemPoints(50, 31)), R.id.RedemptionScreen_tv_RedemptionCode);

        Activity redemptions = open(action(R.string.INTENT_REDEMPTION_HISTORY));
        ListView list = redemptions.findViewById(R.id.redemptionsList);
        // The one redemption made above is the only row. Tapping it opens a code page with the
        // same code.
        waitUntil("the redemptions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(code, text(open(nextStarted(redemptions)), R.id.RedemptionScreen_tv_RedemptionCode));

        Activity history = open(action(R.string.INTENT_ACCOUNT_HISTORY));
        ListView rows = history.findViewById(R.id.AccountHistory_lv_PullToRefresh);
        // The account history lists two rows: the redemption in row 0 and the check-in in row 1.
        // Only the redemption row opens a code page.
        waitUntil("the history", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertNull("a check-in row opens nothing", shadowOf(history).getNextStartedActivity());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(code, text(open(nextStarted(history)), R.id.RedemptionScreen_tv_RedemptionCode));
    }
}
