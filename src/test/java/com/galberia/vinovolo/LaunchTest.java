package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.galberia.services.DeviceResourceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the start page, its device check, and where it routes behind the check. */
public class LaunchTest extends AppTest {

    private VinoVoloStartPage launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
        return Robolectric.buildActivity(VinoVoloStartPage.class, launcher).setup().get();
    }

    /** Goes on behind the device check and returns the activity the page starts, resolved as Android would. */
    private String routeBehindCheck(VinoVoloStartPage page) {
        page.onRootVerificationPassed();
        Intent next = nextStarted(page);
        assertTrue(page.isFinishing());
        return next.getComponent().getClassName();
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
    public void firstLaunchOpensTheHelpPager() {
        VinoVoloStartPage page = launch();
        assertEquals(Home.class.getName(), routeBehindCheck(page));
        assertFalse(DeviceResourceHandler.getInstance(page).getBooleanFromSharedPref("first_time_launch", true));
    }

    @Test
    public void laterLaunchWithNoMemberOpensLogin() {
        DeviceResourceHandler.getInstance(RuntimeEnvironment.getApplication()).addToSharedPref("first_time_launch", false);
        assertEquals(CustomGalberiaLoginActivity.class.getName(), routeBehindCheck(launch()));
    }
}
