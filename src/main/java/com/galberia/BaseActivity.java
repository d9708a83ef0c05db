/*
 * Serves as the base for the app's screens: it wraps each screen's layout in a shared frame,
 * optionally one with a drawer, and fills the footer with a three-tab bottom bar unless a subclass
 * returns null from addBottomBar. Between onResume and onPause it listens for push-notification
 * broadcasts and refreshes the tab badge counts on each one. It also renders QR codes to bitmaps
 * and opens the store picker for check-in or redeem after clearing the saved location.
 */
package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BottomBarTab;
import com.galberia.models.User;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.Util;

import java.util.EnumMap;
import java.util.Map;

public abstract class BaseActivity extends BaseAuthenticationActivity {

    /**
     * Assigned in onCreate from the application context.
     */
    protected GalberiaApplication mAppState;
    /**
     * Replaced by the subclass's class name in onCreate.
     */
    protected String TAG = "BaseActivity";

    /**
     * Set only by the default addBottomBar. When a subclass returns null there, it stays null and
     * setBadgeCounter's calls end in its catch block.
     */
    protected HelperBottomBar helperBottomBar;

    protected View bottomBar;


    /**
     * The base frame must be set before findViewById can find llParentContent for the screen's own
     * layout. The footer is filled or hidden next, and setDrawer runs last, only when the drawer
     * is enabled.
     */
    private void setScreenViewContent(int layoutResID, boolean enabledrawer) {
        super.setContentView(getXmlLayout(enabledrawer));

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, (ViewGroup) findViewById(R.id.llParentContent), true);

        bottomBar = addBottomBar();
        if (bottomBar != null) {
            LinearLayout toolParentLayout = (LinearLayout) findViewById(R.id.llParentFooter);
            toolParentLayout.setVisibility(View.VISIBLE);
            toolParentLayout.addView(bottomBar, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            findViewById(R.id.llParentFooter).setVisibility(View.GONE);
        }

        if (enabledrawer) {
            setDrawer();
        }
    }

    /**
     * Returns FB_MESSENGER whatever type is passed in.
     */
    @Override
    protected InviteType getInviteFrinedType(InviteType inviteType) {
        return InviteType.FB_MESSENGER;
    }

    /**
     * true selects the frame with a drawer, false the plain frame.
     */
    protected int getXmlLayout(boolean enablade) {
        if (enablade)
            return R.layout.activity_base_with_drawer;
        else
            return R.layout.activity_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppState = (GalberiaApplication) getApplicationContext();
        try {
            TAG = getClass().getName();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * On MapStoresActivity this tab is marked selected with a null listener. Elsewhere it opens
     * the store locator, and REORDER_TO_FRONT brings an existing instance forward instead of
     * stacking a new one.
     */
    protected BottomBarTab bottomBarRecordStoreLocator() {
        boolean isSelected = false;
        HelperBottomBar.OnBottomBarClick onClickListner = null;
        if (!(this instanceof MapStoresActivity)) {
            onClickListner = new HelperBottomBar.OnBottomBarClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(
                            getString(R.string.INTENT_STORE_LOCATOR));
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            };
        } else
            isSelected = true;
        return new BottomBarTab(R.drawable.tabbar_store_locator, getString(R.string.str_bottombar_storelocator), onClickListner, isSelected);

    }

    protected BottomBarTab bottomBarRecordRewards() {
        boolean isSelected = false;
        HelperBottomBar.OnBottomBarClick onClickListner = null;
        // On BaseRewardsActivity this tab is marked selected with a null listener. Elsewhere it
        // opens the launcherOnAuthFail action with CLEAR_TOP.
        if (!(this instanceof BaseRewardsActivity)) {
            onClickListner = new HelperBottomBar.OnBottomBarClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(launcherOnAuthFail());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            };

        } else
            isSelected = true;
        return new BottomBarTab(R.drawable.tabbar_rewards, getString(R.string.str_bottombar_rewards), onClickListner, isSelected);
    }

    protected BottomBarTab bottomBarRecordNewsAndOffers() {
        boolean isSelected = false;
        HelperBottomBar.OnBottomBarClick onClickListner = null;
        if (!(this instanceof BaseNewsActivity)) {
            onClickListner = new HelperBottomBar.OnBottomBarClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(
                            getString(R.string.INTENT_NEWS_OFFERS));

                    // The read-via-app marker is written to shared preferences before the news
                    // screen opens.
                    GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE,
                            getResources().getString(R.string.str_read_via_app));
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            };

        } else
            isSelected = true;

        BottomBarTab bottomBarTab = new BottomBarTab(R.drawable.tabbar_news_offers, getString(R.string.str_bottombar_news), onClickListner, isSelected);

        bottomBarTab.setNewsTab(true);

        // If fetching the count throws, the tab keeps its default badge.
        try {
            int counter = User.fetchBadgeCount(this);
            bottomBarTab.setBadgeCount(counter);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return bottomBarTab;
    }

    /**
     * Tabs are added in the order store locator, rewards, then news and offers.
     */
    protected View addBottomBar() {
        helperBottomBar = new HelperBottomBar(this);
        helperBottomBar.addTab(bottomBarRecordStoreLocator());
        helperBottomBar.addTab(bottomBarRecordRewards());
        helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
        View bottomBar = helperBottomBar.drawBottomBar(getBarType());
        return bottomBar;
    }

    protected HelperBottomBar.BarType getBarType() {
        return HelperBottomBar.BarType.Image_Background;
    }

    /**
     * Width and height are in dp and converted to pixels, with error correction level M. Null
     * input or an IllegalArgumentException returns null; other WriterExceptions reach the caller.
     */
    protected Bitmap encodeAsBitmapWithErrorCorrection(String str, int width, int height) throws WriterException {
        if (str == null) {
            return null;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(str, BarcodeFormat.QR_CODE, Util.convertDpToPixel(width, this), Util.convertDpToPixel(height, this), hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int imageWidth = result.getWidth();
        int imageHeight = result.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        // Pixels are laid out row by row at y * width + x; with width 200, module (5, 2) lands at
        // index 405. Set modules become black and all others white.
        for (int y = 0; y < imageHeight; y++) {
            int offset = y * imageWidth;
            for (int x = 0; x < imageWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        return bitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver isn't registered, for example when
        // registration failed in onResume; the catch absorbs that.
        try {
            unregisterReceiver(mReceiverNotification);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hook for subclasses. The receiver calls it before refreshing the badges.
     */
    protected void onReceiveNotification(Context context, Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on every resume, since broadcasts sent while paused were never
        // received.
        setBadgeCounter();
        try {
            registerReceiver(mReceiverNotification, new IntentFilter(
                    Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
     * screen is in the foreground.
     */
    protected BroadcastReceiver mReceiverNotification = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveNotification(context, intent);
            setBadgeCounter();
        }
    };

    protected void setBadgeCounter() {
        try {
            // When allowBadgeforOtherTab is true, the rewards and news tabs get separate counts.
            // Otherwise one count from User.fetchBadgeCount goes to setBadgeCount. Any exception
            // is swallowed.
            if (getResources()
                    .getBoolean(R.bool.allowBadgeforOtherTab)) {
                helperBottomBar.setBadgeCountOnRewardTab(BadgeUtils.getUserRewardBadgeCount(this));
                helperBottomBar.setBadgeCount(BadgeUtils.getUserNewsBadgeCount(this));

            } else
                helperBottomBar.setBadgeCount(User.fetchBadgeCount(this));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every plain setContentView call from a subclass, such as AuthenticationActivity's, goes
     * through the shared frame without a drawer.
     */
    @Override
    public void setContentView(int layoutResID) {
        setScreenViewContent(layoutResID, false);
    }

    public void setContentView(int layoutResID, boolean enabledrawer) {
        setScreenViewContent(layoutResID, enabledrawer);
    }

    /**
     * Empty hook, called only when the drawer layout is enabled.
     */
    protected void setDrawer() {
    }

    /**
     * Clears the saved location in the "current_user" preferences: the name and validation type
     * become null, and the id, latitude and longitude become -1. commit writes this before the
     * picker starts. CHECKIN uses request code 7006 and REDEEM uses 7007. CLEAR_TOP and NO_HISTORY
     * keep the picker out of the back stack.
     */
    protected void startLocationSelectorActivity(CardAction action) {
        Intent locSelectorActivity = new Intent(
                getString(R.string.INTENT_STORE_LIST));
        locSelectorActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        locSelectorActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        SharedPreferences.Editor User = getSharedPreferences("current_user", MODE_PRIVATE)
                .edit();
        User.putString(getString(R.string.selectd_location), null);
        User.putInt(getString(R.string.location_id), -1);
        User.putFloat(getString(R.string.lattitude), -1);
        User.putFloat(getString(R.string.longitude), -1);
        User.putString(getString(R.string.validation_type), null);
        User.commit();

        int requestCode;
        switch (action) {
            case CHECKIN:
                requestCode = 7006;
                break;
            case REDEEM:
                requestCode = 7007;
                break;
            default:
                return;
        }
        startActivityForResult(locSelectorActivity, requestCode);
    }

    /**
     * Selects the request code in startLocationSelectorActivity.
     */
    protected enum CardAction {
        CHECKIN, REDEEM
    }

}
