/*
 * Tests run the app's background work under Robolectric against the test backend: push messages,
 * beacon visits, the Bluetooth enable screen, the profile-photo upload and its progress
 * notification, the daily member refresh alarm, the server-switch content provider and deep links.
 * Each test builds a service or screen and feeds it an input: a message, a beacon report, a
 * broadcast, an alarm, a provider call or a link. It then checks the notifications, broadcasts and
 * started intents through Robolectric shadows, and reads the server's view of the member back over
 * raw HTTP through serverCall. A @Before hook records every finished Volley request in a shared
 * list, which the beacon test counts to order its steps.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.fentenia.sdk.Beacon;
import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.Region;
import com.galberia.BluetoothEnableActivity;
import com.galberia.EditProfileActivity;
import com.galberia.GalberiaFirebaseMessagingService;
import com.galberia.amazon.AmazonNotificationService;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.MyVolley;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.contentprovider.BackDoorConstants;
import com.galberia.contentprovider.GalberiaContentProvider;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.requests.BeaconRequest;
import com.galberia.services.BackgroundServiceUpdateUser;
import com.galberia.services.BeaconDetactorService;
import com.galberia.services.DeviceResourceHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that run beside the screens: push messages (J23), beacons (J24), the upload services,
 * the server-switch provider (J26), the daily member refresh (J27) and the deep links.
 */
public class BackgroundJobsTest extends AppTest {

    /**
     * Written by Volley's finish callback and read by the test thread while it waits. The
     * synchronized wrapper covers add and size, but iteration still has to lock the list, as
     * waitForBeaconRequests does.
     */
    private final List<Request<?>> finished = Collections.synchronizedList(new ArrayList<Request<?>>());
    private Application app;

    @Before
    public void watchRequests() {
        // Kept in a field so the shadow helpers (broadcastSent, lastStartedService) and the tests
        // all inspect the same application object.
        app = RuntimeEnvironment.getApplication();
        // Every finished request is recorded, whatever its type; only waitForBeaconRequests
        // filters it, by counting BeaconRequest instances.
        MyVolley.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request);
            }
        });
    }

    /** Loads the program's card as the start page does before any screen opens. */
    private static void loadCard() {
        // A one-element array serves as a mutable flag, because the anonymous listener can only
        // capture effectively final locals.
        final boolean[] done = new boolean[1];
        // The error listener is null, so a failed card load never sets the flag and the wait below
        // cannot succeed.
        Card.getCardBasedOnKey(RuntimeEnvironment.getApplication(), new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> cards) {
                done[0] = true;
            }
        }, null);
        waitUntil("the card", () -> done[0]);
    }

    @Test
    public void pushMessageRefreshesTheMemberNotifiesAndSendsTheHeldToken() throws Exception {
        User member = signUpMember(newEmail());
        GalberiaFirebaseMessagingService service = Robolectric.buildService(GalberiaFirebaseMessagingService.class).create().get();
        // The token arrives before any user fetch. For this Basic member it is held on the device
        // instead of being sent at once, which the next assertion checks on the server.
        service.onNewToken("push-token-1");
        assertFalse("a Basic member's token waits for the next user fetch", serverMember(member).has("gcm_token"));
        // Changes the member on the server as another device would, so the refresh that the push
        // triggers shows up as a new first name on the device.
        serverCall("PUT", "users", member, "first_name=Beth");

        // Keys and values alternate; "u" carries the member's own id, so the push counts as
        // addressed to this member. It has no "rd" or "i" key, so the branch that opens the news
        // screen is taken.
        service.onMessageReceived(message("payload", "Double points today", "title", "Offers", "u", member.getUserId()));
        Notification shown = notificationSaying("Double points today");
        assertEquals(NewsOffers.class.getName(), opens(shown));
        // "Beth" can only come from the server, so this proves the push reloaded the current user.
        assertEquals("Beth", app().getCurrentUser().getFirstName());
        assertTrue(broadcastSent(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
        // The held token goes out only after the fetch that the push caused, so the test waits for
        // it rather than checking once.
        waitUntil("the held token on the server", () -> serverMember(member).has("gcm_token"));
        assertEquals("push-token-1", serverMember(member).get("gcm_token").getAsString());
    }

    @Test
    public void pushBranchesForHomeCheckinAndAnotherMember() throws Exception {
        User member = signUpMember(newEmail());
        GalberiaFirebaseMessagingService service = Robolectric.buildService(GalberiaFirebaseMessagingService.class).create().get();
        // An "rd" key makes the notification open the home screen instead of the news screen.
        service.onMessageReceived(message("payload", "Scan received", "rd", "1", "u", member.getUserId()));
        assertEquals(HomeActivity.class.getName(), opens(notificationSaying("Scan received")));

        // "i" and "p" make this a check-in push. It opens the news screen and also sends the
        // check-in broadcast checked next.
        service.onMessageReceived(message("payload", "You earned 5 points", "i", "77", "p", "5", "u", member.getUserId()));
        assertEquals(NewsOffers.class.getName(), opens(notificationSaying("You earned 5 points")));
        assertTrue(broadcastSent(Constants.RECEIVER_CHECKIN_INTENT_FILTER));

        // Clears the recorded broadcasts so the next wait can only succeed on a broadcast sent for
        // the third push.
        shadowOf(app).clearBroadcastIntents();
        // The id differs from the signed-in member's, so no notification is shown, but screens are
        // still told to refresh.
        service.onMessageReceived(message("payload", "Not for you", "u", "999999"));
        waitUntil("the screens told to refresh", () -> broadcastSent(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
        // Two notifications, one from each of the earlier pushes; a third would mean the other
        // member's push was shown.
        assertEquals("another member's push shows nothing", 2, notifications().getAllNotifications().size());
    }

    @Test
    public void beaconEntryAndExitReachTheServer() throws Exception {
        // With the adapter enabled, home starts the beacon service; the Bluetooth test below
        // leaves it off and gets the enable screen instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        loadCard();
        User member = signUpMember(newEmail());
        open(new Intent(app.getString(R.string.INTENT_HOME)));
        // The service is built from the exact intent home used to start it, taken from the
        // shadow's queue of started services.
        ServiceController<BeaconDetactorService> service = Robolectric.buildService(BeaconDetactorService.class,
                lastStartedService(BeaconDetactorService.class)).create().startCommand(0, 1);
        // The service's manager is taken as the newest entry in BeaconManager.live(); that list is
        // also how destroy is checked at the end.
        BeaconManager manager = BeaconManager.live().get(BeaconManager.live().size() - 1);
        Card card = app().getCurrentCard();
        String uuid = card.getBeaconUuid();
        int major = card.getBusinessId();
        // Minor 7 matches the beacon and the regions that enter() reports, so this path names the
        // same visit.
        String visit = "beacons?beacon_uuid=" + uuid + "&beacon_major=" + major + "&beacon_minor=7";

        // Reports discovery and then entry, which makes the app send its entry BeaconRequest.
        enter(manager, uuid, major);
        // A visit's exit comes well after its entry: the entry's request ends first.
        waitForBeaconRequests(1);
        assertTrue(manager.reportExitedRegion(new Region("regionId", uuid, major, 7)));
        waitForBeaconRequests(2);
        // A 404 on deleting the visit means the server has no open visit left, so the exit request
        // closed it.
        assertEquals("the exit closed the visit", "404", serverCall("DELETE", visit, member, null)[0]);

        enter(manager, uuid, major);
        waitForBeaconRequests(3);
        // A 200 means the second entry opened a visit; this DELETE also closes it again on the
        // server.
        assertEquals("the entry opened a visit", "200", serverCall("DELETE", visit, member, null)[0]);
        service.destroy();
        // Destroying the service has to take its manager out of the live list.
        assertFalse(BeaconManager.live().contains(manager));
    }

    @Test
    public void bluetoothOffLeadsToTheEnableScreen() {
        loadCard();
        signUpMember(newEmail());
        HomeActivity home = open(new Intent(app.getString(R.string.INTENT_HOME)));
        // The adapter is left disabled here, so opening home first asks for the enable screen.
        Intent asked = nextStarted(home);
        assertEquals(BluetoothEnableActivity.class.getName(), asked.getComponent().getClassName());
        BluetoothEnableActivity screen = Robolectric.buildActivity(BluetoothEnableActivity.class, asked).setup().get();
        // Enable hands off to the system's Bluetooth request, which the test sees as the action of
        // the next started intent.
        screen.findViewById(R.id.Bluetooth_btn_enable).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        // Declining finishes the screen with RESULT_CANCELED and records on the app that Bluetooth
        // is off.
        screen.findViewById(R.id.Bluetooth_btn_no_thanks).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(app().isBluetoothDisabled());
    }

    @Test
    public void profileImageUploadThatFailsTellsTheMemberWhyAndEndsTheWait() throws Exception {
        loadCard();
        signUpMember(newEmail());
        EditProfileActivity screen = open(new Intent(app.getString(R.string.INTENT_EDIT_PROFILE)));
        // The image tap opens a chooser dialog, and its gallery entry starts a pick intent whose
        // result is answered below.
        screen.findViewById(R.id.imgEditProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Three bytes are enough, because the upload is expected to fail before the file's content
        // matters.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Answering the pick with the file's Uri starts the upload and shows a waiting dialog.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue("the member waits for the upload", ShadowDialog.getLatestDialog().isShowing());

        Intent upload = lastStartedService(AmazonUploadService.class);
        // The started upload intent is replayed into a real service instance so that the service's
        // own failure path runs.
        Robolectric.buildService(AmazonUploadService.class, upload).create().startCommand(0, 1);
        waitUntil("the upload to end", () -> ShadowToast.getLatestToast() != null);
        // The card has no storage keys yet, so the upload ends with this toast and the waiting
        // dialog closes.
        assertEquals("Amazon Key is null from dashboard.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the keys but no bucket to put the photo in, the upload fails and the member is told.
        Card card = app().getCurrentCard();
        // Only the two keys are set; the card still names no bucket, unlike the feedback test in
        // CheckinJobsTest, so this second attempt fails at the upload itself.
        card.setAwsAccessKeyId("AKIDEXAMPLE");
        card.setAwsSecretAccessKey("example-secret");
        app().setCurrentCard(card);
        screen.findViewById(R.id.imgEditProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_gallery).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue("the member waits for the upload", ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildService(AmazonUploadService.class, lastStartedService(AmazonUploadService.class)).create().startCommand(0, 1);
        waitUntil("the upload to fail", () -> screen.getString(R.string.str_profile_img_uploading_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadProgressNotificationEndsOnCancelOrWhenTheNetworkGoes() {
        // Creating the service is enough to show its progress notification with id 1.
        Robolectric.buildService(AmazonNotificationService.class).create();
        assertNotNull("progress shown", notifications().getNotification(1));
        // This broadcast cancels the upload; the service removes notification 1 and stops.
        app.sendBroadcast(new Intent("AmazonUploadCancelReceiver"));
        waitUntil("the notification to go", () -> notifications().getNotification(1) == null);
        assertEquals(AmazonNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With no active network, the service started next has to end its upload and stop itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AmazonNotificationService service = Robolectric.buildService(AmazonNotificationService.class).create().startCommand(0, 1).get();
        assertNotNull("progress shown", notifications().getNotification(1));
        waitUntil("the upload to stop", () -> shadowOf(service).isStoppedBySelf());
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void signInSchedulesTheDailyRefreshWhichReloadsTheMember() throws Exception {
        User member = signUpMember(newEmail());
        // Sign-up started this service; running its start command is what schedules the alarm read
        // next.
        Robolectric.buildService(BackgroundServiceUpdateUser.class, lastStartedService(BackgroundServiceUpdateUser.class))
                .create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        serverCall("PUT", "users", member, "first_name=Beth");
        // Fires the alarm's PendingIntent directly, in place of waiting a day; the reload that
        // follows picks up the server-side name change made just before.
        alarm.operation.send();
        waitUntil("the member reloaded", () -> "Beth".equals(app().getCurrentUser().getFirstName()));
    }

    @Test
    public void serverSwitchRefusesCallersWithoutTheKey() {
        signUpMember(newEmail());
        // Registers the provider under the package name plus the suffix, the authority the app's
        // own BackDoorConstants Uris use.
        Robolectric.setupContentProvider(GalberiaContentProvider.class, app.getPackageName() + BackDoorConstants.PROVIDER_AUTHORITY_SUFIX);
        ContentResolver resolver = app.getContentResolver();
        Uri server = Uri.parse(new BackDoorConstants(app).getProviderServer());
        // The key is Base64-encoded as the provider expects, but its content is wrong, so the
        // check fails on value, not on format.
        String wrongKey = Base64.encodeToString("not the key".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        ContentValues values = new ContentValues();
        values.put("CONTENT_SERVER", Base64.encodeToString("http://elsewhere.example.org/".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        // Both a wrong key and no key at all must be refused, for query and for update alike.
        for (String key : new String[]{wrongKey, null}) {
            try {
                resolver.query(server, null, key, null, null);
                fail("query answered without the key");
            } catch (UnsupportedOperationException refused) {
                assertEquals("Not Authorized", refused.getMessage());
            }
            try {
                resolver.update(server, values, key, null);
                fail("update accepted without the key");
            } catch (UnsupportedOperationException refused) {
                assertEquals("Not Authorized", refused.getMessage());
            }
        }
        // After the refused calls the app still talks to the test backend and the member stays
        // signed in, so neither call changed anything.
        assertTrue(AppSpecificConstatnts.getBaseApi().startsWith(backend.url()));
        assertNotNull("still signed in", app().getCurrentUser());
    }

    @Test
    public void deepLinkOpensStartPageThenHomeThenTheNamedScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Marks the app as launched before, so the start page goes on to home.
        DeviceResourceHandler.getInstance(app).addToSharedPref("first_time_launch", false);
        loadCard();
        signUpMember(newEmail());
        // A link with no path still reaches the start page, carrying an empty screen name in the
        // link extra.
        assertEquals("a bare link names no screen", "", follow("vinovolo://app").getStringExtra(app.getString(R.string.link_str)));
        Intent start = follow("vinovolo://app/news");
        VinoVoloStartPage page = Robolectric.buildActivity(VinoVoloStartPage.class, start).setup().get();
        // The root check's success callback is called directly; that lets the start page carry on
        // and start home.
        page.onRootVerificationPassed();
        Intent home = nextStarted(page);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home passes the "news" name on and starts the news screen.
        assertEquals(NewsOffers.class.getName(), nextStarted(open(home)).getComponent().getClassName());

        // Each pair gives a link name and the action of the screen home should start for it.
        // "coupons" leads back to home's own action, and a query string may follow the name.
        String[][] routes = {{"edit_profile", app.getString(R.string.INTENT_EDIT_PROFILE)},
                {"Account_History", app.getString(R.string.INTENT_ACCOUNT_HISTORY)},
                {"invite_friends", app.getString(R.string.INTENT_INVITE_FRIENDS)},
                {"coupons", app.getString(R.string.INTENT_HOME)},
                {"locations?store=11", app.getString(R.string.INTENT_STORES)}};
        for (String[] route : routes) {
            // The same home intent is reused for every route, with only its link extra replaced.
            home.putExtra(app.getString(R.string.link_str), route[0]);
            Intent target = nextStarted(Robolectric.buildActivity(HomeActivity.class, home).setup().get());
            assertEquals(route[0], route[1], target.getAction());
        }
        // A link that finds the home screen open reaches it as a new intent.
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class, home).setup();
        nextStarted(running.get());
        // A running home handles a later link in onNewIntent, and the result is the same as with a
        // fresh start.
        running.newIntent(new Intent(home).putExtra(app.getString(R.string.link_str), "edit_profile"));
        assertEquals(app.getString(R.string.INTENT_EDIT_PROFILE), nextStarted(running.get()).getAction());
    }

    /** Opens a link as a browser would and returns the start page it leads to. */
    private Intent follow(String link) {
        // The BROWSABLE category makes the intent match the way a browser's link would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        Activity linking = open(view);
        assertEquals(DeepLinkingActivity.class, linking.getClass());
        // The linking screen finishes at once after handing the link on to the start page.
        assertTrue(linking.isFinishing());
        Intent start = nextStarted(linking);
        assertEquals(VinoVoloStartPage.class.getName(), start.getComponent().getClassName());
        return start;
    }

    private void enter(BeaconManager manager, String uuid, int major) {
        // Minor 7 here matches the minor of the entry region below and the visit path the test
        // builds.
        Beacon beacon = new Beacon(uuid, major, 7, -59, -65);
        // Discovery is reported in a region with no minor before entry into the minor-7 region,
        // the order in which the app receives them.
        assertTrue(manager.reportBeaconsDiscovered(new Region("AppBeaconRegion", uuid, major, null), Collections.singletonList(beacon)));
        assertTrue(manager.reportEnteredRegion(new Region("regionId", uuid, major, 7)));
    }

    private void waitForBeaconRequests(int count) {
        // Counts recorded BeaconRequests on each poll. Waiting for at least count lets a test
        // order an exit after its entry's request has finished.
        waitUntil(count + " beacon requests", () -> {
            int seen = 0;
            // Iterating a synchronizedList requires holding its lock, since Volley may add to it
            // at the same time.
            synchronized (finished) {
                for (Request<?> request : finished) {
                    seen += request instanceof BeaconRequest ? 1 : 0;
                }
            }
            return seen >= count;
        });
    }

    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key and value; an odd count would index past the end and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Waits for the notification with the given text. */
    private static Notification notificationSaying(String text) {
        // The lambda sets a one-element holder; when several notifications carry the text, the
        // last one found wins.
        final Notification[] found = new Notification[1];
        waitUntil("a notification saying " + text, () -> {
            for (Notification notification : notifications().getAllNotifications()) {
                if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                    found[0] = notification;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen a notification opens, as Android resolves its intent. */
    private static String opens(Notification notification) {
        // Reads the intent saved in the notification's PendingIntent and resolves it to the class
        // Android would open.
        return resolve(shadowOf(notification.contentIntent).getSavedIntent()).getComponent().getClassName();
    }

    private boolean broadcastSent(String action) {
        // Sees every broadcast since the last clearBroadcastIntents, not only the newest one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The last start the app asked for of the given service. */
    private Intent lastStartedService(Class<?> type) {
        Intent last = null;
        // Drains the shadow's whole queue of started services, so earlier starts are gone for
        // later calls; the last matching start is kept.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        // Fails the test at once when the app never started that service.
        assertNotNull(type.getSimpleName() + " was not started", last);
        return last;
    }

    /** The member as the server now holds it. */
    private static JsonObject serverMember(User member) {
        // Element 1 of serverCall's result is the response body, parsed as the member's JSON.
        return JsonParser.parseString(serverCall("GET", "users", member, null)[1]).getAsJsonObject();
    }

    /** A call to the server as another of the member's devices would make it: status and body. */
    private static String[] serverCall(String method, String path, User member, String form) {
        try {
            // backend.url() ends with a slash, so the API prefix is appended directly; the
            // member's auth token goes in the Authorization header.
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "api2/mobile/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", member.getAuthToken());
            // A form, when given, is sent as the raw request body; a null form sends no body.
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Bodies of status 400 and above come from the error stream, which is how the 404 in
            // the beacon test is read without an exception.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String[]{String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
            }
        } catch (IOException e) {
            // Any I/O failure becomes an AssertionError, so the test fails instead of the method
            // declaring IOException.
            throw new AssertionError(e);
        }
    }
}
