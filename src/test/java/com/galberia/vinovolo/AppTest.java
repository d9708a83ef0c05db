package com.galberia.vinovolo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.internal.FacebookInitProvider;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.GalberiaLoginService;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.LoyaltyBackend;

/**
 * Base of the job tests: runs the app under Robolectric against the backend replacement, with the
 * steps every job test takes (wait for the app's requests, sign a member up, follow the screens the
 * app opens as Android resolves their actions).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestVinoVoloApplication.class)
public abstract class AppTest {

    /**
     * Shared by every test in a class: started once before the first test and stopped after the
     * last.
     */
    protected static LoyaltyBackend backend;
    /**
     * Static, so the count keeps rising across all the tests run in this JVM.
     */
    private static int members;

    @BeforeClass
    public static void startBackend() {
        backend = LoyaltyBackend.start();
        // Set before any test runs, so the application built for each test can read it.
        TestVinoVoloApplication.serverUrl = backend.url();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Robolectric creates no manifest provider, so the Facebook SDK that login screens inflate is set up here. */
    @Before
    public void initFacebook() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    protected static GalberiaApplication app() {
        return GalberiaApplication.getAppliation();
    }

    /** Runs the main looper, on which Volley delivers, until the condition holds (10 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The condition is checked once more after the loop, so one that turns true on the last
        // pass still succeeds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets Volley's network threads finish work that the next idle
                // then delivers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets the requests in flight come back: the main looper runs for about a second. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The wait is only time-based and ends well inside the 10 s limit, so this assertion never
        // fails.
        waitUntil("the looper", () -> System.currentTimeMillis() >= end);
    }

    protected static String newEmail() {
        return "member" + (++members) + "." + System.nanoTime() + "@example.com";
    }

    /** Signs a new member up through the app's own sign-up request; the app stores the member. */
    protected static User signUpMember(String email) {
        // One-element arrays, because the listeners can only capture effectively final variables.
        final User[] created = new User[1];
        final VolleyError[] failed = new VolleyError[1];
        GalberiaLoginService.performCustomerSignUp(RuntimeEnvironment.getApplication(), "Ann", "Lee", email,
                "secret1", null, null, null, null, null, null, null, null,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        created[0] = user;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failed[0] = error;
                    }
                });
        // Either outcome ends the wait, so a refused sign-up fails here with its error instead of
        // timing out.
        waitUntil("sign-up", () -> created[0] != null || failed[0] != null);
        assertNotNull("sign-up refused: " + failed[0], created[0]);
        return created[0];
    }

    /** The next activity the given one started, resolved as Android resolves its intent. */
    protected static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> {
            // The shadow hands each started intent out only once, so the first one found is kept
            // rather than asked for again.
            next[0] = next[0] != null ? next[0] : shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return resolve(next[0]);
    }

    /** Gives an implicit intent the component that answers it; fails when none does. */
    protected static Intent resolve(Intent intent) {
        // Explicit intents are returned unchanged.
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity answers " + intent.getAction(), info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }

    /** Opens the screen the intent names, as Android would, and lets its first requests come back. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The intent is resolved first, so implicit intents also name a class.
            Class<T> type = (Class<T>) Class.forName(resolve(intent).getComponent().getClassName());
            // setup() takes the activity through create, start and resume before the first
            // requests are let through.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
