package com.galberia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.Version_Notes;

import java.util.ArrayList;

/**
 * Base of the launcher screen. The screen runs its own device check and reports the outcome
 * through the onRootVerification callbacks. Once the device is verified, continueLaunch checks the
 * server version (a forced upgrade ends the launch at ForceUpgradeActivity), loads the card
 * metadata when none is cached or the cached one is stale, and then hands over to proceedToTarget.
 */
public abstract class SplashActivity extends ConfigCheckActivity {

    /**
     * Set when DeepLinkingActivity started this screen with a link, which deepLink then holds.
     */
    protected boolean isFromDeepLinking = false;
    /**
     * Null when the screen was not started from a link.
     */
    protected String deepLink;

    /**
     * Set by the subclass once the device check has passed.
     */
    protected boolean isRootVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DeepLinkingActivity classes pass the link under these two keys.
        isFromDeepLinking = getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false);
        deepLink = getIntent().getStringExtra(getString(R.string.link_str));
    }

    @Override
    protected boolean finishOnAuthFail() {
        // The launcher never needs a member; it routes a guest to login itself.
        return false;
    }

    /**
     * Goes on with the launch after the device check. A failed version request does not block
     * the launch, and neither does a failed card request: the cached card, if any, stays in use.
     */
    protected void continueLaunch() {
        // The two requests run one after the other. The card is requested only after the version
        // request has answered or failed.
        Version_Notes.getServerVersion(this, new Response.Listener<Version_Notes>() {
            @Override
            public void onResponse(Version_Notes versionNotes) {
                // A forced upgrade returns here, so no card request is made.
                if (versionNotes != null && versionNotes.isForceUpgrade()) {
                    openForceUpgrade(versionNotes.getVersionNote());
                    return;
                }
                // A note without a forced upgrade is only announced, and the launch goes on.
                String versionNote = versionNotes != null ? versionNotes.getVersionNote() : null;
                if (!TextUtils.isEmpty(versionNote)) {
                    showNotificationText(versionNote);
                }
                // The note is passed on, so an upgrade screen opened by the card check shows it
                // too.
                loadCardAndProceed(versionNote);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadCardAndProceed(null);
            }
        });
    }

    private void loadCardAndProceed(final String versionNote) {
        if (!isCardNeeded()) {
            proceedToTarget();
            return;
        }
        Card.getCardBasedOnKey(this, new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> cards) {
                // CardAccountsRequest has already stored the first card. It marks it when the
                // server's x-max-android version is newer than this build.
                if (cards != null && cards.size() > 0 && cards.get(0).showForceUpdate()) {
                    openForceUpgrade(versionNote);
                } else {
                    proceedToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proceedToTarget();
            }
        });
    }

    /**
     * True when no card is cached, or the cached one is older than
     * Constants.CARD_FETCH_INTEVAL_IN_HOURS, the same age the rewards screen refetches at.
     */
    private boolean isCardNeeded() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        if (card == null) {
            return true;
        }
        // Integer division drops the part hour. Take an interval of 24: a card 24 h 59 min old
        // gives 24 and is kept, but at 25 h it is refetched. A last-updated time in the future
        // gives a negative age, and that card is kept.
        long diffHours = (System.currentTimeMillis() - card.getCardLastUpdatedOn()) / (60 * 60 * 1000);
        return diffHours > Constants.CARD_FETCH_INTEVAL_IN_HOURS;
    }

    /**
     * Opens the upgrade screen, which cannot be left, and ends the launch.
     */
    private void openForceUpgrade(String versionNote) {
        Intent intent = new Intent(this, ForceUpgradeActivity.class);
        intent.putExtra(Constants.EXTRA_Version_Note, versionNote);
        startActivity(intent);
        // Finished, so the back button from the upgrade screen does not come back here.
        finish();
    }

    /**
     * Opens the first screen once the launch checks are done.
     */
    protected abstract void proceedToTarget();

    /**
     * Picks the next screen for a stored member who may have signed up with Facebook.
     */
    protected abstract void handleFacebookUser();

    protected abstract void launchHomeActivity();

    /**
     * Shows a message, such as the note of a new version, as a notification.
     */
    protected abstract void showNotificationText(String message);

    /**
     * The intent a notification from this screen opens.
     */
    public abstract Intent getNotificationIntent(Context context);

    /**
     * Called by the device check when the device passed it.
     */
    public abstract void onRootVerificationPassed();

    /**
     * Called by the device check when the device failed it. With forceCrashed the failure is not
     * to stop the launch.
     */
    public abstract void onRootVerificationFailed(String msg, boolean forceCrashed);

    /**
     * Called when the device check could not reach its service.
     */
    public abstract void onRootVerificationConnectivityFailed();

    /**
     * Reports a failed device check for analytics.
     */
    public abstract void sendRootVerificationFailedEvent(String screenName, String customHitString);
}
