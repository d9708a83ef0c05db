/*
 * Drives the app's main screens for a member or a guest and checks what they show and which
 * screens they start. Most tests build a member with memberWith, which signs one up, optionally
 * checks in a receipt so the server grants points, and then launches the app to get the home
 * intent. Small helpers read the screen back: text for labels, tabs and drawer for the bottom bar
 * and the drawer, and levelsShown for the levels panel. Started screens are recorded as a queue,
 * so drain runs before every click, and click or nextStarted then reads the screen that click
 * started.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.AccountHistoryActivity;
import com.galberia.CouponCodeActivity;
import com.galberia.EditProfileActivity;
import com.galberia.InviteFriendsActivity;
import com.galberia.RedemptionListActivity;
import com.galberia.application.MyVolley;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.requests.GetUserRequest;
import com.galberia.services.DeviceResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6, J10, J11, J20, J21 and the main navigation: home, status, stores, info, need help, tabs and drawer. */
public class HomeJobsTest extends AppTest {

    /**
     * Static counter that numbers the check-ins of this class, so each receipt bar code differs;
     * the first check-in of 15000 cents gives "0101000115000".
     */
    private static int receipts;

    /** Forgets the screens started so far (e.g. the Bluetooth prompt of the beacon campaign), so the next one is the click's. */
    private static void drain() {
        // Each round takes one started screen off the queue; the loop stops at the first null, so
        // the queue is empty afterwards.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Also takes one entry off the for-result queue, so startedFor does not meet entries
            // left by earlier screens.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        }
    }

    /** Starts the app from the launcher, goes on behind the device check, and returns the screen it starts. */
    private static Intent launch() {
        // Written before the start page is built, because setup runs the page's creation steps,
        // which can read this flag.
        DeviceResourceHandler.getInstance(RuntimeEnvironment.getApplication()).addToSharedPref("first_time_launch", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
        // Without this, nextStarted could return a screen left over from an earlier launch instead
        // of the one this start page opens.
        drain();
        VinoVoloStartPage page = Robolectric.buildActivity(VinoVoloStartPage.class, launcher).setup().get();
        // Calls the device check's success callback directly, so the page goes on as if the check
        // had passed.
        page.onRootVerificationPassed();
        return nextStarted(page);
    }

    /** A new member who checked in a receipt of the given amount in cents (15000: 150 points, the Silver level). */
    private static Intent memberWith(int cents) {
        signUpMember(newEmail());
        // With 0 cents no receipt is checked in, and the member starts with no points.
        if (cents > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("bar_code", String.format("0101%04d%05d", ++receipts, cents));
            final boolean[] done = new boolean[1];
            // No error listener is given, so a refused check-in never sets done and shows up as
            // the wait below timing out after 10 s.
            MyVolley.getRequestQueue().add(new GalberiaCheckinRequest<CheckinDetails>(RuntimeEnvironment.getApplication(),
                    params, new Response.Listener<CheckinDetails>() {
                        @Override
                        public void onResponse(CheckinDetails details) {
                            done[0] = true;
                        }
                    }, null, String.valueOf(System.currentTimeMillis())));
            waitUntil("the check-in", () -> done[0]);
        }
        // Launched after sign-up, so the start page finds the stored member; the tests open the
        // screen it returns as HomeActivity.
        return launch();
    }

    /** The member as the server now holds it (GET users, as the push service reads it). */
    private static User serverUser() {
        // Holds either the User or the VolleyError; if an error comes back, the cast below throws
        // ClassCastException and the test fails there.
        final Object[] answer = new Object[1];
        MyVolley.getRequestQueue().add(new GetUserRequest<User>(RuntimeEnvironment.getApplication(), User.class,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        answer[0] = user;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        answer[0] = error;
                    }
                }, String.valueOf(System.currentTimeMillis())));
        waitUntil("the member", () -> answer[0] != null);
        return (User) answer[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The bottom-bar tabs by label; the Home tab shows only its icon and is listed as "Home". */
    private static Map<String, View> tabs(Activity activity) {
        // The footer's first child holds one view per tab, in bar order; the LinkedHashMap keeps
        // that order for the tests that compare key lists.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.llParentFooter)).getChildAt(0);
        Map<String, View> tabs = new LinkedHashMap<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView label = bar.getChildAt(i).findViewById(R.id.bottomBar_tv);
            // A tab whose label is not VISIBLE is keyed "Home"; two tabs with the same label would
            // leave only the later one in the map.
            tabs.put(label.getVisibility() == View.VISIBLE ? label.getText().toString() : "Home", bar.getChildAt(i));
        }
        return tabs;
    }

    /** The drawer rows by label, as the drawer's list draws them. */
    private static Map<String, View> drawer(Activity activity) {
        ListView list = activity.findViewById(R.id.content_list);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, which is not attached to the
            // list; clicking it fires only listeners the adapter set on the row.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.TuppleDrawer_tv_Title)).getText().toString(), row);
        }
        return rows;
    }

    /** Clicks the view and returns the screen it starts. */
    private static Intent click(Activity activity, View view) {
        // Drained first, so the screen read afterwards is the one this click started.
        drain();
        view.performClick();
        return nextStarted(activity);
    }

    /** Clicks the view and returns the class of the screen that opens. */
    private static String opens(Activity activity, View view) {
        return click(activity, view).getComponent().getClassName();
    }

    /** The screen started for the given request code, past any other started for a result. */
    private static Intent startedFor(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        do {
            // Entries with other request codes are taken off the queue and dropped until one
            // matches or the queue is empty.
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != requestCode);
        // Null here means the queue ran out before any screen was started with this request code.
        assertTrue("nothing started for " + requestCode, started != null);
        return resolve(started.intent);
    }

    /** The membership levels the details panel lists; the open one is marked with a star. */
    private static List<String> levelsShown(Activity activity) {
        ViewGroup levels = activity.findViewById(R.id.llParent);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < levels.getChildCount(); i++) {
            View row = levels.getChildAt(i);
            // A level counts as open when its description block is VISIBLE, so an open Silver
            // level reads "Silver*".
            boolean open = row.findViewById(R.id.llParentDescription).getVisibility() == View.VISIBLE;
            shown.add(((TextView) row.findViewById(R.id.tvMemberLabel)).getText() + (open ? "*" : ""));
        }
        return shown;
    }

    @Test
    public void homeShowsTheMemberAndTheLevelOfTheBalance() {
        // 15000 cents give 150 points, which the levels panel below marks as Silver.
        HomeActivity home = open(memberWith(15000));
        assertEquals("Ann", text(home, R.id.tvFirstName));
        assertEquals("Lee", text(home, R.id.tvLastName));
        // After open has settled, the latest dialog, the one shown while the first requests load,
        // must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clicking the card swaps the sand glass for the levels panel.
        home.findViewById(R.id.cardView).performClick();
        settle();
        assertEquals(List.of("Bronze", "Silver*", "Gold"), levelsShown(home));
        // Back closes the panel rather than leaving home, as the two visibility checks show.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.llParentSandGlassDetails).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llParentSandGlass).getVisibility());
    }

    /**
     * The refresh ends in HomePointBasedActivity.refreshCard(), whose cast of R.id.cardView (here a
     * SandGlassView) throws and is caught in fetchCardFromServer: by then the new card is stored and
     * the loading dialog closed, so the refresh still completes for the member.
     */
    @Test
    public void homeRefreshesAStaleCardWhenTheMemberComesBack() {
        // Kept as a controller so the test can drive home's lifecycle by hand.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, memberWith(0)).setup();
        settle();
        Card stale = app().getCurrentCard();
        // A stamp 10 hours old makes the stored card stale for the refresh check.
        stale.setCardLastUpdatedOn(System.currentTimeMillis() - 10 * 3600_000L);
        // Leaving and returning to the screen runs the pause, stop, restart and resume callbacks,
        // where the refresh starts.
        home.pause().stop().restart().resume();
        // Compares by identity: the wait ends once the app stores a Card object other than the
        // stale one.
        waitUntil("the card", () -> app().getCurrentCard() != stale);
        settle();
        // The new card's stamp must lie within the last minute, so it came from this refresh.
        assertTrue(System.currentTimeMillis() - app().getCurrentCard().getCardLastUpdatedOn() < 60_000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.get().isFinishing());
        // The bottom bar is still whole after the refresh, in order.
        assertEquals(List.of("Home", "Earn", "Status", "Stores", "Offers"), new ArrayList<>(tabs(home.get()).keySet()));
    }

    @Test
    public void notificationOptInTurnsOnMarketingPushesOnceGranted() {
        open(memberWith(0));
        // With notifications enabled, the member is subscribed on the server as soon as home
        // opens.
        assertTrue("notifications on: subscribed at once", serverUser().isMarketingPnSubscription());

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With notifications disabled, the next home opened asks for POST_NOTIFICATIONS; that
        // request's code is reused for both answers below.
        shadowOf(notifications).setNotificationsEnabled(false);
        HomeActivity home = open(memberWith(0));
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(asked));
        home.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertFalse("denied: not subscribed", serverUser().isMarketingPnSubscription());
        // Granting the permission turns the app's notifications on, as the system does.
        shadowOf(notifications).setNotificationsEnabled(true);
        // Held before the granted answer is delivered, so a permission check made while handling
        // the result finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        home.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue("granted: subscribed", serverUser().isMarketingPnSubscription());
    }

    @Test
    public void aRefusedBalanceShowsTheServersMessageOnHomeAndStatus() {
        Intent home = memberWith(0);
        // Logs out on the server only; the app keeps the token, which the server now refuses.
        User.notifyServerForLogout(RuntimeEnvironment.getApplication(), app().getAuthToken());
        settle();
        String refused = "Please sign in again: the authentication token is missing or not valid.";
        open(home);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees the toast shown by the status screen, not the one from
        // home.
        ShadowToast.reset();
        // An implicit action: open resolves it to its screen through the package manager.
        open(new Intent("android.intent.action.vinovolo.STATUS"));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void statusShowsThePointsAndTheTiers() {
        HomeActivity home = open(memberWith(15000));
        StatusActivity status = open(click(home, tabs(home).get("Status")));
        // The trailing space is part of the text the screen shows.
        assertEquals("You have 150 Points ", text(status, R.id.tvMaxPoints));
        status.findViewById(R.id.cardView).performClick();
        settle();
        assertEquals(List.of("Bronze", "Silver*", "Gold"), levelsShown(status));
    }

    @Test
    public void storesListTheCardsLocationsAndDialTheOneChosen() {
        HomeActivity home = open(memberWith(0));
        StoresActivity stores = open(click(home, tabs(home).get("Stores")));
        ListView list = stores.findViewById(R.id.lv_stores);
        // The backend card lists two locations; the second one is checked below.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Harbour Road", ((TextView) second.findViewById(R.id.tvLocationName)).getText().toString());

        // Position 1 opens the details dialog of the second location.
        list.performItemClick(second, 1, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("Harbour Road", ((TextView) details.findViewById(R.id.tvLocationName)).getText().toString());
        TextView phone = details.findViewById(R.id.tvStoreNumber);
        assertEquals("Phone 555-0102", phone.getText().toString());
        // Drained, so the next started screen is the one the phone click starts.
        drain();
        phone.performClick();
        // Read straight from the queue, without resolving, since only the action and the data are
        // checked.
        Intent dial = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0102", dial.getDataString());
    }

    @Test
    public void infoShowsTheAboutTextsReopensHelpAndGoesBackHome() {
        HomeActivity home = open(memberWith(0));
        Info info = open(click(home, drawer(home).get("Info")));
        assertEquals("https://www.example.com", text(info, R.id.tvLink));

        // The help button opens Home, a screen separate from HomeActivity.
        Intent helpIntent = click(info, info.findViewById(R.id.btnInfo));
        assertEquals(Home.class.getName(), helpIntent.getComponent().getClassName());
        Home help = open(helpIntent);
        help.findViewById(R.id.imgBtnClose).performClick();
        assertTrue("closing help returns to info", help.isFinishing());

        drain();
        // Back from info does not just finish it: it starts home and finishes info.
        info.onBackPressed();
        Intent back = nextStarted(info);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void needHelpWritesToTheSupportAddress() {
        HomeActivity home = open(memberWith(0));
        drain();
        drawer(home).get("Need Help").performClick();
        // Read without resolving, as only the action, data and subject extra are checked.
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:help@example.com", email.getDataString());
        assertEquals("Need Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void everyTabDrawerEntryAndMenuItemOpensItsScreenForAMember() {
        HomeActivity home = open(memberWith(0));
        Intent earn = click(home, tabs(home).get("Earn"));
        assertEquals(HomeActivity.class.getName(), earn.getComponent().getClassName());
        // Earn reopens HomeActivity with IS_FOR_EARN set to true.
        assertTrue(earn.getBooleanExtra("IS_FOR_EARN", false));
        // Maps each tab to the screen it should open; Earn also maps to HomeActivity.
        Map<String, Class<?>> screens = Map.of("Home", HomeActivity.class, "Earn", HomeActivity.class,
                "Status", StatusActivity.class, "Stores", StoresActivity.class, "Offers", NewsOffers.class);
        StatusActivity status = open(new Intent("android.intent.action.vinovolo.STATUS"));
        StoresActivity stores = open(new Intent("android.intent.action.vinovolo.STORES"));
        for (Activity screen : List.of(home, status, stores)) {
            for (Map.Entry<String, View> tab : tabs(screen).entrySet()) {
                // On its own screen a tab has no click listener, except Earn, which stays
                // clickable on home; on home, Home is inert and Earn opens a screen.
                if (screen.getClass() == screens.get(tab.getKey()) && !tab.getKey().equals("Earn")) {
                    assertFalse("the active tab does nothing", tab.getValue().hasOnClickListeners());
                } else {
                    // The tab's label is the failure message, so a wrong tab is named when the
                    // check fails.
                    assertEquals(tab.getKey(), screens.get(tab.getKey()).getName(), opens(screen, tab.getValue()));
                }
            }
        }

        Map<String, View> drawer = drawer(home);
        assertEquals(List.of("Invite Friends", "Promo Code", "Edit Profile", "Redemption History", "Account History",
                "Info", "Need Help", "Logout"), new ArrayList<>(drawer.keySet()));
        assertEquals(InviteFriendsActivity.class.getName(), opens(home, drawer.get("Invite Friends")));
        assertEquals(CouponCodeActivity.class.getName(), opens(home, drawer.get("Promo Code")));
        assertEquals(EditProfileActivity.class.getName(), opens(home, drawer.get("Edit Profile")));
        assertEquals(RedemptionListActivity.class.getName(), opens(home, drawer.get("Redemption History")));
        assertEquals(AccountHistoryActivity.class.getName(), opens(home, drawer.get("Account History")));
        assertEquals(Info.class.getName(), opens(home, drawer.get("Info")));
        // Logout opens a confirmation dialog, not a screen, so no started screen is read.
        drawer.get("Logout").performClick();
        assertTrue("logout asks first", ShadowDialog.getLatestDialog().isShowing());

        assertTrue("home has an action bar", home.getSupportActionBar().isShowing());
        // The support toolbar carries appcompat's action_bar id, so its menu is reached through
        // that view.
        Menu bar = ((Toolbar) home.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals("Update account", bar.findItem(R.id.menu_update_account).getTitle().toString());
        drain();
        // True means the item was handled; the handling starts EditProfileActivity.
        assertTrue(bar.performIdentifierAction(R.id.menu_update_account, 0));
        assertEquals(EditProfileActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aGuestGetsTheLoginEntryAndEarnAsksToLogIn() {
        // With no stored member, the launch goes to the login screen instead of home.
        assertEquals(CustomGalberiaLoginActivity.class.getName(), launch().getComponent().getClassName());
        // Granted before home opens, so home finds the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = open(new Intent("android.intent.action.vinovolo.HOME"));
        assertEquals("Guest", text(home, R.id.tvFirstName));
        assertEquals("User", text(home, R.id.tvLastName));

        Map<String, View> drawer = drawer(home);
        assertEquals(List.of("Info", "Need Help", "Login / Sign up"), new ArrayList<>(drawer.keySet()));
        drain();
        drawer.get("Login / Sign up").performClick();
        // Login from the drawer is started for a result with request code 7003.
        assertEquals(CustomGalberiaLoginActivity.class.getName(), startedFor(home, 7003).getComponent().getClassName());

        HomeActivity earn = open(click(home, tabs(home).get("Earn")));
        // Earn for a guest starts the same login screen, with request code 7001.
        assertEquals(CustomGalberiaLoginActivity.class.getName(), startedFor(earn, 7001).getComponent().getClassName());
        // Status still opens for a guest, without asking to log in.
        assertEquals(StatusActivity.class.getName(), opens(home, tabs(home).get("Status")));
    }
}
