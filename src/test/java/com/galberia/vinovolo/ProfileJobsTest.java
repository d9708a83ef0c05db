/*
 * Drives the member-profile flows end to end under Robolectric: editing the profile and avatar,
 * finishing a profile after a Facebook login, and inviting friends with a referral code. Helpers
 * at the top build the starting state (a signed-up member, the program card loaded into the app,
 * the home screen) and open screens the way the app does, through intents or drawer rows. Saved
 * fields are checked against the server through onServer, not just the screen. The Facebook tests
 * swap the SDK's executor and hand back login and share results by hand, and the share tests
 * register share apps with the package manager before the invite screen reads them.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.internal.NativeProtocol;
import com.galberia.EditProfileActivity;
import com.galberia.InviteFriendsActivity;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.MyVolley;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.requests.GetUserRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16 edit profile and avatar, J4 Facebook login and profile completion, J17 invite friends. */
@SuppressWarnings("unchecked")
public class ProfileJobsTest extends AppTest {

    /** The Facebook SDK keeps its token in static state from one test to the next: each test begins logged out of Facebook. */
    @Before
    public void facebookLoggedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Fetches the program's card as the start page does, and waits until the app holds it. */
    private static void loadCard() {
        // The listener does nothing and the error listener is null: the call is made only so the
        // app picks up the card, which the wait below checks.
        Card.getCardBasedOnKey(app(), new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> cards) {
            }
        }, null);
        waitUntil("the card", () -> app().getCurrentCard() != null);
    }

    /** A signed-up member on the home screen. */
    private static HomeActivity memberAtHome() {
        // Each call signs up with a new address from newEmail, so the birthday loop gets a
        // different member on each pass.
        signUpMember(newEmail());
        loadCard();
        return open(new Intent(app().getString(R.string.INTENT_HOME)));
    }

    /** Taps the drawer row with the given text and opens the screen it starts (what home opened on its own is passed over). */
    private static <T extends Activity> T openFromDrawer(HomeActivity home, int name) {
        // Clears what home queued on its own start, so nextStarted returns the screen the tapped
        // row starts.
        shadowOf(home).clearNextStartedActivities();
        ListView list = home.findViewById(R.id.content_list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by the resource string's text against each DrawerRecord's name, so a
        // renamed row fails with the AssertionError below instead of tapping the wrong one.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (home.getString(name).equals(((DrawerRecord) adapter.getItem(i)).getName())) {
                // getView builds a fresh row with no convert view, so the row's own click listener
                // has to start the screen.
                adapter.getView(i, null, list).performClick();
                return open(nextStarted(home));
            }
        }
        throw new AssertionError("no drawer row " + home.getString(name));
    }

    /** The member as the server now holds it, through the app's own GET request. */
    private static User onServer() {
        // A one-slot array lets the anonymous listener hand the response back, because a captured
        // local must be effectively final.
        final User[] user = new User[1];
        // The last argument is the current time as a string; with a null error listener, a failed
        // request leaves the slot null and the wait never sees it filled.
        MyVolley.getRequestQueue().add(new GetUserRequest<User>(app(), User.class, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                user[0] = response;
            }
        }, null, String.valueOf(System.currentTimeMillis())));
        waitUntil("the member", () -> user[0] != null);
        return user[0];
    }

    /** Waits for the dialog that shows the given message, and returns it. */
    private static AlertDialog waitForDialog(String message) {
        // All three conditions are checked again on each poll: the latest dialog may be an earlier
        // one, such as a picker or a validation message, so only a showing dialog with exactly
        // this text ends the wait.
        waitUntil("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(messageOf(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted, such as finishing the screen,
        // before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String messageOf(AlertDialog dialog) {
        // The shadow may give no message, as for a date picker; null is passed on, so
        // waitForDialog's equals test returns false instead of throwing.
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    // ---- J16 Edit profile ----------------------------------------------------------------------

    /** Sets the date in the picker the form opened (month zero-based, as the picker takes it) and confirms it. */
    private static void pickDate(int year, int month, int day) {
        // Relies on the picker being the latest alert dialog, so this must run right after the tap
        // that opens it.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        // OK closes the picker and idles the looper, so the chosen date reaches the form's field
        // before the next step.
        clickOk(picker);
    }

    @Test
    public void editProfileFromTheDrawerSavesTheChangedFields() {
        // Two members' birthdays: each is shown as the same day when the profile is opened again.
        String[] birthdays = {"1990-12-25", "1985-03-07"};
        // Each pass signs up a new member, so the two birthdays do not overwrite one another; the
        // phone gets the index as its last digit, giving 5551234560 and then 5551234561.
        for (int i = 0; i < birthdays.length; i++) {
            LocalDate birthday = LocalDate.parse(birthdays[i]);
            EditProfileActivity edit = openFromDrawer(memberAtHome(), R.string.text_EditProfile);
            // The form starts filled with the name the member signed up with, Ann.
            assertEquals("Ann", ((EditText) edit.findViewById(R.id.editTxt_edit_FirstNamePunchAcnt)).getText().toString());
            setText(edit, R.id.editTxt_edit_FirstNamePunchAcnt, "Joan");
            setText(edit, R.id.editTxt_edit_PhonePunchAcnt, "555123456" + i);
            edit.findViewById(R.id.LoginHome_et_Birthdate).performClick();
            // getMonthValue is one-based, so 1990-12-25 gives the picker month 11.
            pickDate(birthday.getYear(), birthday.getMonthValue() - 1, birthday.getDayOfMonth());
            edit.findViewById(R.id.btnUpdateUser).performClick();

            AlertDialog saved = waitForDialog(edit.getString(R.string.profile_updted));
            clickOk(saved);
            // OK on the saved dialog closes the form; the server is then read back rather than the
            // form's fields.
            assertTrue(edit.isFinishing());
            User held = onServer();
            assertEquals("Joan", held.getFirstName());
            assertEquals("555123456" + i, held.getPhoneNumber());
            assertEquals(birthdays[i], held.getBirthday());
            // Reopening the form shows the birthday as month/day/year with zero padding from %02d:
            // 1990-12-25 becomes 12/25/1990 and 1985-03-07 becomes 03/07/1985.
            TextView shown = open(new Intent(app().getString(R.string.INTENT_EDIT_PROFILE))).findViewById(R.id.LoginHome_et_Birthdate);
            assertEquals(String.format("%02d/%02d/%d", birthday.getMonthValue(), birthday.getDayOfMonth(),
                    birthday.getYear()), shown.getText().toString());
        }
    }

    @Test
    public void editProfileRefusesBadFieldsAndShowsTheServersRefusal() {
        // The first member's address is the one the second member later tries to take.
        String taken = newEmail();
        signUpMember(taken);
        // memberAtHome signs up a second member, who is the one edited.
        memberAtHome();
        EditProfileActivity edit = open(new Intent(app().getString(R.string.INTENT_EDIT_PROFILE)));

        // Client checks come first: an empty first name and then a malformed address each bring
        // their own dialog, and neither is dismissed before the next tap.
        setText(edit, R.id.editTxt_edit_FirstNamePunchAcnt, "");
        edit.findViewById(R.id.btnUpdateUser).performClick();
        waitForDialog(edit.getString(R.string.info_text_enterallfld));
        setText(edit, R.id.editTxt_edit_FirstNamePunchAcnt, "Ann");
        setText(edit, R.id.editTxt_edit_EmailPunchAcnt, "not-an-email");
        edit.findViewById(R.id.btnUpdateUser).performClick();
        waitForDialog(edit.getString(R.string.str_error_email));

        setText(edit, R.id.editTxt_edit_EmailPunchAcnt, taken);
        edit.findViewById(R.id.btnUpdateUser).performClick();
        // The server's own text for a duplicate address is shown as is; after OK the form stays
        // open and the name on the server is still Ann.
        AlertDialog refused = waitForDialog("Email has already been taken");
        clickOk(refused);
        assertFalse(edit.isFinishing());
        assertEquals("Ann", onServer().getFirstName());
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndItsUrlSaved() throws Exception {
        memberAtHome();
        // Granted before the form opens, so the take-photo choice can go on to the capture intent
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = open(new Intent(app().getString(R.string.INTENT_EDIT_PROFILE)));
        edit.findViewById(R.id.imgEditProfile).performClick();
        // The source chooser is a plain Dialog, not an AlertDialog, so it is read through
        // ShadowDialog.
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.Dialog_tv_takePhoto).performClick();

        // The camera app gets a FileProvider Uri (res/xml/file_paths: external_files is the app's
        // external files directory) and writes the photo there.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(edit.getString(R.string.app_provider_authority), output.getAuthority());
        assertEquals("external_files", output.getPathSegments().get(0));
        // Maps the content Uri back to a real file: a path /external_files/x.jpg under the app's
        // authority becomes x.jpg in getExternalFilesDir(null), where the photo is written.
        File file = new File(edit.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream photo = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90 gives a small non-empty file,
            // which the upload check below needs.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // Services started earlier are cleared so getNextStartedService returns the upload the
        // camera result starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The result comes with no data intent, as from a camera that wrote to EXTRA_OUTPUT, so
        // the form has to find the photo by the Uri it handed out.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AmazonUploadService.class.getName(), upload.getComponent().getClassName());
        // The upload is given a file path, not the content Uri, and that file must hold the
        // written bytes.
        assertTrue(new File(upload.getStringExtra("EXTRA_Media_Uri")).length() > 0);
        assertTrue(upload.getBooleanExtra(edit.getString(R.string.bool_user_image_upload), false));

        // S3 is absent here: the upload ends where the service broadcasts the object's URL.
        String url = "https://bucket.example.org/avatars/1.jpg";
        // The form listens on this filter; it takes the URL from the broadcast and saves it to the
        // member, which the server read below confirms.
        edit.sendBroadcast(new Intent(Constants.RECEIVER_AWS_IMAGE_URL_INTENT_FILTER)
                .putExtra(Constants.AWS_IMAGE, url).putExtra(Constants.AWS_IMAGE_ERROR, ""));
        waitForDialog(edit.getString(R.string.str_profile_img_update_success));
        assertEquals(url, onServer().getProfileImageUrl());
    }

    // ---- J4 Facebook login and profile completion --------------------------------------------

    /**
     * Holds the Graph requests the Facebook SDK sends on its executor (Facebook's servers are absent
     * here), so that a test can answer them as the SDK delivers a Graph response.
     */
    private static final class GraphRequests implements Executor {
        /**
         * Requests collect in the order their tasks are handed over; nothing here runs them, so
         * their callbacks fire only through answerMe.
         */
        final List<GraphRequest> sent = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            // The task handed to the executor is the AsyncTask's future; its synthetic this$0
            // field points back at the task that owns it.
            try {
                // The SDK runs each GraphRequestAsyncTask through AsyncTask's future, an inner class of the task.
                Field outer = task.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                Object owner = outer.get(task);
                // Only Graph request tasks are kept; any other task is dropped and so never runs.
                if (owner instanceof GraphRequestAsyncTask) {
                    Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
                    requests.setAccessible(true);
                    // getRequests is reached reflectively, which is why setAccessible comes first.
                    sent.addAll((List<GraphRequest>) requests.invoke(owner));
                }
            } catch (ReflectiveOperationException e) {
                // Another SDK task (settings, app events): it would only reach Facebook.
            }
        }

        /** Answers the /me request that asks for the given fields. */
        void answerMe(String fields, JSONObject me) {
            for (GraphRequest request : sent) {
                // Matched on both the path and the fields parameter, so a /me request for other
                // fields is passed over; only the first match is answered.
                if ("me".equals(request.getGraphPath()) && fields.equals(request.getParameters().getString("fields"))) {
                    // The response is built with no connection, the raw JSON text and the parsed
                    // object, and given straight to the request's callback on the test's thread.
                    request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me));
                    return;
                }
            }
            throw new AssertionError("no /me request for " + fields + " in " + sent);
        }
    }

    /**
     * Hands the login activity's Facebook login back as the Facebook SDK would after the member
     * confirmed it on Facebook: the token for the permissions asked, then the Graph /me fields.
     * Returns the result FacebookActivity finished with.
     */
    private static Intent facebookLogin(Activity login, JSONObject me) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(login, FacebookActivity.class.getName());
        assertEquals(8888, started.requestCode);
        // The executor is swapped before FacebookActivity is built so the /me request after login
        // is held; the finally block puts the SDK's static executor back even when an assertion
        // fails, so it does not carry into later tests.
        Executor sdkExecutor = FacebookSdk.getExecutor();
        GraphRequests graph = new GraphRequests();
        FacebookSdk.setExecutor(graph);
        try {
            FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
            ShadowActivity.IntentForResult sdkLogin = startedForResult(facebook, com.facebook.FacebookActivity.class.getName());
            // The login request is read out of the bundle on the SDK activity's intent, so the
            // token carries exactly the permissions FacebookActivity asked for.
            Parcelable request = sdkLogin.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
            Method permissionsOf = requestClass.getDeclaredMethod("getPermissions");
            permissionsOf.setAccessible(true);
            Set<String> permissions = (Set<String>) permissionsOf.invoke(request);
            // The token uses the Graph id as its user id and expires an hour ahead (3600_000 ms),
            // so it is still valid when the app reads it.
            AccessToken token = new AccessToken("fb-token-" + me.getString("id"), FacebookSdk.getApplicationId(),
                    me.getString("id"), permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                    new Date(System.currentTimeMillis() + 3600_000), new Date(), null);
            // createTokenResult wraps the token in the SDK's result type, which goes into the data
            // intent under the LoginFragment result key.
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
            tokenResult.setAccessible(true);
            Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
            shadowOf(facebook).receiveResult(sdkLogin.intent, Activity.RESULT_OK, data);
            // Answered only after the login result, since that result is what makes
            // FacebookActivity send the /me request for id, name, email and birthday.
            graph.answerMe("id,name,email,birthday", me);
            assertTrue(facebook.isFinishing());
            // Clears what the login screen started before, so nextStarted afterwards gives the
            // screen it opens on the Facebook result.
            shadowOf(login).clearNextStartedActivities();
            // The login screen gets FacebookActivity's own result code and intent, as the platform
            // passes them on when it finishes.
            shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
            return shadowOf(facebook).getResultIntent();
        } finally {
            FacebookSdk.setExecutor(sdkExecutor);
        }
    }

    /** The next activity started for a result that is of the given class (Robolectric keeps one queue for all activities). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String className) {
        ShadowActivity.IntentForResult started;
        // Skips queued starts of other classes, including implicit intents with no component,
        // until one matches; each skipped entry is taken off the queue for good.
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started != null && (started.intent.getComponent() == null
                || !className.equals(started.intent.getComponent().getClassName())));
        assertTrue("no " + className + " started", started != null);
        return started;
    }

    private static Activity loginScreen() {
        loadCard();
        // Only the card is loaded before the login screen opens; no member is signed up here.
        return open(new Intent("android.intent.action.vinovolo.LOGINFIRST"));
    }

    @Test
    public void facebookLoginWithoutEmailAsksForTheMissingFieldsThenGoesHome() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.LoginHome_BTN_FBSignUp).performClick();
        String fbId = String.valueOf(System.nanoTime());
        // The Graph answer has an id and a name but no email or birthday, so the app has to send
        // the member to the completion form; the id from nanoTime keeps each run's member new.
        facebookLogin(login, new JSONObject().put("id", fbId).put("name", "Kim Park"));

        CustomSignupFacebookActivity form = open(nextStarted(login));
        assertEquals(fbId, app().getCurrentUser().getFbUserId());
        // The name Kim Park is split, so the first-name field gets Kim; the email field stays
        // blank because Graph gave none.
        assertEquals("Kim", ((EditText) form.findViewById(R.id.LoginHome_et_FirstNamePunchAcnt)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.LoginHome_et_EmailPunchAcnt)).getText().toString());
        String email = newEmail();
        setText(form, R.id.LoginHome_et_EmailPunchAcnt, email);
        assertTrue("Facebook gave no birthday: the member picks one", form.findViewById(R.id.LoginHome_et_Birthdate).isEnabled());
        form.findViewById(R.id.LoginHome_et_Birthdate).performClick();
        // Month 5 is June, so the server is expected to hold 1992-06-14.
        pickDate(1992, 5, 14);
        setText(form, R.id.editTxt_edit_PhonePunchAcnt, "5559876543");
        form.findViewById(R.id.LoginHome_btn_SignUp).performClick();

        clickOk(waitForDialog(form.getString(R.string.profile_updted)));
        assertEquals(app().getString(R.string.INTENT_HOME), nextStarted(form).getAction());
        User held = onServer();
        // The typed address is saved as the secondary email.
        assertEquals(email, held.getSecondaryEmail());
        assertEquals("5559876543", held.getPhoneNumber());
        assertEquals("Kim", held.getFirstName());
        assertEquals("1992-06-14", held.getBirthday());
    }

    @Test
    public void completionFormRefusesMissingFields() throws Exception {
        Activity login = loginScreen();
        // Enters the same flow through a different login button from the sign-up test.
        login.findViewById(R.id.btnLoginInFB).performClick();
        // A one-word name gives no last name to fill in.
        facebookLogin(login, new JSONObject().put("id", String.valueOf(System.nanoTime())).put("name", "Lou"));
        CustomSignupFacebookActivity form = open(nextStarted(login));

        setText(form, R.id.LoginHome_et_EmailPunchAcnt, newEmail());
        form.findViewById(R.id.LoginHome_btn_SignUp).performClick();
        // Only the email is filled at this point, so the all-fields message comes back.
        clickOk(waitForDialog(form.getString(R.string.info_text_enterallfld)));
        setText(form, R.id.LoginHome_et_LastNamePunchAcnt, "Ray");
        setText(form, R.id.editTxt_edit_PhonePunchAcnt, "555");
        form.findViewById(R.id.LoginHome_btn_SignUp).performClick();
        // With the last name in place, a three-digit phone gets the phone error, the form stays
        // open and no phone reaches the server.
        clickOk(waitForDialog(form.getString(R.string.str_error_phone)));
        assertFalse(form.isFinishing());
        assertNull(onServer().getPhoneNumber());
    }

    @Test
    public void cancelledFacebookLoginTellsTheMemberToTryAgain() {
        Activity login = loginScreen();
        login.findViewById(R.id.btnSignInFB).performClick();
        ShadowActivity.IntentForResult started = startedForResult(login, FacebookActivity.class.getName());
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult sdkLogin = startedForResult(facebook, com.facebook.FacebookActivity.class.getName());
        // A cancelled SDK result carries no data; FacebookActivity still finishes, and its result
        // goes on to the login screen, which shows the retry toast and sets no current user.
        shadowOf(facebook).receiveResult(sdkLogin.intent, Activity.RESULT_CANCELED, null);
        assertTrue(facebook.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertEquals(login.getString(R.string.str_login_failed_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(app().getCurrentUser());
    }

    // ---- J17 Invite friends --------------------------------------------------------------------

    /** Puts an app that answers ACTION_SEND text/plain on the device, as the share chooser lists them. */
    private static void installShareApp(String packageName, String label) {
        // A ResolveInfo with a package, an activity name and a label is enough for the popup to
        // list and launch it; each call adds one more match for text/plain sends.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".ShareActivity";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        app.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    /** Taps share and returns the apps the share popup offers. */
    private static ListView sharePopup(InviteFriendsActivity invite) {
        invite.findViewById(R.id.InviteFrndShare).performClick();
        // Waits until the latest dialog is the one holding the share list, since other dialogs may
        // have been shown before it.
        waitUntil("the share popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_share) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_share);
    }

    private static void choose(ListView apps, String label) {
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // The label comes from the package manager, which returns the nonLocalizedLabel set in
            // installShareApp.
            if (label.contentEquals(((ResolveInfo) apps.getAdapter().getItem(i)).loadLabel(apps.getContext().getPackageManager()))) {
                // performItemClick on a freshly built row sends the position to the list's item
                // click listener, as a real tap would.
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
                return;
            }
        }
        throw new AssertionError("the popup does not offer " + label);
    }

    @Test
    public void inviteFriendsFromTheDrawerCopiesAndSharesTheReferralCode() {
        installShareApp("com.android.mms", "Messages");
        installShareApp("com.facebook.orca", "Messenger");
        InviteFriendsActivity invite = openFromDrawer(memberAtHome(), R.string.text_InviteFriends);
        // The code the server holds is what every check below compares with.
        String code = onServer().getReferralCode();
        TextView codeView = invite.findViewById(R.id.InviteFrndInviteCode);
        assertEquals(code, codeView.getText().toString());
        assertTrue(((TextView) invite.findViewById(R.id.InviteFrndDiscText)).getText().toString().contains(code));
        // Tapping the code copies it to the clipboard and shows a toast.
        codeView.performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.str_copied_clipboard), ShadowToast.getTextOfLatestToast());

        // Messenger is offered only where its platform dialog can show (the Messenger app's
        // platform provider, absent here).
        ListView apps = sharePopup(invite);
        // Two apps answer text/plain sends, yet the popup lists one, Messages.
        assertEquals(1, apps.getAdapter().getCount());
        shadowOf(invite).clearNextStartedActivities();
        choose(apps, "Messages");
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.android.mms", sms.getComponent().getPackageName());
        String text = sms.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must carry the code both on its own and inside an invite/ link; passing
        // the text as the message shows it in full if the check fails.
        assertTrue(text, text.contains(code) && text.contains("invite/" + code));
    }

    @Test
    public void missingReferralCodeIsFetchedBeforeSharing() {
        installShareApp("com.android.mms", "Messages");
        memberAtHome();
        // The code is read from the server before the local member is altered.
        String code = onServer().getReferralCode();
        // A member stored without the invite link (e.g. by an earlier version of the app).
        app().getCurrentUser().setReferralPath(null);
        InviteFriendsActivity invite = open(new Intent(app().getString(R.string.INTENT_INVITE_FRIENDS)));
        shadowOf(invite).clearNextStartedActivities();
        choose(sharePopup(invite), "Messages");
        // Choosing an app makes the screen fetch the link again, so both the stored path and the
        // shared text end in invite/ and the code.
        assertTrue(app().getCurrentUser().getReferralPath().endsWith("invite/" + code));
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("invite/" + code));
    }

    @Test
    public void facebookShareOpensTheShareDialogAndReportsThePost() throws Exception {
        installShareApp("com.facebook.katana", "Facebook");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        memberAtHome();
        // A program whose card allows sharing on Facebook.
        Field sharing = Card.class.getDeclaredField("facebookSharing");
        sharing.setAccessible(true);
        sharing.setBoolean(app().getCurrentCard(), true);
        InviteFriendsActivity invite = open(new Intent(app().getString(R.string.INTENT_INVITE_FRIENDS)));
        choose(sharePopup(invite), "Facebook");

        // The SDK's share dialog, which goes on at Facebook; the SDK then hands back the post.
        ShadowActivity.IntentForResult dialog = startedForResult(invite, com.facebook.FacebookActivity.class.getName());
        Bundle post = new Bundle();
        // The bundle's post_id is what the SDK hands back as the post; createProtocolResultIntent
        // puts it into the protocol form that matches the request in dialog.intent.
        post.putString("post_id", "10_20");
        shadowOf(invite).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, post, null));
        // The screen reports the finished post with the share success toast.
        assertEquals(invite.getString(R.string.fb_share_success), ShadowToast.getTextOfLatestToast());
    }
}
