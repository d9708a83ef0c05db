/*
 * Drives screens that are opened straight by their class or intent action against the backend
 * replacement, and checks both what each screen shows and what the server holds afterwards. Before
 * each test a fresh member is signed up and the program's card is fetched onto the application
 * object. The static helpers send the app's own requests (check-in, user, offers, news) through
 * its shared Volley queue and block until an Answer is filled, so a test can read the server's
 * state after a screen has acted. The alert, looper and view helpers let a test wait past progress
 * dialogs, advance the main looper's clock for animations, and read list rows and text views.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.AdditionalProfileInfoActivity;
import com.galberia.ChallengesActivity;
import com.galberia.InfoActivity;
import com.galberia.MapStoreDetailActivity;
import com.galberia.MapStoresActivity;
import com.galberia.NewsActivity;
import com.galberia.OfferListActivity;
import com.galberia.ReferFriendActivity;
import com.galberia.SelectFavLocationActivity;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.MyVolley;
import com.galberia.base.GalberiaAnimationPagePunchBased;
import com.galberia.base.GalberiaLoginActivity;
import com.galberia.base.GalberiaRedeemAnimationPagePunchBased;
import com.galberia.base.GalberiaRedeemPostAnimationPage;
import com.galberia.GalberiaManualBarcodeActivity;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.models.UserNotification;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.requests.GetUserRequest;
import com.galberia.requests.NewsRequest;
import com.galberia.requests.OfferRequest;
import com.galberia.utilities.BadgeUtils;
import com.galberia.NewsOffersV2DetailActivity;
import com.galberia.adaptor.CardAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library screens no menu of the app reaches, each started as its action or its
 * class implies, doing its job against the backend replacement.
 */
public class LibraryScreensTest extends AppTest {

    /**
     * Shared by all tests in the class and never reset, so every check-in builds a receipt barcode
     * that no earlier check-in in the run has used. The punch test depends on this, because a
     * receipt sent twice is refused.
     */
    private static int receipts;
    /**
     * The address signed up before each test, kept so the login test can type the same address
     * back in.
     */
    private String email;

    /** A member signed up, with the program's card fetched as the start page fetches it. */
    @Before
    public void memberWithCard() {
        // The assignment stores the new address in the field and passes it to the sign-up in a
        // single step.
        signUpMember(email = newEmail());
        // One Answer serves as both the success and the error listener of the card request. await
        // fails the test with the error's text if the server refuses, and the card is then
        // expected on the application object.
        Answer<ArrayList<Card>> cards = new Answer<>();
        Card.getCardBasedOnKey(context(), cards, cards);
        cards.await();
        assertNotNull(app().getCurrentCard());
    }

    /** The answer to one of the app's requests, waited for on the main looper. */
    private static class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
        T response;
        VolleyError error;

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        T await() {
            // An error ends the wait as soon as it arrives, and the assertion below then fails
            // with the error's text instead of waiting on.
            waitUntil("an answer", () -> response != null || error != null);
            assertNotNull("refused: " + error, response);
            return response;
        }
    }

    /**
     * Queues the request on the app's shared queue and waits on the given Answer. The request must
     * have been built with that same Answer as its listeners, or the wait is never satisfied.
     */
    private static <T> T send(Request<T> request, Answer<T> answer) {
        MyVolley.getRequestQueue().add(request);
        return answer.await();
    }

    private static String epoch() {
        // The current time in milliseconds as a string, passed to each request as its last
        // argument.
        return String.valueOf(System.currentTimeMillis());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Checks the signed-in member in with a new receipt of 5.00 from the Main Street store (0101). */
    private static CheckinDetails checkIn() {
        Map<String, String> params = new HashMap<>();
        // The pre-increment gives the first check-in of the run receipt 0001. For example, with
        // receipts at 2 beforehand the counter becomes 3 and the barcode is "0101" + "0003" +
        // "00500", that is "0101000300500".
        params.put("bar_code", String.format("0101%04d00500", ++receipts));
        Answer<CheckinDetails> answer = new Answer<>();
        // The Answer is passed twice, once as the success listener and once as the error listener.
        return send(new GalberiaCheckinRequest<CheckinDetails>(context(), params, answer, answer, epoch()), answer);
    }

    /** The member, the offers and the news as the server now holds them. */
    private static User serverUser() {
        Answer<User> answer = new Answer<>();
        return send(new GetUserRequest<User>(context(), User.class, answer, answer, epoch()), answer);
    }

    /**
     * Offers and news are fetched the same way as the user: a new Answer for each call, and a
     * timestamp as the last argument.
     */
    private static ArrayList<UserReward> serverOffers() {
        Answer<ArrayList<UserReward>> answer = new Answer<>();
        return send(new OfferRequest<ArrayList<UserReward>>(context(), answer, answer, epoch()), answer);
    }

    private static ArrayList<UserNotification> serverNews() {
        Answer<ArrayList<UserNotification>> answer = new Answer<>();
        return send(new NewsRequest<ArrayList<UserNotification>>(context(), answer, answer, epoch()), answer);
    }

    private static AlertDialog latestAlert() {
        // Robolectric returns the latest alert dialog that was created, whether or not it is still
        // showing. The assertion turns "none yet" into a clear failure message.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", alert);
        return alert;
    }

    private static String alertMessage() {
        // String.valueOf turns a missing message into the text "null" instead of throwing, so the
        // comparison fails readably.
        return String.valueOf(shadowOf(latestAlert()).getMessage());
    }

    /** Waits for an alert other than a progress dialog. */
    private static String awaitAlert() {
        // ProgressDialog is a subclass of AlertDialog, so while a request runs the latest dialog
        // is often the spinner. The wait holds until a plain alert is the latest one.
        waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return alertMessage();
    }

    /** Runs the main looper's clock on, for the screens' delayed steps and animations. */
    private static void runFor(long seconds) {
        // The target is set on the looper clock that idleFor advances. Each pass moves the paused
        // main looper on by 100 ms and runs whatever fell due, so runFor(8) takes 80 passes and
        // fires delayed steps in order without waiting in real time.
        long until = SystemClock.uptimeMillis() + seconds * 1000;
        waitUntil("the animations", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return SystemClock.uptimeMillis() >= until;
        });
    }

    /**
     * Reads the adapter rather than the child views, so rows that were never laid out are counted
     * too. Every item must be a BusinessLocation, or the cast throws.
     */
    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BusinessLocation) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds an explicit intent for the screen's class, for screens whose class is enough to start
     * them.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return open(new Intent(context(), screen));
    }

    @Test
    public void favouriteStoresAreChosenAndSavedAndAnEmptyChoiceIsRefused() {
        SelectFavLocationActivity screen = start(SelectFavLocationActivity.class);
        Button done = screen.findViewById(R.id.btn_fav_loc_done);
        // With no store ticked, Done must be refused with the no-location toast, and the screen
        // stays open for the choice below.
        done.performClick();
        assertEquals(screen.getString(R.string.str_no_location), ShadowToast.getTextOfLatestToast());

        ListView list = screen.findViewById(R.id.lv_fav_loc_list);
        assertEquals("[Harbour Road, Main Street]", names(list).toString());
        // performItemClick takes the row view, its position and its id. Position 1 is Main Street,
        // following the order asserted just above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        done.performClick();
        waitUntil("the screen to close", screen::isFinishing);
        // The saved choice is read back from the server, so this proves the screen's save request
        // went out and was not only kept on the screen.
        assertEquals("11", serverUser().getRawFavouriteLocations());
    }

    @Test
    public void aStoreFoundBySearchIsTheOneTickedAndClearingTheSearchListsEveryStore() {
        SelectFavLocationActivity screen = start(SelectFavLocationActivity.class);
        ListView list = screen.findViewById(R.id.lv_fav_loc_list);
        EditText search = screen.findViewById(R.id.editTextSearchText);
        search.setText("Main");
        // Gives the search's filtering time to reach the adapter before the list is read.
        settle();
        assertEquals("[Main Street]", names(list).toString());
        // Main Street is ticked while the list is filtered. The loop below then checks that the
        // tick is still there once the full list of two stores is back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        search.setText("");
        settle();
        ArrayList<String> ticked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BusinessLocation store = (BusinessLocation) list.getAdapter().getItem(i);
            if (store.isSelected()) {
                ticked.add(store.getName());
            }
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("[Main Street]", ticked.toString());
    }

    @Test
    public void newsAreListedMarkedReadAndDeleted() {
        NewsActivity screen = start(NewsActivity.class);
        RecyclerView list = screen.findViewById(R.id.news_recycler_view);
        // Waits for the adapter and both news items, because the list is filled only after the
        // news request answers.
        waitUntil("the news list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Our Harbour Road store is now open on Sundays.",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_notification_news)).getText().toString());
        // Opening the list marks the news read on the server, so after settling every item must
        // carry a read time.
        settle();
        for (UserNotification news : serverNews()) {
            assertNotNull("read on the server: " + news.getId(), news.getReadAt());
        }

        TextView edit = screen.findViewById(R.id.view_news_edit);
        edit.performClick();
        // After the click, the Edit label must read as the done string, which is the screen's
        // editing state.
        assertEquals(screen.getString(R.string.str_news_done), edit.getText().toString());
        // Measures and lays the RecyclerView out by hand at 480 by 800 so that child 0 is a bound
        // row once Edit has rebound it, and its delete icon can be checked and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View delete = list.getChildAt(0).findViewById(R.id.img_news_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The deletion must show in both places: one row left on screen, and one item left on the
        // server.
        assertEquals(1, serverNews().size());
    }

    @Test
    public void infoShowsTheCardDisclaimer() {
        InfoActivity screen = start(InfoActivity.class);
        assertEquals("Points have no cash value. Rewards may change without notice.",
                ((TextView) screen.findViewById(R.id.Info_tv_AppDisclaimer)).getText().toString());
    }

    @Test
    public void loginScreenRefusesAWrongPasswordThenSignsInAndOpensHome() {
        GalberiaLoginActivity screen = start(GalberiaLoginActivity.class);
        screen.findViewById(R.id.LoginHome_BTN_LoginExistingAccnt).performClick();
        View loginPanel = screen.findViewById(R.id.LoginSignup_VIEW_Login);
        assertEquals(View.VISIBLE, loginPanel.getVisibility());
        // Back on the login panel returns to the home panel instead of closing the screen, which
        // the two checks below confirm.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LoginSignup_VIEW_Home).getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.LoginHome_BTN_LoginExistingAccnt).performClick();
        // The login form's children are used by position: 0 is the email field, 1 the password
        // field and 2 the submit control.
        ViewGroup form = screen.findViewById(R.id.LoginHome_plv_login);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText("wrong-password");
        form.getChildAt(2).performClick();
        // awaitAlert skips the progress dialog that the sign-in request shows, and returns the
        // refusal's message once the server answers.
        assertEquals("Incorrect email or password.", awaitAlert());
        assertFalse(screen.isFinishing());

        ((EditText) form.getChildAt(1)).setText("secret1");
        form.getChildAt(2).performClick();
        // With the right password the screen hands over to the home screen and finishes itself.
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void challengesShowWhatTheMemberHasCompleted() {
        ChallengesActivity screen = start(ChallengesActivity.class);
        GridView grid = screen.findViewById(R.id.iv_challenges_list);
        // The grid lists two challenges. Before any check-in, the first one opens its popup marked
        // as not completed.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.challenges_popup).getVisibility());
        assertEquals("Check in with your first receipt.", text(screen, R.id.challenge_description));
        assertEquals(screen.getString(R.string.str_challenge_not_completed), text(screen, R.id.challenge_completion));
        // Back closes the popup by making it INVISIBLE, not GONE, and leaves the screen open.
        screen.onBackPressed();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.challenges_popup).getVisibility());
        assertFalse(screen.isFinishing());

        // A new screen is started after the check-in so that its grid shows the member's updated
        // challenges.
        checkIn();
        screen = start(ChallengesActivity.class);
        grid = screen.findViewById(R.id.iv_challenges_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(screen.getString(R.string.str_challenge_completed), text(screen, R.id.challenge_completion));
        // The share button shows on a completed challenge. The second challenge stays not
        // completed after a single check-in.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.challenge_fb_share).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(screen.getString(R.string.str_challenge_not_completed), text(screen, R.id.challenge_completion));
    }

    /**
     * An overload for views that are not activities, such as the adapter rows in the gallery test.
     * Java picks between the two text helpers by the static type of the first argument.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void profileQuestionsAreAnsweredOneByOneAndSaved() {
        AdditionalProfileInfoActivity screen = start(AdditionalProfileInfoActivity.class);
        Button next = screen.findViewById(R.id.btnNext_additional_profile);
        assertEquals("Which drinks do you like?", text(screen, R.id.question));
        // The first question is mandatory, so Next stays disabled until a choice is ticked.
        assertFalse("a mandatory question cannot be skipped", next.isEnabled());
        ListView choices = screen.findViewById(R.id.lv_multi_choice);
        // Ticks the first three choices. The limit of two refuses the third with a toast, leaving
        // the first two ticked, which are saved below as "Coffee|Tea".
        for (int i = 0; i < 3; i++) {
            choices.performItemClick(choices.getChildAt(i), i, i);
        }
        assertEquals("You can select at most 2 options", ShadowToast.getTextOfLatestToast());
        assertTrue(next.isEnabled());
        next.performClick();
        settle();

        assertEquals("Your work email", text(screen, R.id.question));
        EditText answer = screen.findViewById(R.id.et_answer_input_box);
        answer.setText("not-an-email");
        // An invalid address keeps the member on the same question and shows the valid-email
        // alert.
        next.performClick();
        assertEquals(screen.getString(R.string.str_login_valid_email), alertMessage());
        assertEquals("Your work email", text(screen, R.id.question));
        answer.setText("ann@work.example.com");
        next.performClick();
        settle();

        assertEquals("When did you first visit us?", text(screen, R.id.question));
        // Next is pressed on the date question without touching the picker, and the last assertion
        // checks that no first_visit answer is saved for it.
        next.performClick();
        settle();
        assertEquals("How do you rate our service?", text(screen, R.id.question));
        // On the last question the button reads Done, and pressing it sends all the answers.
        assertEquals("Done", next.getText().toString());
        ((RatingBar) screen.findViewById(R.id.addition_profile_ratings)).setRating(4);
        next.performClick();
        settle();

        // The answers are read back from the server. A multi-choice answer is joined with "|" in
        // the order of the ticked choices.
        Map<String, String> saved = serverUser().getProfileFieldAnswers();
        assertEquals("Coffee|Tea", saved.get("favourite_drink"));
        assertEquals("ann@work.example.com", saved.get("work_email"));
        assertEquals("4", saved.get("service_rating"));
        assertFalse(saved.containsKey("first_visit"));
    }

    @Test
    public void profileAnswersKeepOnlyTheChoicesLeftTickedAndThePickedMonth() {
        AdditionalProfileInfoActivity screen = start(AdditionalProfileInfoActivity.class);
        Button next = screen.findViewById(R.id.btnNext_additional_profile);
        ListView choices = screen.findViewById(R.id.lv_multi_choice);
        // Clicks row 0, then row 1, then row 0 again. Row 0 ends unticked, so only Tea is left to
        // be saved.
        for (int i : new int[] {0, 1, 0}) {
            choices.performItemClick(choices.getChildAt(i), i, i);
        }
        next.performClick();
        settle();
        ((EditText) screen.findViewById(R.id.et_answer_input_box)).setText("ann@work.example.com");
        next.performClick();
        settle();
        ((DatePicker) screen.findViewById(R.id.additional_info_datePicker)).updateDate(2024, 0, 15);
        next.performClick();
        settle();
        ((RatingBar) screen.findViewById(R.id.addition_profile_ratings)).setRating(4);
        next.performClick();
        settle();

        Map<String, String> saved = serverUser().getProfileFieldAnswers();
        assertEquals("Tea", saved.get("favourite_drink"));
        // The saved value is passed as the failure message, so a mismatch shows what was actually
        // stored.
        assertTrue(saved.get("first_visit"), saved.get("first_visit").startsWith("2024-01-15 "));
    }

    @Test
    public void offerListShowsTheOffersAndOpensOne() {
        OfferListActivity screen = start(OfferListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        ArrayList<UserReward> offers = serverOffers();
        // The list, the first row's title and the badge count must all match the offers that the
        // server returns.
        assertEquals(offers.size(), list.getAdapter().getItemCount());
        assertEquals(offers.get(0).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.txt_offer_title)).getText().toString());
        assertEquals(offers.size(), BadgeUtils.getUserTotalOfferCount(screen));

        list.getChildAt(0).performClick();
        Intent detail = nextStarted(screen);
        assertEquals(NewsOffersV2DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped row's index. The default of -1 makes a missing
        // extra fail the assertion.
        assertEquals(0, detail.getIntExtra(screen.getString(R.string.Extra_UserReward_Index), -1));
    }

    @Test
    public void aFriendWhoCheckedInAtTheStoreIsNamedAsReferrerOnce() {
        // The friend signs up and checks in first. A second member then signs up and checks in at
        // the same store, and the referral screen opens on that second check-in.
        User friend = signUpMember(newEmail());
        checkIn();
        signUpMember(newEmail());
        String checkinId = checkIn().getCheckinId();
        Intent refer = new Intent(context(), ReferFriendActivity.class).putExtra("CHECKIN_ID", checkinId);
        ReferFriendActivity screen = open(refer);
        ListView friends = screen.findViewById(R.id.Refer_lv_friendlist);
        // Finds the friend's row by user id. If the id appeared twice, the last match would be
        // kept.
        int row = -1;
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if (((User) friends.getAdapter().getItem(i)).getUserId().equals(friend.getUserId())) {
                row = i;
            }
        }
        assertTrue("the friend who checked in there is listed", row >= 0);
        screen.findViewById(R.id.Refer_btn_Done).performClick();
        // Done with no friend chosen is refused with a toast.
        assertEquals(screen.getString(R.string.list_selector_error_2), ShadowToast.getTextOfLatestToast());

        friends.performItemClick(friends.getChildAt(row), row, row);
        screen.findViewById(R.id.Refer_btn_Done).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The friend is named: the check-in lists nobody any more.
        open(refer);
        // The message comes from the latest alert, which is the one the reopened referral screen
        // shows.
        assertEquals(screen.getString(R.string.str_no_fri_found), alertMessage());
    }

    /** The stored card made a punch card of five punches, the program the punch screens serve. */
    private static void punchCard() {
        // The stored card is fetched, changed and set back on the application object, so the
        // screens that read it see five required punches and barcode validation.
        Card card = app().getCurrentCard();
        card.setRequiredPunches(5);
        app().setCurrentCard(card);
        app().setValidationType(Card.ValidationType.BAR_CODE);
    }

    @Test
    public void punchAnimationChecksTheReceiptInPunchesTheCardAndOpensFeedback() {
        punchCard();
        checkIn();
        // Stores the next, unused receipt barcode where the punch screen reads it. The receipt
        // counter is not advanced again before the second screen below, so that screen sends the
        // same barcode.
        app().setBarCode(String.format("0101%04d00500", ++receipts));
        GalberiaAnimationPagePunchBased screen = start(GalberiaAnimationPagePunchBased.class);
        // The screen checks the receipt in on its own. The test waits until the current user
        // carries the check-in details before reading the card.
        waitUntil("the check-in", () -> app().getCurrentUser().getLastCheckinDetails() != null);
        // One earlier check-in: of the five slots the first is stamped, the punch goes into the second.
        assertEquals(R.drawable.card_stamp, slot(screen, 0));
        assertEquals(R.drawable.card_hole_empty, slot(screen, 4));
        // Eight seconds on the looper clock lets the punch animation and the delayed hand-off to
        // feedback run.
        runFor(8);
        Intent feedback = nextStarted(screen);
        assertEquals(screen.getString(R.string.INTENT_GALBERIA_FEEDBACK), feedback.getAction());
        // The feedback screen is handed the id of the check-in that was just made.
        assertEquals(app().getCurrentUser().getLastCheckinDetails().getCheckinId(), feedback.getStringExtra("EXTRA_Checkin_Id"));
        assertTrue(screen.isFinishing());

        // The same receipt again is refused, and the member is offered to type the barcode in.
        screen = start(GalberiaAnimationPagePunchBased.class);
        // The second screen sends the barcode that has already been used, so the refusal alert
        // offers manual entry, and confirming it opens the manual barcode screen.
        assertEquals(screen.getString(R.string.str_barcode_manually), awaitAlert());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(GalberiaManualBarcodeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void receiptPhotoPunchChecksInWithTheUploadedReceiptsUrl() throws Exception {
        punchCard();
        // Image validation replaces barcode validation, so the screen uploads a receipt photo
        // instead of sending a barcode.
        app().setValidationType(Card.ValidationType.IMAGE);
        // The camera's photo of the receipt, the Harbour Road store (12) and the amount, as the Earn flow stores them.
        File photo = new File(context().getFilesDir(), "receipt.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Preference mode 0 is MODE_PRIVATE. commit() writes synchronously, so the photo path,
        // store and price are stored before the screen starts and reads them.
        context().getSharedPreferences("current_user", 0).edit().putString(context().getString(R.string.image), photo.getPath())
                .putInt(context().getString(R.string.location_id), 12).putString(context().getString(R.string.price), "12.5").commit();
        GalberiaAnimationPagePunchBased screen = start(GalberiaAnimationPagePunchBased.class);
        Intent upload;
        // Started services are consumed in order until the upload service turns up, which skips
        // any service started earlier in the run.
        do {        // past the services sign-up started
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (upload.getComponent() == null || !AmazonUploadService.class.getName().equals(upload.getComponent().getClassName()));
        assertEquals(photo.getPath(), upload.getStringExtra(screen.getString(R.string.media_uri)));
        // While the upload is pending, the latest dialog is the upload's progress dialog.
        ProgressDialog uploading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(uploading.isShowing());

        // S3 is absent here: the upload's end is handed in as AmazonUploadService broadcasts it.
        screen.sendBroadcast(new Intent(screen.getString(R.string.url_receiver_action))
                .putExtra(screen.getString(R.string.receipt_image_url), "https://bucket.example.org/receipts/1.jpg")
                .putExtra(screen.getString(R.string.bool_procced_checkin), true));
        // The broadcast carries the uploaded image's address and the proceed flag, and the screen
        // then checks in. Its completion is seen as the current user's last check-in details.
        waitUntil("the check-in", () -> app().getCurrentUser().getLastCheckinDetails() != null);
        // The progress dialog is dismissed once the check-in has answered.
        assertFalse(uploading.isShowing());
        CheckinDetails checkin = app().getCurrentUser().getLastCheckinDetails();
        assertEquals("Harbour Road", checkin.getLocationName());
        assertEquals(12, checkin.getPointsEarned());
        runFor(8);
        Intent feedback = nextStarted(screen);
        assertEquals(screen.getString(R.string.INTENT_GALBERIA_FEEDBACK), feedback.getAction());
        assertEquals(checkin.getCheckinId(), feedback.getStringExtra("EXTRA_Checkin_Id"));
    }

    /**
     * Finds a punch slot by an id equal to its index, so the slot views are expected to carry ids
     * 0 to 4. Returns the resource id that the slot's drawable was created from, through the
     * drawable's shadow.
     */
    private static int slot(Activity screen, int index) {
        return shadowOf(((ImageView) screen.findViewById(index)).getDrawable()).getCreatedFromResId();
    }

    /** The visit-based rewards gallery: the first card is punched, a full one is redeemed. */
    @Test
    public void punchCardGalleryPunchesTheFirstCardAndRedeemsTheOthers() {
        punchCard();
        // Records the order of the adapter's callbacks. Card 0 has no check-ins and card 1 has
        // five, which is a full card of five punches.
        final ArrayList<String> taps = new ArrayList<>();
        ArrayList<ArrayList<CheckinDetails>> cards = new ArrayList<>();
        cards.add(new ArrayList<CheckinDetails>());
        cards.add(new ArrayList<CheckinDetails>());
        for (int i = 0; i < 5; i++) {
            cards.get(1).add(new CheckinDetails());
        }
        // A bare activity supplies the context the adapter inflates its rows with.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CardAdapter adapter = new CardAdapter(new CardAdapter.ICardAdapter() {
            public void doPunch() {
                taps.add("punch");
            }

            public void confirmRedeem() {
                taps.add("redeem");
            }

            public int getTotalPunches() {
                // The expected count of 1 in the swipe text at the end goes with this total of 7
                // punches on a card that needs 5.
                return 7;
            }
        }, screen, cards, 720);
        // The expected drawable of slot 4 for each card: an empty hole on the card with no
        // check-ins, and a stamp on the full card.
        int[] lastSlot = {R.drawable.card_hole_empty, R.drawable.card_stamp};
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a new row on each call. Pressing a
            // row's button punches on card 0 and confirms a redemption on card 1, which the
            // recorded taps check.
            View card = adapter.getView(i, null, null);
            assertEquals(lastSlot[i], shadowOf(((ImageView) card.findViewById(4)).getDrawable()).getCreatedFromResId());
            card.findViewById(R.id.CardItem_btn_GalberiaRedeem).performClick();
        }
        assertEquals("[punch, redeem]", taps.toString());
        assertTrue(text(adapter.getView(0, null, null), R.id.CardItem_tv_SwipeToRedeem).startsWith(
                screen.getString(R.string.msg_FreeRedeemItems, "1", screen.getString(R.string.str_item))));
    }

    @Test
    public void punchRedeemAnimationRedeemsAnOfferAndRefusesARedemptionWithNothingChosen() {
        punchCard();
        UserReward offer = serverOffers().get(0);
        // Opens the redeem animation with an offer to redeem, passed both as a flag and as a
        // serialized reward.
        Intent redeem = new Intent(context(), GalberiaRedeemAnimationPagePunchBased.class)
                .putExtra(context().getString(R.string.str_reward_intent), true)
                .putExtra(context().getString(R.string.str_extra_serializable_reward), offer);
        GalberiaRedeemAnimationPagePunchBased screen = open(redeem);
        // Five seconds on the looper clock runs the animation, after which the screen hands over
        // to the post-redemption page.
        runFor(5);
        assertEquals(GalberiaRedeemPostAnimationPage.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(app().getCurrentUser().getRedeemInfo());
        // The redeemed offer must have left the server's offer list.
        assertFalse("the offer is used", serverOffers().contains(offer));

        // Started with no reward and no points, the screen answers with an alert instead of
        // redeeming.
        screen = start(GalberiaRedeemAnimationPagePunchBased.class);
        assertEquals("Please choose a reward or the points to redeem.", awaitAlert());
    }

    @Test
    public void storeLocatorListsTheStoresFiltersThemOpensOneAndReportsAFailedPlaceSearch() {
        // The store locator is opened by its action string rather than by class.
        MapStoresActivity stores = open(new Intent(context().getString(R.string.INTENT_STORE_LOCATOR)));
        stores.findViewById(R.id.view_button_store_list).performClick();
        settle();
        ListView list = stores.findViewById(R.id.view_list_locations);
        assertTrue(names(list).contains("Main Street") && names(list).contains("Harbour Road"));

        // Typed search text filters the store list by name or address.
        stores.findViewById(R.id.view_button_search).performClick();
        settle();
        // The search field is set through the screen's own field. The lower-case query must still
        // match Harbour Road.
        stores.searchLocationEditText.setText("harbour");
        stores.findViewById(R.id.view_button_store_list).performClick();
        settle();
        list = stores.findViewById(R.id.view_list_locations);
        assertEquals("[Harbour Road]", names(list).toString());

        // A store of the list opens its detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opens the detail screen through the intent the list tap started. Its name, address and
        // phone must be Harbour Road's.
        MapStoreDetailActivity detail = open(nextStarted(stores));
        assertEquals("Harbour Road", ((TextView) detail.findViewById(R.id.view_map_detail_store_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.view_map_detail_store_address)).getText().toString()
                .startsWith("22 Harbour Road, Springfield, IL, 62702"));
        assertEquals("555-0102", ((TextView) detail.findViewById(R.id.view_map_detail_store_phone)).getText().toString());

        // Searching a place asks the geocoding service, which is out of reach here: the error is shown.
        stores.findViewById(R.id.view_button_search).performClick();
        settle();
        stores.findViewById(R.id.view_map_button_search).performClick();
        // The place search can't reach the geocoding service here, so the test waits for the error
        // alert to show. The screen must stay open with its success flag false.
        waitUntil("the geocoding error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(stores.isFinishing());
        assertFalse(stores.searchSuccessfullyPerformed);
    }
}
