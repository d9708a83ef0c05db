/*
 * Shows a swipeable detail pager over a list of user rewards passed in the launching intent,
 * starting at a given index. initViews reads the list and index from the intent, then setupPager
 * builds a FragmentStatePagerAdapter over them and selects the start page. The next and previous
 * buttons move currentIndex and the pager, and both the buttons and page scrolls update the arrow
 * icons. Viewing a page marks its reward read once, sending a status request whose success lowers
 * a badge count. A redemption click builds redeemIntent, which is launched directly or after a
 * location selection, and it survives recreation through the saved state bundle.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.fragment.NewsDetailOfferV2Fragment;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.requests.NotificationStatusRequest;
import com.galberia.utilities.BadgeUtils;

import java.util.ArrayList;

public class NewsOffersV2DetailActivity extends BaseActivity implements View.OnClickListener, NewsDetailOfferV2Fragment.INewsDetailOfferV2Fragment {
    /**
     * Rewards shown by the pager, read from the intent extra; null when the extra is absent, and
     * the try blocks and getCount catch the resulting exceptions.
     */
    protected ArrayList<UserReward> userRewards = null;
    protected TabsPagerAdapter tabsPagerAdapter;
    protected ViewPager viewPager;
    protected ImageButton nextButton;
    protected ImageButton previousButton;
    /**
     * Start page and the page moved by the buttons; set from the intent, possibly advanced by
     * skipBirthdayReward, then changed only in onClick, not by swiping.
     */
    protected int currentIndex = 0;
    /**
     * Pending redemption launch, built in onRedemptionClick and saved in onSaveInstanceState so a
     * location selection result can still use it after recreation.
     */
    protected Intent redeemIntent = null;
    protected ArrayList<UserReward> rewardList = new ArrayList<>();

    protected void initViews() {
        setContentView(R.layout.activity_news_v2_detail);
        viewPager = findViewById(R.id.News_V2_Detail_pager);
        nextButton = findViewById(R.id.btnNext);
        previousButton = findViewById(R.id.btnPrevious);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // getSerializableExtra returns null when the extra is missing, and the cast is unchecked.
        userRewards = (ArrayList<UserReward>)
                getIntent().getSerializableExtra(getString(R.string.Extra_UserReward_List));
        currentIndex = getIntent().getIntExtra(getString(R.string.Extra_UserReward_Index), 0);

        // The name check only decides whether skipBirthdayReward runs; an exception from a null
        // list or an out-of-range index is caught and printed only in non-release builds.
        try {
            if (!(userRewards.get(currentIndex).getName() == null)) {
                skipBirthdayReward();
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
    }

    protected void markRewardRead(int i) {
        try {
            // A null readAt means unread; setting it to an empty string right after sending stops
            // the repeated calls from onPageScrolled and onPageSelected from sending the same
            // request again.
            if (userRewards.get(i).getReadAt() == null) {
                sendReadStatus(userRewards.get(i).getId());
                userRewards.get(i).setReadAt("");
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
    }

    protected void sendReadStatus(long rewardId) {
        Response.Listener listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The badge is lowered only when the current card's decreaseBadgeCount returns
                // true, and both the application and the card are null-checked first.
                if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentCard() != null) {
                    if (GalberiaApplication.getAppliation().getCurrentCard().decreaseBadgeCount()) {
                        decrementBadgeCount();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // Failures are ignored; the reward is already marked read locally, so it is not resent
            // while this activity lives.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // The reward id is sent as a string, and the current epoch milliseconds are passed as the
        // last argument.
        MyVolley.getRequestQueue().add(new NotificationStatusRequest(this, "" + rewardId, null, getResources().getString(R.string.str_read_via_app), listener, errorListener, String.valueOf(System.currentTimeMillis())));
    }

    @Override
    protected View addBottomBar() {
        return null;
    }

    // Moves past the reward at the current index when it is a birthday reward.
    protected void skipBirthdayReward() {
        String rewardName=userRewards.get(currentIndex).getName().trim().toLowerCase();
        // For example "  Birthday Reward " trims and lowercases to "birthday reward", so a start
        // index of 0 becomes 1.
        if(rewardName != null && rewardName.contains("birthday reward")){
            currentIndex++;
        }
    }

    protected void setupPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // With three rewards, page 2 disables next and enables previous, page 0 disables
                // previous and enables next, and page 1 enables both; this runs on every scroll
                // callback, not only when a page settles.
                if (page == userRewards.size() - 1) {
                    ((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow_disable);
                }
                if (page > 0) {

                    ((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow);
                }
                if (page == 0) {


                    ((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow_disable);
                }
                if (userRewards.size() - 1 > page) {

                    ((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow);
                }
                // The page given to onPageScrolled is the leftmost visible one, so dragging back
                // toward an earlier page marks it read before it is selected.
                markRewardRead(page);
            }

            @Override
            public void onPageSelected(int i) {
                markRewardRead( i);

            }
        });

        tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(tabsPagerAdapter);
        // Called after setAdapter so the pager has pages to select.
        viewPager.setCurrentItem(currentIndex);
    }

    protected void decrementBadgeCount() {
        // The resource flag chooses which stored count is lowered, the user-level badge count or
        // the user reward badge count; both stop at zero.
        if (!getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
            int badgeCount = User.fetchBadgeCount(this);
            if (badgeCount != 0) {
                badgeCount--;
                User.saveBadgeCount(this, badgeCount, GalberiaApplication.getAppliation().getCurrentUser().getUserId());
            }
        } else {
            int badgeCount = BadgeUtils.getUserRewardBadgeCount(this);
            if (badgeCount != 0) {
                badgeCount--;
                BadgeUtils.setUserRewardBadgeCount(this, badgeCount);
            }
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Each page fragment is built from the reward at its position; the state adapter may
            // destroy and rebuild these as the user pages.
            return NewsDetailOfferV2Fragment.newInstance(userRewards.get(index));
        }

        @Override
        public int getCount() {
            try {
                // A null userRewards throws here and the catch returns 0, so the pager shows no
                // pages.
                return userRewards.size();
            } catch (Exception ex) {
                if (!(GalberiaApplication.getAppliation().isRelease())) {
                    ex.printStackTrace();
                }
                return 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7007: result of the location selector started before redemption
        if (requestCode == 7007) {
            if (resultCode == RESULT_OK) {
                // The stored location id defaults to -1 when none is saved, and is passed on as a
                // string such as "-1".
                int locId = getSharedPreferences("current_user", MODE_PRIVATE).getInt(getString(R.string.location_id), -1);
                // redeemIntent is set by onRedemptionClick and kept across recreation. A result
                // that arrives without one is ignored.
                if (redeemIntent != null) {
                    redeemIntent.putExtra(getString(R.string.location_id), Integer.toString(locId));
                    startActivity(redeemIntent);
                    finish();
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            try {

                // currentIndex is incremented before the pager moves; with three rewards, index 1
                // becomes 2, next is disabled and previous enabled.
                if (userRewards.size() - 1 > currentIndex) {
                    viewPager.setCurrentItem(++currentIndex);
                    if (currentIndex == userRewards.size() - 1) {


                        ((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow_disable);
                    }
                    if (currentIndex > 0) {


                        ((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow);
                    }
                }
            } catch (Exception ex) {
                if (!(GalberiaApplication.getAppliation().isRelease())) {
                    ex.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.btnPrevious) {
            try {


                // Mirrors the next button; index 1 becomes 0, previous is disabled and next is
                // enabled when more pages follow.
                if (currentIndex > 0) {
                    viewPager.setCurrentItem(--currentIndex);
                    if (currentIndex == 0) {

                        ((ImageButton) findViewById(R.id.btnPrevious)).setImageResource(R.drawable.up_arrow_disable);
                    }
                    if (userRewards.size() - 1 > currentIndex) {

                        ((ImageButton) findViewById(R.id.btnNext)).setImageResource(R.drawable.down_arrow);
                    }
                }

            } catch (Exception ex) {
                if (!(GalberiaApplication.getAppliation().isRelease())) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before initViews and setupPager so a location result that arrives after
        // recreation can still launch it.
        if (savedInstanceState != null) {
            redeemIntent = savedInstanceState.getParcelable("redeemIntent");
        }
        // Must run before setupPager, which needs the viewPager, userRewards and currentIndex that
        // initViews sets.
        initViews();
        setupPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("redeemIntent", redeemIntent);
    }

    @Override
    public void onRedemptionClick(UserReward rewardBuffer) {

        Bundle params = new Bundle();
        params.putString(getString(R.string.ga_event_OfferRedemption), getString(R.string.ga_action_OfferRedemption));
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Notifications), params);

        redeemIntent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
        redeemIntent.putExtra(getString(R.string.str_extra_serializable_reward), rewardBuffer);
        redeemIntent.putExtra(getString(R.string.str_reward_intent), true);
        // The resource flag decides whether a location is chosen first; otherwise the redemption
        // screen opens at once and this activity finishes.
        if (getResources().getBoolean(R.bool.showLocationListOnOfferRedemption)) {
            startLocationSelectorActivity(CardAction.REDEEM);
        } else {
            startActivity(redeemIntent);
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including returns from other activities.
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_NewsOffersV2DetailActivity), null);
    }
}
