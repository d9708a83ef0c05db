/*
 * Base for the redeem-animation screen: onCreate builds the card utility, reads the location id
 * from the intent, and then loads the dialog helper and the redeem sound. After a redemption,
 * subclasses can call updateBadgeCounts to lower the reward and total-offer badges by one, never
 * below zero. The lifecycle overrides only delegate to super, apart from a screen analytics event
 * on start.
 */
package com.galberia;

import android.os.Bundle;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.Dialogs;
import com.galberia.services.SoundPlayer;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.CardGalberiaUtility;

public abstract class BaseRedeemAnimationActivity extends ConfigCheckActivity {
    protected GalberiaApplication app;
    protected Dialogs dialogs;

    /**
     * Stays -1 until initRedeemResources loads the sound file.
     */
    protected int soundId = -1;
    protected SoundPlayer soundPlayer = null;
    protected String locationId = null;
    protected CardGalberiaUtility cardUtility = null;

    protected abstract void startRedeemAnimation();

    /** Decrements the user's reward and total offer badge counters after a redemption. */
    protected void updateBadgeCounts(boolean isCardRedeemed) {
        int currentBadgeCount = BadgeUtils.getUserRewardBadgeCount(this);
        // Nothing changes unless a card was redeemed and the reward badge is positive; with
        // rewards at 3 and total offers at 5, they become 2 and 4.
        if (isCardRedeemed && currentBadgeCount > 0) {
            --currentBadgeCount;
            BadgeUtils.setUserRewardBadgeCount(this, currentBadgeCount);
            currentBadgeCount = BadgeUtils.getUserTotalOfferCount(this);
            // The total-offer count is lowered only together with the reward count, and only when
            // it is above zero.
            if (currentBadgeCount > 0) {
                --currentBadgeCount;
                BadgeUtils.setUserTotalOfferCount(this, currentBadgeCount);
            }
        }
    }

    /** Sets up the application reference, dialogs and the redeem sound; called from {@code onCreate}. */
    protected void initRedeemResources() {
        app = (GalberiaApplication) getApplicationContext();
        dialogs = new Dialogs(this);
        soundPlayer = new SoundPlayer(this);
        soundId = soundPlayer.loadSoundFile(R.raw.cash_register_drawer_open);
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardUtility = new CardGalberiaUtility(this);
        // The extra key comes from a string resource; if the intent lacks it, locationId stays
        // null.
        locationId = getIntent().getStringExtra(getString(R.string.location_id));
        // Runs last, after the card utility and location id are set, so the sound is loaded once
        // per creation.
        initRedeemResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_CardRedeemAnimation), null);
    }

}
