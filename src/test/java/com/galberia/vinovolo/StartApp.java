package com.galberia.vinovolo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the app under Robolectric, its host, as a launcher would. It starts the
 * backend replacement (AppTest), launches VinoVoloStartPage from the launcher intent, follows each activity
 * the app starts, and prints for each screen its class and its visible texts, buttons and dialogs.
 * Not named *Test, so a plain "mvn test" does not run it; README gives the command.
 */
public class StartApp extends AppTest {

    /** The dialog already printed, so that a later screen does not print it again. */
    private static Dialog printedDialog;

    /**
     * The second launch runs on whatever state the first launch left behind.
     */
    @Test
    public void start() throws Exception {
        System.out.println("== First launch ==");
        launch();
        System.out.println("== Next launch, no member stored ==");
        launch();
    }

    /** Launches the start page, prints the device check, then goes on behind it and follows the app. */
    private void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), VinoVoloStartPage.class.getName());
        VinoVoloStartPage page = Robolectric.buildActivity(VinoVoloStartPage.class, launcher).setup().get();
        print(page);
        // The device check stays in force: on this host it fails and its alert is shown above.
        // Tries begin behind it, through the page's own callback.
        System.out.println("-- behind the device check: onRootVerificationPassed() --");
        // The page's own callback is called directly, so the flow goes on as after a passed device
        // check.
        page.onRootVerificationPassed();
        follow(page);
    }

    /** Follows the activities the app starts, printing each, until none is started. */
    private void follow(Activity from) throws Exception {
        Activity current = from;
        // At most five screens are followed, so screens that keep starting each other cannot loop
        // forever.
        for (int i = 0; i < 5; i++) {
            waitForNetwork();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                // Activities started through the application context go to the application's
                // queue, not the activity's.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                return;
            }
            // An implicit intent is resolved through the package manager to the first activity
            // answering it.
            if (next.getComponent() == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                System.out.println("started: " + next.getAction());
                if (info == null) {
                    System.out.println("  (no activity answers it)");
                    return;
                }
                next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
            waitForNetwork();
            print(current);
        }
    }

    /** Runs the main looper while the app's requests to the backend come back. */
    private static void waitForNetwork() throws InterruptedException {
        // About one second: 100 idles with 10 ms sleeps, so responses from other threads reach the
        // main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printViews(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // printedDialog is static, so a dialog printed in the first launch is not printed again in
        // the second.
        if (dialog != null && dialog.isShowing() && dialog != printedDialog) {
            printedDialog = dialog;
            System.out.println("  dialog:");
            if (dialog instanceof AlertDialog) {
                CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                if (title != null) System.out.println("    title: " + title);
                if (message != null) System.out.println("    message: " + message);
            }
            printViews(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void printViews(View view, String indent) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        } else if (view instanceof EditText) {
            // A field is printed by its hint, not by its content.
            System.out.println(indent + "field: " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println(indent + "button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
    }
}
