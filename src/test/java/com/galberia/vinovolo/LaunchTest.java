package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galberia.services.DeviceResourceHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.LoyaltyBackend;

/** J1: the start page, its device check, and where it routes behind the check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestVinoVoloApplication.class)
public class LaunchTest {

    private static LoyaltyBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = LoyaltyBackend.start();
        TestVinoVoloApplication.serverUrl = backend.url();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private VinoVoloStartPage launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
        return Robolectric.buildActivity(VinoVoloStartPage.class, launcher).setup().get();
    }

    /** Goes on behind the device check and returns the activity the page starts, resolved as Android would. */
    private String routeBehindCheck(VinoVoloStartPage page) throws InterruptedException {
        page.onRootVerificationPassed();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(page).getNextStartedActivity();
            Thread.sleep(10);
        }
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertTrue(page.isFinishing());
        return target.activityInfo.name;
    }

    @Test
    public void deviceCheckShowsItsAlertOnThisHostAndStopsTheLaunch() {
        VinoVoloStartPage page = launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(page.getString(R.string.str_device_verifcation), shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void firstLaunchOpensTheHelpPager() throws Exception {
        VinoVoloStartPage page = launch();
        assertEquals(Home.class.getName(), routeBehindCheck(page));
        assertFalse(DeviceResourceHandler.getInstance(page).getBooleanFromSharedPref("first_time_launch", true));
    }

    @Test
    public void laterLaunchWithNoMemberOpensLogin() throws Exception {
        DeviceResourceHandler.getInstance(RuntimeEnvironment.getApplication()).addToSharedPref("first_time_launch", false);
        assertEquals(CustomGalberiaLoginActivity.class.getName(), routeBehindCheck(launch()));
    }
}
