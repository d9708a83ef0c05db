/*
 * Starts the start page the way the home-screen launcher does and checks that its device check
 * stops the launch on the test host. It checks three things: an alert titled with the
 * device-verification string is showing, no further screen has been started, and confirming the
 * alert finishes the page.
 */
package com.galberia.vinovolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the start page and its device check. */
public class LaunchTest extends AppTest {

    /**
     * Builds a MAIN/LAUNCHER intent that names the start page by class, as the launcher sends it.
     * setup() then takes the activity through create, start and resume, so the device check has
     * already run when the page is returned.
     */
    private VinoVoloStartPage launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
        return Robolectric.buildActivity(VinoVoloStartPage.class, launcher).setup().get();
    }

    @Test
    public void deviceCheckShowsItsAlertOnThisHostAndStopsTheLaunch() {
        VinoVoloStartPage page = launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(page.getString(R.string.str_device_verifcation), shadowOf(alert).getTitle().toString());
        // Nothing may have been started yet, because the alert has to hold the launch until the
        // member answers it.
        assertNull(shadowOf(page).getNextStartedActivity());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click only posts the alert's follow-up, so the main looper is idled before checking
        // that the page is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
