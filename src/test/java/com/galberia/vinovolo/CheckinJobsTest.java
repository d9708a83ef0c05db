/*
 * Tests earning points by check-in, driven through the screens from launch: the start page opens
 * home, home's Earn tab starts the scanner, and a scanned, typed or photographed receipt leads to
 * the points screen and then to feedback. Helpers chain in that order (launchAsNewMember, earnTab,
 * scan, checkInFromEarnTab). started and startedMatching take intents off a screen's queue of
 * started activities, and build with returnResult hand each result back as Android would. Later
 * tests reach the same server through the app's own request classes (checkIn, balanceOnServer,
 * updateFeedback) and pushes, then follow the details, transaction, survey and social screens to
 * feedback. A @Before hook clears FileProvider's static cache, and MediaStoreProvider answers
 * media-store calls for the feedback-photo upload.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.Response;
import com.galberia.CheckinDetailsActivity;
import com.galberia.CheckinSurveyActivity;
import com.galberia.CustomZxingCaptureActivity;
import com.galberia.GalberiaFirebaseMessagingService;
import com.galberia.GalberiaManualBarcodeActivity;
import com.galberia.StoreListActivity;
import com.galberia.TransactionDetailsActivity;
import com.galberia.amazon.AmazonNotificationService;
import com.galberia.amazon.GalberiaBackgroundService;
import com.galberia.application.MyVolley;
import com.galberia.base.FBTwitterLikeActivity;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.constants.Constants;
import com.galberia.facebook.SocialSitesActivity;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.requests.GalberiaRedemptionRequest;
import com.galberia.services.DeviceResourceHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J7, J7b, J8, J9, J14: earning points by check-in (scan, manual entry, receipt photo) and what follows a check-in. */
public class CheckinJobsTest extends AppTest {

    /** FileProvider keeps the roots it read in a static map, but each test has its own app directories. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static field reached by reflection; if the library renames it,
        // getDeclaredField throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The view under root that shows the text. */
    private static View withText(View root, String text) {
        // contentEquals compares characters, so styled text with spans still matches a plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first in child order; the first match is returned, and null when no view shows the
        // text.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next intent the activity started that matches; others started beside it (other jobs' screens, permission requests) are passed over. */
    private static Intent startedMatching(Activity from, String what, Predicate<Intent> matches) {
        final Intent[] next = new Intent[1];
        waitUntil(what + " to start", () -> {
            // Each poll takes one intent off the queue. Intents that don't match are dropped for
            // good, and once a match is held it is kept until the wait returns.
            Intent intent = shadowOf(from).getNextStartedActivity();
            next[0] = intent != null && matches.test(intent) ? intent : next[0];
            return next[0] != null;
        });
        return next[0];
    }

    /** The intent, as it was started, of the next screen of the class the activity started. */
    private static Intent started(Activity from, Class<?> type) {
        return startedMatching(from, type.getSimpleName(), intent -> {
            // Resolving through the package manager lets implicit intents, started by action,
            // match by their target class as well.
            ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
            return info != null && type.getName().equals(info.activityInfo.name);
        });
    }

    /** Builds a screen started for a result; the started intent stays as it was, to hand the result back. */
    private static <T extends Activity> T build(Class<T> type, Intent started) {
        // A copy is built, so anything the screen does to its intent leaves the original intact as
        // the key receiveResult needs.
        return Robolectric.buildActivity(type, new Intent(started)).setup().get();
    }

    private static void returnResult(Activity to, Intent started, Activity from) {
        // Passes the code and data that from set with setResult back to the screen that started
        // it.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String messageOf(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A new member launches the app: behind the device check the start page loads the card and opens home. */
    private static HomeActivity launchAsNewMember() {
        signUpMember(newEmail());
        // Marks the app as launched before, so the start page goes straight on to home.
        DeviceResourceHandler.getInstance(RuntimeEnvironment.getApplication()).addToSharedPref("first_time_launch", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
        VinoVoloStartPage start = Robolectric.buildActivity(VinoVoloStartPage.class, launcher).setup().get();
        // The device check's success callback is called directly; the start page then loads the
        // card and starts home.
        start.onRootVerificationPassed();
        return open(started(start, HomeActivity.class));
    }

    /** Taps the Earn tab of home and returns the home screen the tab reopens, which asks for the camera. */
    private static HomeActivity earnTab(HomeActivity home) {
        View tab = withText(home.getWindow().getDecorView(), home.getString(R.string.str_tab_earn));
        // The label itself may carry no listener, so the loop climbs to the nearest ancestor that
        // handles clicks.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Tapping Earn starts home again; the new instance is the one that asks for the camera and
        // starts the scanner.
        return open(started(home, HomeActivity.class));
    }

    /** Hands a decoded barcode to the scanner the home screen started (the camera is absent here), and its result back. */
    private static void scan(HomeActivity home, String code) {
        Intent scan = started(home, CustomZxingCaptureActivity.class);
        CustomZxingCaptureActivity scanner = build(CustomZxingCaptureActivity.class, scan);
        // Only the text and the format are given; the raw bytes and result points are null.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        // The scanner's result then goes back to home, which reacts to the code.
        returnResult(home, scan, scanner);
    }

    /** A new member checks a receipt in from the Earn tab; returns the check-in screen. */
    private static GalberiaAnimation checkInFromEarnTab(String code) {
        // Camera and storage are granted up front, so home starts the scanner instead of showing
        // the permission-denied path.
        grantCamera();
        HomeActivity home = earnTab(launchAsNewMember());
        scan(home, code);
        return open(started(home, GalberiaAnimation.class));
    }

    /** The member's points balance as the server now reports it. */
    private static double balanceOnServer() {
        final BalanceDetails[] balance = new BalanceDetails[1];
        // The error listener is null, so a failed balance call leaves the holder empty and the
        // wait cannot succeed.
        BalanceDetails.getBalance(RuntimeEnvironment.getApplication(), response -> balance[0] = response, null);
        waitUntil("the balance", () -> balance[0] != null);
        return balance[0].getPointsBalance();
    }

    /** The camera app writes a photo to the file the FileProvider Uri of the capture intent names. */
    private static File takePhoto(Activity activity, Intent capture) throws Exception {
        // The capture intent carries the Uri the camera should write to; it must use the app's own
        // FileProvider authority.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getString(R.string.app_provider_authority), photo.getAuthority());
        // The Uri's path starts with "/external_files/", and the rest is taken as relative to the
        // external files directory, giving the same file the app expects.
        File file = new File(activity.getExternalFilesDir(null), photo.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes a real 40 by 60 JPEG at quality 90, so the app can decode what it reads back.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void earnTabScansAReceiptAndShowsThePointsThenFeedback() {
        GalberiaAnimation animation = checkInFromEarnTab("101123402550");
        // The code checks in for 25 points, and the server's balance agrees.
        assertEquals("25", text(animation, R.id.tvPointsEarned));
        assertEquals(25, balanceOnServer(), 0);
        // Advances the main looper two seconds, so the delayed move to feedback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The new member's first check-in sets the first-check-in flag on the feedback intent.
        assertTrue(started(animation, GalberiaFeedbackActivity.class).getBooleanExtra("EXTRA_Is_First_Galberia", false));
        assertTrue(animation.isFinishing());
    }

    @Test
    public void receiptWithoutAmountAsksForItBeforeCheckingIn() {
        GalberiaAnimation animation = checkInFromEarnTab("0101777700000");
        Dialog amount = ShadowDialog.getLatestDialog();
        // Submitting with the amount empty shows an alert, and the amount dialog stays open.
        amount.findViewById(R.id.btnCheckin).performClick();
        assertEquals(animation.getString(R.string.str_error_empty_edittext_amt), messageOf(latestAlert()));
        assertTrue(amount.isShowing());
        ((EditText) amount.findViewById(R.id.editTextBarcode)).setText("12.40");
        amount.findViewById(R.id.btnCheckin).performClick();
        // An amount of 12.40 earns 12 points, so the fraction is dropped.
        waitUntil("the points", () -> "12".equals(text(animation, R.id.tvPointsEarned)));
        assertEquals(12, balanceOnServer(), 0);
    }

    @Test
    public void usedReceiptIsRefusedAndManualEntryChecksInAnother() {
        GalberiaAnimation first = checkInFromEarnTab("0101200001000");
        // A second Earn tap from a fresh home rescans the same code, which the server has already
        // used.
        HomeActivity home = earnTab(open(new Intent(first.getString(R.string.INTENT_HOME))));
        scan(home, "0101200001000");
        GalberiaAnimation animation = open(started(home, GalberiaAnimation.class));
        assertEquals("This receipt has already been used for a check-in.", messageOf(latestAlert()));
        // The positive button of the refusal leads to manual entry.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent manualIntent = started(animation, GalberiaManualBarcodeActivity.class);
        GalberiaManualBarcodeActivity manual = build(GalberiaManualBarcodeActivity.class, manualIntent);
        ((EditText) manual.findViewById(R.id.view_edit_text_barcode)).setText("0101200102000");
        manual.findViewById(R.id.view_button_barcode_submit).performClick();
        returnResult(animation, manualIntent, manual);
        waitUntil("the points", () -> "20".equals(text(animation, R.id.tvPointsEarned)));
        // 30 is the first check-in's 10 plus this one's 20, so the refused scan added nothing.
        assertEquals(30, balanceOnServer(), 0);
    }

    @Test
    public void unreadableScanOffersARescanOrManualEntry() {
        grantCamera();
        HomeActivity home = earnTab(launchAsNewMember());
        Intent scan = started(home, CustomZxingCaptureActivity.class);
        CustomZxingCaptureActivity scanner = build(CustomZxingCaptureActivity.class, scan);
        scanner.handleResult(new Result("12AB34", null, null, BarcodeFormat.CODE_128));
        assertEquals(scanner.getString(R.string.str_invalid_barcode), messageOf(latestAlert()));
        // The positive button means rescan. Idling the main looper lets the dialog's action run
        // before the scanner's result goes back to home.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(home, scan, scanner);

        // A rescan starts a new scanner, so its intent is fetched again.
        scan = started(home, CustomZxingCaptureActivity.class);
        scanner = build(CustomZxingCaptureActivity.class, scan);
        scanner.handleResult(new Result("12AB34", null, null, BarcodeFormat.CODE_128));
        // The negative button means manual entry, started by the scanner itself.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent manualIntent = started(scanner, GalberiaManualBarcodeActivity.class);
        GalberiaManualBarcodeActivity manual = build(GalberiaManualBarcodeActivity.class, manualIntent);
        ((EditText) manual.findViewById(R.id.view_edit_text_barcode)).setText("0101500000750");
        manual.findViewById(R.id.view_button_barcode_submit).performClick();
        // The typed code goes back to the scanner first and then, through the scanner's result, to
        // home; the order follows who started whom.
        returnResult(scanner, manualIntent, manual);
        returnResult(home, scan, scanner);
        assertEquals("7", text(open(started(home, GalberiaAnimation.class)), R.id.tvPointsEarned));
    }

    @Test
    public void deniedCameraOpensManualEntryWhichRefusesBadCodes() {
        HomeActivity home = earnTab(launchAsNewMember());
        // Reports the camera refused, with the request code the screen itself asks for the camera
        // with.
        home.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The negative button of the resulting alert opens manual entry.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent manualIntent = started(home, GalberiaManualBarcodeActivity.class);
        GalberiaManualBarcodeActivity manual = build(GalberiaManualBarcodeActivity.class, manualIntent);
        EditText code = manual.findViewById(R.id.view_edit_text_barcode);
        View submit = manual.findViewById(R.id.view_button_barcode_submit);
        submit.performClick();
        assertEquals(manual.getString(R.string.info_text_blank_barcode_number), messageOf(latestAlert()));
        // A code with letters, a 7-digit code and a 14-digit code are each refused with the same
        // message.
        for (String bad : new String[]{"12345ab9", "1234567", "12345678901234"}) {
            code.setText(bad);
            submit.performClick();
            assertEquals(manual.getString(R.string.str_invalid_manual_barcode), messageOf(latestAlert()));
        }
        // No refused code closes the screen.
        assertFalse(manual.isFinishing());
        // Leading and trailing spaces around a 12-digit code are accepted; this code earns 9
        // points.
        code.setText(" 101300100990 ");
        submit.performClick();
        returnResult(home, manualIntent, manual);
        assertEquals("9", text(open(started(home, GalberiaAnimation.class)), R.id.tvPointsEarned));
    }

    @Test
    public void receiptPhotoCheckInChoosesAnImageStoreThenOpensTheCamera() throws Exception {
        grantCamera();
        HomeActivity home = earnTab(launchAsNewMember());
        Intent scan = started(home, CustomZxingCaptureActivity.class);
        CustomZxingCaptureActivity scanner = build(CustomZxingCaptureActivity.class, scan);
        // Opens the list of stores where a receipt is checked in by photo.
        scanner.findViewById(R.id.btnShowList).performClick();

        // No Play services answer here, so the list holds the card's stores that validate by photo.
        Intent storesIntent = started(scanner, StoreListActivity.class);
        StoreListActivity stores = build(StoreListActivity.class, storesIntent);
        ListView list = stores.findViewById(R.id.listViewNearByStores);
        // The list holds one store, named Harbour Road.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Harbour Road", ((BusinessLocation) list.getAdapter().getItem(0)).getName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnResult(scanner, storesIntent, stores);
        returnResult(home, scan, scanner);

        // After the store is chosen, home shows an alert whose positive button starts the camera.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent camera = startedMatching(home, "the camera", intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        takePhoto(home, camera);
        // The home screen is often made again while the camera is open; the photo still comes back to it.
        Bundle saved = new Bundle();
        // Saves and restores home's state into a new instance, as Android does when it recreates
        // the screen while the camera app is in front.
        new Instrumentation().callActivityOnSaveInstanceState(home, saved);
        HomeActivity remade = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(saved).get();
        // The camera's result goes to the remade screen, which starts the points screen for an
        // image check-in.
        shadowOf(remade).callOnActivityResult(7005, Activity.RESULT_OK, null);
        started(remade, GalberiaAnimation.class);
        assertEquals(Card.ValidationType.IMAGE, app().getValidationType());
        // The photo's path is kept in the "current_user" preferences under the image key, and the
        // file there exists.
        assertTrue(new File(home.getSharedPreferences("current_user", 0).getString(home.getString(R.string.image), "")).isFile());

        // A store kept without a validation type leads nowhere.
        home.getSharedPreferences("current_user", 0).edit().remove(home.getString(R.string.validation_type)).commit();
        // With the validation type removed from the preferences, this result starts nothing.
        shadowOf(remade).callOnActivityResult(7006, Activity.RESULT_OK, null);
        assertNull(shadowOf(remade).getNextStartedActivity());
    }

    /** A new member's first check-in; returns the feedback screen the check-in screen opens. */
    private static Intent feedbackAfterCheckIn(String code) {
        GalberiaAnimation animation = checkInFromEarnTab(code);
        // Two seconds on the main looper let the points screen move on to feedback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return started(animation, GalberiaFeedbackActivity.class);
    }

    /** Sends the update the background service sends once the feedback photo is on S3; the server's feedback, or null. */
    private static Feedback updateFeedback(String checkinId, String photoUrl) {
        final Object[] reply = new Object[1];
        // The empty string goes in the argument after the photo URL; the rest mirrors what the
        // background service sends.
        CheckinDetails.updateFeedbackRequestAmazon(RuntimeEnvironment.getApplication(), checkinId, photoUrl, "",
                response -> reply[0] = response, error -> reply[0] = error);
        waitUntil("the feedback update", () -> reply[0] != null);
        // The holder takes either the response or the error, and only a Feedback response is
        // returned, so a refusal gives null.
        return reply[0] instanceof Feedback ? (Feedback) reply[0] : null;
    }

    /**
     * The device's media store, which Robolectric lacks (the host's part): it keeps each inserted
     * row and answers its columns, by the row's Uri or by a DATA = ? selection.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows live only in this provider instance; a row's id is its 1-based position in the
         * list.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert returns id 1, matching the ids query uses.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= rows.size(); id++) {
                ContentValues row = rows.get(id - 1);
                // With no selection, the row whose id ends the Uri matches. Otherwise the row's
                // DATA column is compared with the first argument, so a DATA = ? query finds the
                // photo by its path.
                if (selection == null ? ContentUris.parseId(uri) == id : row.getAsString(MediaStore.Images.Media.DATA).equals(args[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // _ID is answered with the row's position; other columns come from the
                        // inserted values.
                        values[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? id : row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void feedbackSendsRatingAndCommentAndUploadsThePhoto() throws Exception {
        // Registers the provider under the media store's authority, so the app's media-store calls
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent feedbackIntent = feedbackAfterCheckIn("0101300001500");
        // The upload needs keys and a bucket; the bucket name reappears as the first part of the
        // PUT path checked below.
        Card card = app().getCurrentCard();       // the card's storage keys
        card.setAwsAccessKeyId("AKIDEXAMPLE");
        card.setAwsSecretAccessKey("example-secret");
        card.setAwsBucketName("feedback-photos");
        app().setCurrentCard(card);
        GalberiaFeedbackActivity feedback = open(feedbackIntent);
        feedback.findViewById(R.id.Feedback_btn_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_takePhoto).performClick();
        Intent camera = startedMatching(feedback, "the camera", intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        File photo = takePhoto(feedback, camera);
        // Answering the capture with RESULT_OK and no data makes the screen use the file it named
        // and show a thumbnail of it.
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.Feedback_img_thumbnail).getVisibility());

        // The fourth rating choice; the server later reports it as "4.0".
        feedback.findViewById(R.id.rate_4).performClick();
        ((EditText) feedback.findViewById(R.id.Feedback__et_ShareOnFB)).setText("Quick and friendly.");
        // Done posts the rating and comment and goes home.
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        started(feedback, HomeActivity.class);
        // Once the feedback is posted, the photo goes to the upload services (S3 itself is absent here).
        boolean uploading = false;
        // Drains the started services and looks for the notification service, which begins the
        // photo upload.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            uploading |= service.getComponent() != null && AmazonNotificationService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(uploading);
        String checkinId = feedbackIntent.getStringExtra("EXTRA_Checkin_Id");
        // The check-in id is saved in the feedback preferences, where the upload can read it
        // later.
        assertEquals(checkinId, feedback.getSharedPreferences(Constants.SHARED_PREFS_FEEDBACK_VALUES, 0).getString("checkinId", null));

        // S3 is absent: its door is answered here on loopback, as S3 answers a PUT (ETag: the MD5 of what came).
        Map<String, byte[]> stored = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port; the endpoint below reads it back.
        HttpServer s3 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s3.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Keyed by method and path, so the asserts can check both the verb and where the bytes
            // went.
            stored.put(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), body);
            try {
                // The ETag is the body's MD5 as 32 hex digits in quotes. The S3 client compares it
                // with the MD5 of what it sent, so a wrong value would fail the upload.
                exchange.getResponseHeaders().set("ETag", String.format("\"%032x\"",
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(body))));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            // Length -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        s3.start();
        try {
            // The notification service starts the background service at 80 %; it is started here as it would be,
            // and its S3 client is pointed at the door before its upload task runs.
            List<Runnable> tasks = new ArrayList<>();
            // AsyncTask work is collected instead of run, so the client can be repointed before
            // the upload starts.
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            GalberiaBackgroundService service = Robolectric.buildService(GalberiaBackgroundService.class).create().startCommand(0, 1).get();
            // The service's S3 client is private and is reached by reflection.
            Field client = GalberiaBackgroundService.class.getDeclaredField("s3Client");
            client.setAccessible(true);
            AmazonS3Client s3Client = (AmazonS3Client) client.get(service);
            s3Client.setEndpoint("http://127.0.0.1:" + s3.getAddress().getPort());
            // S3's own endpoint names no region, so the client signs as it does for s3.amazonaws.com.
            Field region = AmazonS3Client.class.getDeclaredField("clientRegion");
            region.setAccessible(true);
            // Clearing the client's region makes it sign requests as for the global endpoint,
            // since the loopback endpoint names none.
            region.set(s3Client, null);
            // Runs the collected upload tasks now that the client points at loopback; settle lets
            // the work they queue finish.
            tasks.forEach(Runnable::run);
            settle();
            assertTrue("the service ends once the photo is sent", shadowOf(service).isStoppedBySelf());
        } finally {
            // Stopping the server in finally frees the port even when an assert fails.
            s3.stop(0);
        }
        assertEquals(1, stored.size());
        String put = stored.keySet().iterator().next();
        // The path starts with the bucket and contains the Android feedback folder.
        assertTrue(put, put.startsWith("PUT /feedback-photos/") && put.contains("/Android/Feedback/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.get(put));

        // An update with an empty photo URL returns the feedback the server now holds.
        Feedback saved = updateFeedback(checkinId, "");
        assertEquals("4.0", saved.getRating());
        assertEquals("Quick and friendly.", saved.getMessage());
        // The photo URL starts with the loopback endpoint and the PUT path, followed by a query
        // string.
        assertTrue(saved.getPhotoUrl(), saved.getPhotoUrl().startsWith("http://127.0.0.1:" + s3.getAddress().getPort() + put.substring(4) + "?"));
    }

    @Test
    public void firstCheckInOffersTheSocialPagesAndEmptyFeedbackIsNotSent() {
        Intent feedbackIntent = feedbackAfterCheckIn("0101300201500");
        GalberiaFeedbackActivity feedback = open(feedbackIntent);
        FBTwitterLikeActivity social = open(started(feedback, FBTwitterLikeActivity.class));
        // The first check-in offers the social pages, and the Facebook button is shown.
        assertEquals(View.VISIBLE, social.findViewById(R.id.btn_fb).getVisibility());
        social.findViewById(R.id.btn_twitter).performClick();
        SocialSitesActivity twitter = open(started(social, SocialSitesActivity.class));
        // The Twitter screen closes at once and hands the handle's page to a VIEW intent.
        assertTrue(twitter.isFinishing());
        Intent view = startedMatching(twitter, "the handle's page", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("twitter://user?screen_name=rewardsclub", view.getDataString());
        // Facebook does not answer here, so its page opens in the screen's WebView.
        social.findViewById(R.id.btn_fb).performClick();
        WebView page = open(started(social, SocialSitesActivity.class)).findViewById(R.id.webView1);
        // No Facebook app answers here, so the page loads in the screen's WebView.
        waitUntil("the page", () -> "https://example.com/rewards-page".equals(shadowOf(page).getLastLoadedUrl()));

        // Done with no rating, comment or photo goes home and sends nothing.
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();
        started(feedback, HomeActivity.class);
        // The server refuses this update and updateFeedback gives null, so nothing was posted for
        // the check-in.
        assertNull(updateFeedback(feedbackIntent.getStringExtra("EXTRA_Checkin_Id"), "https://files.example.org/feedback/2.jpg"));
    }

    /** The member checks a receipt in at the till; returns the check-in the server recorded. */
    private static CheckinDetails checkIn(String code) {
        final CheckinDetails[] checkin = new CheckinDetails[1];
        MyVolley.getRequestQueue().add(new GalberiaCheckinRequest<CheckinDetails>(RuntimeEnvironment.getApplication(),
                Collections.singletonMap("bar_code", code), response -> checkin[0] = response, null, String.valueOf(System.currentTimeMillis())));
        waitUntil("the check-in", () -> checkin[0] != null);
        return checkin[0];
    }

    /** Hands a push for the member, as Firebase delivers it, to the app's messaging service. */
    private static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("u", app().getCurrentUser().getUserId());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(GalberiaFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void checkInPushShowsThePointsAtHomeThenLeadsToFeedback() {
        HomeActivity home = launchAsNewMember();
        CheckinDetails checkin = checkIn("0101400002000");
        // "i" names the check-in and "p" the points, which makes home show a congratulations alert
        // with the payload text.
        push("i", checkin.getCheckinId(), "l", "11", "p", "20", "payload", "You earned 20 points at Main Street.");
        waitUntil("the congratulations", () -> latestAlert() != null && latestAlert().isShowing());
        assertEquals(home.getString(R.string.str_congrats), shadowOf(latestAlert()).getTitle().toString());
        assertEquals("You earned 20 points at Main Street.", messageOf(latestAlert()));
        // The positive button opens the check-in details screen.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The screen is made again after a rotation, and still shows the points.
        CheckinDetailsActivity details = Robolectric.buildActivity(CheckinDetailsActivity.class,
                started(home, CheckinDetailsActivity.class)).setup().recreate().get();
        assertEquals("20", text(details, R.id.txtPointsUpdateMsg));
        details.findViewById(R.id.btnMoveNext).performClick();
        assertEquals(checkin.getCheckinId(), started(details, GalberiaFeedbackActivity.class).getStringExtra("EXTRA_Checkin_Id"));
    }

    @Test
    public void transactionPushShowsTheTransactionFromTheServer() {
        HomeActivity home = launchAsNewMember();
        CheckinDetails checkin = checkIn("0101400103000");
        // "t" names a transaction; home opens its details, filled in from the server.
        push("t", checkin.getCheckinId(), "payload", "Thank you for your visit.");
        TransactionDetailsActivity transaction = open(started(home, TransactionDetailsActivity.class));
        assertEquals("You have earned 30 points", text(transaction, R.id.txtCheckinMsg));
        transaction.findViewById(R.id.btnMoveNext).performClick();
        assertEquals(checkin.getCheckinId(), started(transaction, GalberiaFeedbackActivity.class).getStringExtra("EXTRA_Checkin_Id"));

        // A points redemption names no reward of the card; its transaction opens with the check-in text empty.
        final RedeemInfo[] redeemed = new RedeemInfo[1];
        // Redeems 10 points through the app's own request class; the redemption's id is then
        // pushed as a transaction.
        MyVolley.getRequestQueue().add(new GalberiaRedemptionRequest<RedeemInfo>(app(), Collections.singletonMap("redeemed_points", "10"),
                info -> redeemed[0] = info, null, String.valueOf(System.currentTimeMillis())));
        waitUntil("the redemption", () -> redeemed[0] != null);
        push("t", redeemed[0].getId(), "payload", "Thank you for your visit.");
        assertEquals("", text(open(started(home, TransactionDetailsActivity.class)), R.id.txtCheckinMsg));

        // A transaction the server does not know shows nothing, and the button only closes the screen.
        push("t", "99999", "payload", "Thank you for your visit.");
        transaction = open(started(home, TransactionDetailsActivity.class));
        assertEquals("", text(transaction, R.id.txtCheckinMsg));
        transaction.findViewById(R.id.btnMoveNext).performClick();
        assertTrue(transaction.isFinishing());
    }

    @Test
    public void checkInWithASurveyOpensTheSurveyPageBeforeFeedback() {
        launchAsNewMember();
        CheckinDetails checkin = checkIn("0101400204000");
        // As the library's points animation opens the details, with the check-in the server returned.
        CheckinDetailsActivity details = open(new Intent(app().getString(R.string.INTENT_CHECKIN_DETAILS)).putExtra("EXTRA_Checkin_Detail", checkin));
        assertEquals("40", text(details, R.id.txtPointsUpdateMsg));
        details.findViewById(R.id.btnMoveNext).performClick();
        CheckinSurveyActivity survey = open(started(details, CheckinSurveyActivity.class));
        WebView page = survey.findViewById(R.id.webViewSurvey);
        // The survey page loads from the backend's surveys path, ending in the check-in id.
        assertEquals(backend.url() + "api2/mobile/surveys/" + checkin.getCheckinId(), shadowOf(page).getLastLoadedUrl());
        survey.findViewById(R.id.btnMoveNext).performClick();
        // After the survey, feedback opens for the same check-in.
        assertEquals(checkin.getCheckinId(), started(survey, GalberiaFeedbackActivity.class).getStringExtra("EXTRA_Checkin_Id"));
    }
}
