/*
 * Builds the side navigation drawer shared by subclass activities: a header with avatar, name,
 * email and version text, plus a list of DrawerRecord entries whose click handlers log analytics,
 * start screens through intent actions held in string resources, or log the user out. setDrawer
 * calls initDrawer, which finds the DrawerLayout and calls refreshDrawerHeader. That method
 * rebuilds the adapter from buildDrawerRecords, so the menu follows the current login state, and
 * it runs again on restart and after logout. Logout goes from confirmLogout's dialog to
 * logoutUser, which signs out, then relaunches or refreshes, then clears the Volley cache and the
 * badge counters.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.adaptor.AdaptorDrawerMenu;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public abstract class BaseDrawerActivity extends BaseActivity {
    /**
     * Assigned in initDrawer; the close-on-click handlers and openDrawerMenu read it, and
     * openDrawerMenu skips opening while it is still null.
     */
    protected DrawerLayout drawerLayout;
    /**
     * Replaced on every header refresh by createDrawerAdapter; the scroll-bottom arrow also uses
     * its item count as its scroll target.
     */
    protected AdaptorDrawerMenu drawerAdapter;

    /** Side of the drawer used for opening and closing it. */
    protected int getDrawerGravity() { return Gravity.LEFT; }
    /** Listener that hides the "scroll-down" arrow once the list shows its last item, and shows it otherwise. */
    protected AbsListView.OnScrollListener createHideOnScrollListener(final View viewScrollBottom) {
        // Only onScroll reacts; scroll-state changes are ignored, so visibility is recomputed on
        // every scroll callback.
        return new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView absListView, int i) { }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sum equals the total once the last item is at least partly on screen, for
                // example first 5 plus 4 visible equals 9 items, so the arrow hides; an empty list
                // gives 0 + 0 == 0 and also hides it.
                if (firstVisibleItem + visibleItemCount == totalItemCount) viewScrollBottom.setVisibility(View.GONE);
                else viewScrollBottom.setVisibility(View.VISIBLE);
            }
        };
    }
    /** Runnable that shows/hides the scroll-down arrow based on whether the
     * list is showing its last item; otherwise arms {@code listener}. */
    protected Runnable createBottomArrowRunnable(final ListView listView, final View viewScrollBottom, final AbsListView.OnScrollListener listener) {
        // Meant to be posted to the list so that it runs after layout, when the last visible
        // position and child bottoms have real values.
        return new Runnable() {
            @Override public void run() {
                int lastItemPos = listView.getLastVisiblePosition();
                // Hides the arrow only when the last item is both reached and fully inside the
                // list's height; a last row that is cut off at the bottom still counts as more to
                // scroll.
                if ((lastItemPos == (listView.getCount() - 1))
                        && (listView.getChildAt(lastItemPos).getBottom() <= listView.getHeight())) {
                    viewScrollBottom.setVisibility(View.GONE);
                } else {
                    viewScrollBottom.setVisibility(View.VISIBLE);
                    // The scroll listener is installed only in this branch, so a list that already
                    // fits keeps no listener and the arrow stays hidden.
                    listView.setOnScrollListener(listener);
                }
            }
        };
    }

    /** Wires {@code arrow} to scroll {@code listView} to the end and hide itself. */
    protected void bindScrollBottomArrow(final ListView listView, final View arrow) {
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                arrow.setVisibility(View.GONE);
                // Scrolls to the position equal to the adapter's item count, which is one past the
                // last index, so the list moves all the way to the end.
                listView.smoothScrollToPosition(drawerAdapter.getCount());
            }
        });
    }

    /** Populates {@code drawerVersionTxt} with the app version name. When not targeted at
     * production, also adds the server pointed to, Version Code, Version Name and Framework Version. */
    protected void showVersionInfo(TextView drawerVersionTxt) {
        // Starts as the version label resource followed by versionName; if the package lookup
        // throws, it stays null.
        String version = null;
        try {
            version = getText(R.string.version_Name) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
        }
        // Extra diagnostics are appended only when the configured base API does not contain the
        // production API string.
        if (!AppSpecificConstatnts.getBaseApi().contains(getString(R.string.BASE_PRODUCTION_API))) {
            try {
                // The server shown is the cached admin URL if one is set, otherwise the saved
                // server when the saved-server flag is true, otherwise the development API
                // resource.
                version = version +
                        "\n Points to: " + (!TextUtils.isEmpty(CacheOnApp.getInstance().fetch("GALBERIA_ADMIN_URL")) ? CacheOnApp.getInstance()
                        .fetch("GALBERIA_ADMIN_URL") : (CacheOnApp.getInstance().fetchBoolean("SP_CACHE_IS_SERVER_SAVED") ?
                        CacheOnApp.getInstance().fetch("SP_CACHE_SERVER") : getResources().getString(R.string.BASE_DEVELOPMENT_API)))
                        + ",\nVersion Code: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode +
                        ",\nVersion Name: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName +
                        ",\nFramework Version : 3.3";
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
            }
        }
        drawerVersionTxt.setText(version);
    }

    /** Locates the drawer layout, refreshes the drawer header contents, and
     *  installs {@code drawerListener}. */
    protected void initDrawer(DrawerLayout.DrawerListener drawerListener) {
        // Must run before any drawer open or close call, because those calls go through this
        // field.
        drawerLayout = findViewById(R.id.drawer_layout);
        // Fills the header and the menu before the shadow and listener are attached.
        refreshDrawerHeader();
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // A null listener is allowed and just leaves the drawer with no callbacks.
        if (drawerListener != null) drawerLayout.addDrawerListener(drawerListener);
    }

    protected void refreshDrawerHeader() {
        ImageView drawerAvatar = findViewById(R.id.drawer_avatar);
        TextView drawerUsername = findViewById(R.id.drawer_username);
        TextView drawerUseremail = findViewById(R.id.drawer_useremail);
        ListView drawerContentList = findViewById(R.id.content_list);

        // A new adapter is built each time rather than updated, so entries for login, logout and
        // the other user-only items match the current user.
        createDrawerAdapter();
        drawerContentList.setAdapter(drawerAdapter);
        TextView drawerVersionTxt = findViewById(R.id.drawer_version);
        showVersionInfo(drawerVersionTxt);
        // With a user, the header shows the avatar, full name and email; without one, it falls to
        // the guest branch below.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            // A blank profile square stands in for an empty or failed image URL, and images are
            // cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
                    .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_square)
                    .cacheOnDisc(true)
                    .build();

            // A Facebook id takes priority: the avatar URL comes from the graph URL format string
            // filled with that id.
            if (GalberiaApplication.getAppliation().getCurrentUser().getFbUserId() != null) {
                ImageLoader.getInstance().displayImage(getResources()
                                .getString(R.string.str_fb_graph_url, GalberiaApplication.getAppliation()
                                        .getCurrentUser().getFbUserId()), drawerAvatar,
                        options);
            } else if (getResources().getBoolean(R.bool.enableEditProfileImageEditing)) {
                ImageLoader.getInstance().displayImage(GalberiaApplication
                        .getAppliation().getCurrentUser().getProfileImageUrl(), drawerAvatar, options);
            }

            drawerUsername.setText(User
                    .getCompleteUsername(GalberiaApplication.getAppliation()
                            .getCurrentUser()));

            String presentableEmail = User.getPresentableEmail(GalberiaApplication.getAppliation()
                    .getCurrentUser());

            // The email row is shown only when a presentable email exists.
            if (presentableEmail != null) {
                if (drawerUseremail.getVisibility() != View.VISIBLE)
                    drawerUseremail.setVisibility(View.VISIBLE);
                drawerUseremail.setText(presentableEmail);
            } else {
                // INVISIBLE keeps the row's space for users without an email, while the guest
                // branch uses GONE and drops it.
                drawerUseremail.setVisibility(View.INVISIBLE);
            }
        } else {
            // Guests get the blank avatar, a guest name and no email row.
            drawerAvatar.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
            drawerUsername.setText(getString(R.string.text_GuestUser));
            drawerUseremail.setVisibility(View.GONE);
        }
        // The scroll-bottom arrow is wired only when the resource flag enables it and the layout
        // contains the arrow view.
        if (getResources().getBoolean(R.bool.showScrollBottomArrowInSideMenu)) {
            try {
                View viewScrollBottom = findViewById(R.id.view_scroll_bottom);
                // Returning here is harmless because the arrow setup is the last step of the
                // refresh.
                if (viewScrollBottom == null)
                    return;
                bindScrollBottomArrow(drawerContentList, viewScrollBottom);
                // Posting defers the visibility check until the list has laid out its rows.
                drawerContentList.post(createBottomArrowRunnable(drawerContentList, viewScrollBottom,
                        createHideOnScrollListener(viewScrollBottom)));
            } catch (Exception e) {
                // Errors from the arrow setup are swallowed, and the trace is printed only in
                // non-release builds.
                if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
            }
        }
    }

    protected void createDrawerAdapter() {
        drawerAdapter = new AdaptorDrawerMenu(this, buildDrawerRecords());
    }

    protected ArrayList<DrawerRecord> buildDrawerRecords() {
        ArrayList<DrawerRecord> drawerRecords = new ArrayList<>();

        // Invite Friends is shown when the invite-code flag is off, or when a user is logged in.
        if (!getResources().getBoolean(R.bool.doShowInviteCode) || GalberiaApplication.getAppliation().getCurrentUser() != null)
            drawerRecords.add(createInviteFriendsRecord());
        // The current card is only read when a user exists, because the && stops at a null user.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null &&
                GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()) {
            drawerRecords.add(createPromoCodeRecord());
        }
        if (GalberiaApplication.getAppliation().getCurrentUser() != null)
            drawerRecords.add(createEditProfileRecord());
        if (getResources().getBoolean(R.bool.doShowRedemptionHistory)
                && GalberiaApplication.getAppliation().getCurrentUser() != null)
            drawerRecords.add(createRedemptionHistoryRecord());
        if (getResources().getBoolean(R.bool.doShowAccountHistory)
                && (GalberiaApplication.getAppliation().getCurrentUser() != null)) {
            drawerRecords.add(createAccountHistoryRecord());
        }
        // Info and Need Help appear for every user state; the last entry is Login for guests or
        // Logout for users.
        drawerRecords.add(createInfoRecord());
        drawerRecords.add(createNeedHelpRecord());
        if (GalberiaApplication.getAppliation().getCurrentUser() == null)
            drawerRecords.add(createLoginRecord());
        else
            drawerRecords.add(createLogoutRecord());
        return drawerRecords;
    }

    protected DrawerRecord createLogoutRecord() {
        // Logout only opens a confirmation dialog; the drawer closes right away, whatever the user
        // then chooses.
        return new DrawerRecord(getString(R.string.str_Logout), R.drawable.logout_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
                drawerLayout.closeDrawer(getDrawerGravity());
            }
        });
    }

    protected DrawerRecord createEditProfileRecord() {
        return new DrawerRecord(getString(R.string.text_EditProfile), R.drawable.edit_profile, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is sent before the screen opens, even for guests, for whom
                // openEditProfile does nothing.
                Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_action_ProfileEdition), null);
                openEditProfile();
            }
        });
    }

    protected DrawerRecord createLoginRecord() {
        return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.login_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the drawer first means it is already shut when the user comes back from
                // the login screen.
                drawerLayout.closeDrawer(getDrawerGravity());
                startLoginActivityForLoginOnly();
            }
        });
    }

    protected DrawerRecord createInviteFriendsRecord() {
        return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.invite_friends_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFacebookInvitaion();
            }
        });
    }

    protected DrawerRecord createAccountHistoryRecord() {
        return new DrawerRecord(getString(R.string.str_account_history), R.drawable.account_history, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_screen_AccountHistory), null);
                // Screens are started by implicit intent actions read from string resources, not
                // by class names.
                startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
            }
        });
    }

    protected DrawerRecord createInfoRecord() {
        return new DrawerRecord(getString(R.string.text_Info), R.drawable.info_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Info), null);
                startActivity(new Intent(getString(R.string.INTENT_INFO)));
            }
        });
    }

    protected DrawerRecord createNeedHelpRecord() {
        return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bg = new Bundle();
                // The Need Help event is sent under the Rewards screen name, with one key/value
                // pair taken from string resources.
                bg.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp));
                Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Rewards), bg);
                Util.startEmailActivity(BaseDrawerActivity.this);
            }
        });
    }

    protected DrawerRecord createRedemptionHistoryRecord() {
        return new DrawerRecord(getString(R.string.str_RedemptionHistory), R.drawable.history_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redemption history needs a network connection; offline, the user only sees a
                // short toast.
                if (Util.hasInternetAccess(BaseDrawerActivity.this)) {
                    openRedemptionHistory();
                } else {
                    Toast.makeText(BaseDrawerActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    protected DrawerRecord createPromoCodeRecord() {
        return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponCode();
            }
        });
    }

    protected void openRedemptionHistory() {
        // The user check makes this a no-op for guests, as in openCouponCode and openEditProfile.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null)
            startActivity(new Intent(getString(R.string.INTENT_REDEMPTION_HISTORY)));
    }

    protected void openCouponCode() {
        if (GalberiaApplication.getAppliation().getCurrentUser() != null)
            startActivity(new Intent(getString(R.string.INTENT_COUPON_CODE)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to the application object in the inherited mAppState field.
        mAppState = (GalberiaApplication) getApplicationContext();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the header and the menu when the activity comes back, so a login or logout made
        // in another screen shows up.
        refreshDrawerHeader();
    }

    /**
     * Handle on click event for menu icon that could open drawer menu.
     */
    public void openDrawerMenu(View v) {
        try {
            // Hides the soft keyboard before the drawer slides in over the content.
            Util.hideKeypad(
                    getApplicationContext(), v);

            if (drawerLayout != null) {
                Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_event_OpenDrawerMenu), null);
                drawerLayout.openDrawer(getDrawerGravity());
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    protected void confirmLogout() {
        String email = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
        String usernameEvent = null;
        if (email != null)
            usernameEvent = email;
        else
            usernameEvent = User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser());

        // The dialog is non-blocking; logout happens only in the positive button's handler.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_Logout))
                .setMessage(getString(R.string.str_LogoutConfirmation) + " " + usernameEvent + "?")
                .setNegativeButton(getString(R.string.str_Cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.str_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logoutUser();
                    }
                })
                .show();
    }

    protected void logoutUser() {
        // Session logout runs first, so the refresh below already sees no current user.
        new GalberiaLogin(BaseDrawerActivity.this).logout();

        // Subclasses that finish on auth failure relaunch through performLaunchOnAuthFail; the
        // others just rebuild the drawer as a guest.
        if (finishOnAuthFail())
            performLaunchOnAuthFail();
        else
            refreshDrawerHeader();

        // Cached responses are cleared so that the next user does not get the previous user's
        // data.
        clearVolleyCache();
        resetBadgeCounts();
        // Badges are zeroed before setBadgeCounter redraws them, so the display shows zero counts.
        setBadgeCounter();

    }

    protected void resetBadgeCounts() {
        BadgeUtils.setUserRewardBadgeCount(this, 0);
        BadgeUtils.setUserNewsBadgeCount(this, 0);
        BadgeUtils.setUserTotalOfferCount(this, 0);
    }

    protected void clearVolleyCache() {
        // Clears every cached Volley response, not only the ones for this user.
        MyVolley.getRequestQueue().getCache().clear();
    }

    @Override
    protected void setDrawer() {
        initDrawer(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Each slide step brings the drawer view to the front and lays it out again, so it
                // draws above the main content while it moves.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    protected void openEditProfile() {
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            startActivity(new Intent(getString(R.string.INTENT_EDIT_PROFILE)));
        }
    }

    /**
     * Empty hook that subclasses can override; nothing in this class calls it.
     */
    protected void onDrawerSetupComplete() {
    }
}
