/*
 * Robolectric tests of the account journeys against the test backend: launch routing and version
 * checks, the help pager, email login, sign-up, password reset, invite codes and logout. Each test
 * drives real activities by clicking their views and follows the intents they start, using helpers
 * such as nextStarted, open and waitUntil. It then checks both the screen and the member that the
 * app stores. Server answers arrive asynchronously, so tests wait for dialogs and state instead of
 * reading them at once. Members get fresh emails from newEmail so that tests never share a server
 * account.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.galberia.ForceUpgradeActivity;
import com.galberia.InviteCodeActivity;
import com.galberia.models.User;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.GalberiaLoginService;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.LoyaltyBackend;

/** J1 (version check, stored-member routing), J2 help pager, J3 login/sign-up/forgot password, J5 invite code, J22 logout. */
public class AccountJobsTest extends AppTest {

    /**
     * The login tests sign in members made by signUpMember with this password, so the two must
     * agree; its seven characters clear the sign-up form's minimum of six.
     */
    private static final String PASSWORD = "secret1";

    /** Bluetooth is on, so the login and home screens do not first ask to turn it on (the beacon job). */
    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Launches the start page as the launcher (or the given intent) does and goes on behind the device check. */
    private static VinoVoloStartPage launchBehindCheck(Intent intent) {
        // setup takes the activity through create, start and resume; onRootVerificationPassed is
        // then called by hand so routing goes on as if the device check had passed.
        VinoVoloStartPage page = Robolectric.buildActivity(VinoVoloStartPage.class, intent).setup().get();
        page.onRootVerificationPassed();
        return page;
    }

    private static Intent launcher() {
        // The same main/launcher intent the home screen sends, aimed explicitly at the start page.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(
                RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
    }

    /** The class of the next screen the activity started. */
    private static String next(Activity from) {
        // If nothing was started, or the intent is implicit and so has no component, this throws
        // NullPointerException and the test fails.
        return nextStarted(from).getComponent().getClassName();
    }

    private static void notFirstLaunch() {
        // Clears the first-launch flag so the start page routes past the help pager; without it a
        // launch opens the Home help screen, as the pager tests use.
        DeviceResourceHandler.getInstance(RuntimeEnvironment.getApplication()).addToSharedPref("first_time_launch", false);
    }

    /** A member known to the server but not stored in the app (signed up, then signed out). */
    private static String memberOnServerOnly() {
        String email = newEmail();
        signUpMember(email);
        // Logging out with settle afterwards leaves no stored member, so the later launch routes
        // to login while the account still exists on the server.
        app().logout(null);
        settle();
        return email;
    }

    /** The login screen where a later launch with no member routes. */
    private static CustomGalberiaLoginActivity loginScreen() {
        notFirstLaunch();
        // With no stored member and a launch that is not the first, the start page routes to the
        // login screen.
        return open(nextStarted(launchBehindCheck(launcher())));
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The login form builds its own fields: email, password, login button, forgot-password link. */
    private static View loginForm(Activity login, int index) {
        // Indices follow the order in which GalberiaLoginView.createViews adds its children: 0 is
        // email, 1 is password, 2 is the login button and 3 is the forgot-password link;
        // reordering those adds breaks every caller.
        return ((ViewGroup) login.findViewById(R.id.LoginHome_plv_login)).getChildAt(index);
    }

    /** Waits for the message dialog the screen shows (not its progress spinner) and returns its text. */
    private static String message() {
        // ProgressDialog extends AlertDialog, so it is excluded; otherwise the spinner shown
        // during a request would be read as the answer.
        waitUntil("a message", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(dialog).getMessage().toString();
        // Dismissing through the positive button makes the next message() wait for a fresh dialog
        // instead of finding this one still showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return text;
    }

    /** Whether the server still takes the token (GET users with it). */
    private static boolean serverAccepts(String token) {
        try {
            // Asks the backend directly, not through the app, so the result reflects only the
            // server's view of the token.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api2/mobile/users").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            // Any status other than 200 counts as refused.
            return c.getResponseCode() == 200;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    // ---- J1: launch and routing -----------------------------------------------------------------

    @Test
    public void launchSendsAStoredMemberHomeAndAnUnfinishedFacebookProfileToItsCompletion() {
        notFirstLaunch();
        signUpMember(newEmail());
        // A stored member with a full profile is routed straight to HomeActivity.
        assertEquals(HomeActivity.class.getName(), next(launchBehindCheck(launcher())));

        // Facebook gave no last name: the profile must be completed first.
        final User[] fb = new User[1];
        // Signs up through the service directly with a null last name, so the resulting member's
        // profile is incomplete; the nanoTime suffix keeps the account id unique.
        GalberiaLoginService.performFacebookSignUp(RuntimeEnvironment.getApplication(), "Bo", null, newEmail(), null,
                "fb-token", "fb" + System.nanoTime(), null, null, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        // A one-element array lets the anonymous listener hand the user back,
                        // since it can only capture effectively final locals.
                        fb[0] = user;
                    }
                }, null);
        // The listener runs asynchronously, so the second launch waits until the sign-up has
        // answered.
        waitUntil("the Facebook sign-in", () -> fb[0] != null);
        assertEquals(CustomSignupFacebookActivity.class.getName(), next(launchBehindCheck(launcher())));
    }

    @Test
    public void aVersionOlderThanTheServerMinimumOpensOnlyTheForcedUpgrade() {
        notFirstLaunch();
        // The shadow exposes the installed package's info so that its version code can be changed
        // in place before the launch reads it.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionCode = 0;      // the seed's min_version is 1
        VinoVoloStartPage page = launchBehindCheck(launcher());
        Intent next = nextStarted(page);
        assertEquals(ForceUpgradeActivity.class.getName(), next.getComponent().getClassName());
        // The start page finishes itself, so the user cannot go back behind the upgrade screen.
        assertTrue(page.isFinishing());
        ForceUpgradeActivity upgrade = open(next);
        assertEquals("This version adds receipt check-ins and offers.",
                ((TextView) upgrade.findViewById(R.id.textview_version_note)).getText().toString());
        // After the upgrade intent was taken, nothing else is queued to start.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theVersionNoteIsPostedOnlyWhileTheServerHasANewerVersion() throws Exception {
        notFirstLaunch();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // next() is called only to consume the started intent; two launches with no newer version
        // must post no notification.
        next(launchBehindCheck(launcher()));        // the installed version 1 is the seed's latest
        next(launchBehindCheck(launcher()));
        assertEquals(0, shadowOf(notifications).size());

        // The backend's seed is private, so reflection raises latest_version in place; the finally
        // block restores 1 even if the launch fails, so later tests see the original seed.
        Field seed = LoyaltyBackend.class.getDeclaredField("seed");
        seed.setAccessible(true);
        JsonObject version = ((JsonObject) seed.get(backend)).getAsJsonObject("version");
        version.addProperty("latest_version", 2);
        try {
            next(launchBehindCheck(launcher()));
        } finally {
            version.addProperty("latest_version", 1);
        }
        // The earlier launches posted nothing, so index 0 is the note from this launch.
        assertEquals("This version adds receipt check-ins and offers.", shadowOf(notifications)
                .getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // ---- J2: onboarding help pager ----------------------------------------------------------------

    @Test
    public void helpPagerShowsItsPagesThenSignInOrCloseLeadsAGuestToLogin() {
        // Without notFirstLaunch this launch counts as the first and opens the help screen, class
        // Home.
        Home help = open(nextStarted(launchBehindCheck(launcher())));     // first launch
        ViewPager pager = help.findViewById(R.id.pagerHelp);
        View signIn = help.findViewById(R.id.btnSignInHelp);
        View close = help.findViewById(R.id.imgBtnClose);
        // On the first of three pages only sign-in shows; the tab bar and close button stay
        // hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, help.findViewById(R.id.topTabBar).getVisibility());
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        // On the last page, close replaces sign-in.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, signIn.getVisibility());
        close.performClick();
        // Close starts login through an implicit intent, so it is resolved to a class before
        // comparing; next() would fail on its null component.
        Intent login = shadowOf(help).getNextStartedActivity();
        assertEquals(CustomGalberiaLoginActivity.class.getName(), resolve(new Intent(login)).getComponent().getClassName());
        // A sign-up there returns RESULT_OK: the help screen then opens home (Home.onActivityResult).
        shadowOf(help).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), next(help));
        // Opening home after the result does not finish the help screen, whereas sign-in below
        // does.
        assertFalse(help.isFinishing());

        pager.setCurrentItem(0);
        signIn.performClick();
        assertEquals(CustomGalberiaLoginActivity.class.getName(), next(help));
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpReopenedFromInfoOffersNoSignInAndClosesBackToInfo() {
        // Opened through the action string in INTENT_INFO rather than by class.
        Info info = open(new Intent(RuntimeEnvironment.getApplication().getString(R.string.INTENT_INFO)));
        info.findViewById(R.id.btnInfo).performClick();
        Home help = open(nextStarted(info));
        ViewPager pager = help.findViewById(R.id.pagerHelp);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals(View.GONE, help.findViewById(R.id.btnSignInHelp).getVisibility());
        help.findViewById(R.id.imgBtnClose).performClick();
        assertTrue(help.isFinishing());
        // Closing only finishes back to the info screen; no activity is started.
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    // ---- J3: login, sign-up, forgot password --------------------------------------------------------

    @Test
    public void emailLoginLandsOnHomeWithTheMemberStored() {
        String email = memberOnServerOnly();
        CustomGalberiaLoginActivity login = loginScreen();
        // The existing-account button reveals the panel that holds the login form.
        login.findViewById(R.id.LoginHome_BTN_LoginExistingAccnt).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.LoginSignup_VIEW_Login).getVisibility());
        ((EditText) loginForm(login, 0)).setText(email);
        ((EditText) loginForm(login, 1)).setText(PASSWORD);
        loginForm(login, 2).performClick();

        HomeActivity home = open(nextStarted(login));
        // A successful login both starts home and finishes the login screen.
        assertTrue(login.isFinishing());
        assertEquals(email, app().getCurrentUser().getEmailId());
        // The name shown on home comes from the member the server returned; members made by
        // signUpMember are named Ann.
        assertEquals("Ann", ((TextView) home.findViewById(R.id.tvFirstName)).getText().toString());
    }

    @Test
    public void loginFormRefusesEmptyOrMalformedFieldsAndShowsTheServersRefusal() {
        String email = memberOnServerOnly();
        CustomGalberiaLoginActivity login = loginScreen();
        EditText emailField = (EditText) loginForm(login, 0);
        ((EditText) loginForm(login, 1)).setText(PASSWORD);
        // The email field is still empty, so the empty-field check fires before the format check.
        loginForm(login, 2).performClick();
        assertEquals(login.getString(R.string.info_text_enterallfld), message());
        // Without an @ the text passes the empty check but fails isValidEmail.
        emailField.setText("ann.example.com");
        loginForm(login, 2).performClick();
        assertEquals(login.getString(R.string.str_login_valid_email), message());

        emailField.setText(email);
        ((EditText) loginForm(login, 1)).setText("wrong-password");
        loginForm(login, 2).performClick();
        // The server's refusal text goes to onLoginFailure and is shown as it is.
        assertEquals("Incorrect email or password.", message());
        assertNull(app().getCurrentUser());
        // A failed login stores no member and leaves the screen where it is.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheRequestAndSaysSo() {
        String email = memberOnServerOnly();
        CustomGalberiaLoginActivity login = loginScreen();
        ((EditText) loginForm(login, 0)).setText(email);
        // The forgot-password link reads only the email field; the password may stay empty.
        loginForm(login, 3).performClick();
        // The confirmation is the server's own message, shown through onSuccess(String), not the
        // generic success string.
        assertEquals("Instructions to reset your password were sent to " + email + ".", message());

        ((EditText) loginForm(login, 0)).setText("nobody@example.com");
        loginForm(login, 3).performClick();
        // A well-formed but unknown address passes the local check and is refused by the server.
        assertEquals("No account was found for that email.", message());
    }

    /**
     * The last name is always Lee; an empty phone leaves the optional field blank.
     */
    private static void fillSignUp(Activity login, String first, String email, String password, String confirm, String phone) {
        field(login, R.id.LoginHome_et_FirstNamePunchAcnt).setText(first);
        field(login, R.id.LoginHome_et_LastNamePunchAcnt).setText("Lee");
        field(login, R.id.LoginHome_et_EmailPunchAcnt).setText(email);
        field(login, R.id.LoginHome_et_PasswordPunchAcnt).setText(password);
        field(login, R.id.LoginHome_et_ConfirmPasswordPunchAcnt).setText(confirm);
        field(login, R.id.LoginHome_et_phoneNumber).setText(phone);
    }

    @Test
    public void signUpSendsEveryFieldRightAndOpensTheInviteCode() {
        CustomGalberiaLoginActivity login = loginScreen();
        login.findViewById(R.id.LoginHome_BTN_CreateAccount).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.LoginSignup_VIEW_SignUp).getVisibility());
        String email = newEmail();
        fillSignUp(login, "Ann", email, PASSWORD, PASSWORD, "5551234567");
        field(login, R.id.LoginHome_et_Birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May; setBirthDate adds one, giving
        // 5/17/1990 on screen and 1990-05-17 in the request.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the dialog click before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/17/1990", field(login, R.id.LoginHome_et_Birthdate).getText().toString());
        login.findViewById(R.id.LoginHome_btn_SignUp).performClick();

        Intent next = nextStarted(login);
        // Sign-up leads on to invite code entry with EXTRA_Intent_From_Invite_Code set true.
        assertEquals(InviteCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false));
        assertTrue(login.isFinishing());
        // The stored member is the one the server answered, so each field is checked end to end.
        User member = app().getCurrentUser();     // as the server answered it
        assertEquals("Ann", member.getFirstName());
        assertEquals("Lee", member.getLastName());
        assertEquals(email, member.getEmailId());
        assertEquals("1990-05-17", member.getBirthday());
        assertEquals("5551234567", member.getPhoneNumber());
    }

    @Test
    public void signUpFormRefusesBadFieldsAndATakenEmail() {
        String taken = memberOnServerOnly();
        CustomGalberiaLoginActivity login = loginScreen();
        login.findViewById(R.id.LoginHome_BTN_CreateAccount).performClick();
        View signUp = login.findViewById(R.id.LoginHome_btn_SignUp);
        String email = newEmail();
        // Each row holds the first name, email, password, confirmation, phone and expected
        // message, and breaks one rule while its other fields stay valid.
        String[][] cases = {
                {"Ann", "", PASSWORD, PASSWORD, "", login.getString(R.string.info_text_enterallfld)},
                {"Ann 2", email, PASSWORD, PASSWORD, "", login.getString(R.string.str_error_validfield, "first name")},
                {"Ann", "ann.example.com", PASSWORD, PASSWORD, "", login.getString(R.string.str_error_email)},
                {"Ann", email, "abc", "abc", "", login.getString(R.string.info_text_password_short)},
                {"Ann", email, PASSWORD, "secret2", "", login.getString(R.string.info_text_password_mismatch)},
                {"Ann", email, PASSWORD, PASSWORD, "55512", login.getString(R.string.str_error_phone)},
                {"Ann", taken, PASSWORD, PASSWORD, "", login.getString(R.string.str_email_already_use)},
        };
        // The same form is refilled for each row, and message() dismisses each dialog so the next
        // row waits for its own.
        for (String[] c : cases) {
            fillSignUp(login, c[0], c[1], c[2], c[3], c[4]);
            signUp.performClick();
            // The assertion message lists the row's inputs, so a failure points at its case.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4], c[5], message());
        }
        // No row gets through: no member is stored and no screen is started.
        assertNull(app().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- J5: invite code ------------------------------------------------------------------------------

    private static InviteCodeActivity inviteCodeScreen() {
        // Opened by action string, with the flag set as if the screen had been reached from
        // sign-up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(R.string.INTENT_INVITE_CODE));
        intent.putExtra("EXTRA_Intent_From_Invite_Code", true);
        return open(intent);
    }

    @Test
    public void inviteCodeIsSentWithTheUserUpdateThenHome() {
        // The first member's referral code is the one applied; the second sign-up becomes the
        // current member who applies it.
        String friendsCode = signUpMember(newEmail()).getReferralCode();
        signUpMember(newEmail());
        InviteCodeActivity invite = inviteCodeScreen();
        ((EditText) invite.findViewById(R.id.edittext_invite_code)).setText(" " + friendsCode + " ");
        invite.findViewById(R.id.btn_submit).performClick();
        assertEquals(invite.getString(R.string.str_invite_code_success), message());
        assertEquals(HomeActivity.class.getName(), next(invite));
        assertTrue(invite.isFinishing());

        // The server holds it: a second code is refused.
        InviteCodeActivity again = inviteCodeScreen();
        ((EditText) again.findViewById(R.id.edittext_invite_code)).setText(friendsCode);
        again.findViewById(R.id.btn_submit).performClick();
        // The second screen acts for the same current member, and the server refuses a second code
        // for that account.
        assertEquals("An invite code was already applied to this account.", message());
        assertFalse(again.isFinishing());
    }

    @Test
    public void inviteCodeRefusesABlankOrUnknownCodeAndCanBeSkipped() {
        signUpMember(newEmail());
        InviteCodeActivity invite = inviteCodeScreen();
        invite.findViewById(R.id.btn_submit).performClick();
        // An empty field is refused with the blank-code message.
        assertEquals(invite.getString(R.string.info_text_blank_invite_code), message());
        ((EditText) invite.findViewById(R.id.edittext_invite_code)).setText("NOSUCH");
        invite.findViewById(R.id.btn_submit).performClick();
        assertEquals("The invite code is not valid.", message());
        // Neither refusal moves on from the screen.
        assertNull(shadowOf(invite).getNextStartedActivity());

        // Skipping goes home without applying a code.
        invite.findViewById(R.id.invite_code_btn_skip).performClick();
        assertEquals(HomeActivity.class.getName(), next(invite));
    }

    // ---- J22: logout ---------------------------------------------------------------------------------

    @Test
    public void logoutFromTheDrawerTellsTheServerClearsTheMemberAndReturnsToTheStartPage() {
        notFirstLaunch();
        // The raw token is kept so the test can later ask the server whether it still works.
        String token = signUpMember(newEmail()).getAuthTokenWithoutEncoding();
        HomeActivity home = open(nextStarted(launchBehindCheck(launcher())));
        ListView drawer = home.findViewById(R.id.content_list);
        // The logout entry is the drawer's last item; getView builds its row so it can be clicked,
        // and an entry added after it would break this lookup.
        View logout = drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer);
        assertEquals(home.getString(R.string.str_Logout),
                ((TextView) logout.findViewById(R.id.TuppleDrawer_tv_Title)).getText().toString());
        logout.performClick();
        // Confirms the logout prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent start = nextStarted(home);
        assertEquals(VinoVoloStartPage.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("EXTRA_IS_FROM_LOGOUT", false));
        assertTrue(home.isFinishing());
        assertNull(app().getCurrentUser());
        // The server may drop the token after the screen has changed, so the test polls until the
        // token is refused.
        waitUntil("the server to drop the token", () -> !serverAccepts(token));
        // Relaunching with the logout intent now routes to login because no member is stored.
        assertEquals(CustomGalberiaLoginActivity.class.getName(), next(launchBehindCheck(start)));
    }
}
