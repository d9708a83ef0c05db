/*
 * Shows the current card's business locations as a list, with a detail dialog for the tapped
 * entry, a membership-based background, a drawer menu and a five-tab bottom bar. onCreate puts up
 * a progress dialog. Each resume with network access starts a FeedsTask that reads the locations
 * on a worker thread. Back on the UI thread, the task dismisses the dialog and then builds the
 * adapter, click listener and selection array. mLocations, listAdapter and arrSelection are shared
 * between the task and the click listener, so rows only respond to taps after a load has found at
 * least one location.
 */
package com.galberia.vinovolo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.BaseDrawerActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BottomBarTab;
import com.galberia.models.BusinessLocation;
import com.galberia.models.DrawerRecord;
import com.galberia.models.MembershipLevel;
import com.galberia.models.User;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.state.VinoVoloApplication;
import com.galberia.vinovolo.views.CustomImageView;
import com.galberia.vinovolo.views.SandGlassView;

import java.util.ArrayList;

public class StoresActivity extends BaseDrawerActivity implements SandGlassView.SandGlassListner {
    private ListView mListViewLocations;
    private Bitmap mBackgroundImage;
    private LinearLayout llParentContainer;
    /**
     * Stays null until FeedsTask assigns the current card's location list. A later load with no
     * application or card leaves the previous value in place.
     */
    private ArrayList<BusinessLocation> mLocations = null;
    private ProgressDialog mProgressDialog;
    /**
     * Created on the first tap and reused for every later tap.
     */
    private Dialog mDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built lazily on the first tap; the same inflated view is refilled for each location shown.
     */
    private LocationDetailView mLocationDetailsView;
    private BaseAdapter listAdapter;
    /**
     * One flag per location, allocated in onLocationsLoaded with the list's size. The click
     * listener keeps exactly the tapped index true.
     */
    private boolean arrSelection[];

    /**
     * A new task is created per call because an AsyncTask instance can only be executed once. The
     * single empty-string argument reaches loadLocations but is not read there.
     */
    private void retrieveLocations() {
        FeedsTask feedsTask = new FeedsTask();
        feedsTask.execute(new String[]{""});
    }

    /**
     * Picks the background from the membership level of the current card. Any exception along that
     * lookup chain is printed and leaves the URL null, which gives a transparent background.
     * Otherwise the image is fetched asynchronously and applied when it arrives.
     */
    @Override
    public void changeBackgroundImage() {
        if (mAppState == null) {
            mAppState = (VinoVoloApplication) getApplicationContext();
        }
        String imgBackgroundImgUrl = null;
        try {
            MembershipLevel membershipLevel = mAppState.getBalanceDetails()
                    .getMembershipLevelDetailObject(mAppState.getCurrentCard().getArrListMembershipLevel());
            imgBackgroundImgUrl = membershipLevel.getBGImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imgBackgroundImgUrl == null) {
            llParentContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            llParentContainer.invalidate();
            llParentContainer.invalidate();

        } else {
            // loadImage returns at once; the background only changes later inside
            // onLoadingComplete on success.
            imageLoader.loadImage(imgBackgroundImgUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    // Drops the previously loaded bitmap as soon as a new fetch begins.
                    mBackgroundImage = null;

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
                    mBackgroundImage = arg2;
                    // A null bitmap leaves whatever background the layout already has.
                    if (mBackgroundImage != null) {
                        BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), mBackgroundImage);
                        llParentContainer.setBackgroundDrawable(backgroundDrawable);
                        llParentContainer.invalidate();
                    }

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    // A cancelled load is restarted for the same URI with this same listener, so
                    // it keeps retrying after each cancellation.
                    imageLoader.loadImage(arg0, this);

                }
            });
        }

    }

    @Override
    protected HelperBottomBar.BarType getBarType() {
        return HelperBottomBar.BarType.Images;
    }

    /**
     * The progress dialog is indeterminate and shown before any data exists. It is dismissed by
     * onLocationsLoaded. If onResume finds no network, no task runs, and only the cancelable flag
     * lets the user close it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores, true);
        llParentContainer = (LinearLayout) findViewById(R.id.llMainLayout);
        mProgressDialog = ProgressDialog.show(this, "", "Updating...\t\t\t\t\t", true, false);
        mProgressDialog.setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reloads on every resume, so returning to this screen rebuilds the list with a fresh adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.hasInternetAccess(this)) {
            retrieveLocations();
        }

    }

    /**
     * Only attached after a successful load, so mLocations and arrSelection are non-null and sized
     * to the list when this runs.
     */
    AdapterView.OnItemClickListener locationItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: with three locations and a tap on position 1, the array becomes [false,
            // true, false].
            for (int i = 0; i < arrSelection.length; i++) {
                arrSelection[i] = (i != position) ? false : true;
            }
            BusinessLocation businessLocation = mLocations.get(position);

            if (mDialog == null) {
                // Show Location Information.
                mDialog = new Dialog(StoresActivity.this);
            }
            if (mLocationDetailsView == null) {
                mLocationDetailsView = new LocationDetailView();
            }
            // The same detail view is refilled with the tapped location and set as the dialog
            // content each time.
            mDialog.setContentView(mLocationDetailsView.getLocationDetailsView(businessLocation));
            mDialog.show();
            // Redraws the visible rows after the selection flags change.
            listAdapter.notifyDataSetChanged();

        }
    };

    /**
     * The active tab gets the selected background and no click listener, so tapping the current
     * tab does nothing. Inactive tabs get their click handler.
     */
    private void setBackgroundAndClick(BottomBarTab tab, View view) {
        if (tab.isActive()) {
            view.setBackgroundResource(R.drawable.bottom_tab_selected);
        } else {
            setClick(tab, view);
        }
    }

    /**
     * Tabs without a handler stay unclickable. The handler is read again from the tab at click
     * time.
     */
    private void setClick(final BottomBarTab tab, View view) {
        if (tab.getOnBottomBarClick() != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.getOnBottomBarClick().onClick();
                }
            });
        }
    }

    /**
     * Logs out first. finishOnAuthFail returns false in this class, so the else branch runs: the
     * start page opens with the clear-top flag and a logout extra, and this activity finishes.
     */
    @Override
    protected void logoutUser() {
        GalberiaLogin login = new GalberiaLogin(this);
        login.logout();

        if (finishOnAuthFail())
            performLaunchOnAuthFail();
        else {
            Intent intent = new Intent(getApplicationContext(), VinoVoloStartPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_IS_FROM_LOGOUT", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSandGlassClick(MembershipLevel membershipLevel) {

    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and onPostExecute runs on the UI
     * thread, which is where views are touched.
     */
    private class FeedsTask extends AsyncTask {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received a String[] as its varargs, so params is that same array and the
            // cast succeeds.
            return loadLocations((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // loadLocations returns null on every path, so the Void cast always receives null.
            onLocationsLoaded((Void) result);
        }

        /**
         * Network access is checked again because it may have dropped since onResume. The
         * locations come from the application's current card. When the application or card is
         * null, mLocations keeps its earlier value. The field is written here on the worker thread
         * and read in onPostExecute.
         */
        protected Void loadLocations(String... params) {
            if (!Util.hasInternetAccess(StoresActivity.this)) {
                return null;
            }
            if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentCard() != null) {
                StoresActivity.this.mLocations = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
            }
            return null;
        }

        protected void onLocationsLoaded(Void result) {
            // Any error from dismissing is printed so that the list setup below still runs.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A null or empty list shows the no-network toast and stops. The list, listener and
            // selection array are left as they were.
            if (mLocations == null || mLocations.size() == 0) {
                Toast.makeText(StoresActivity.this, getString(R.string.no_network_access), Toast.LENGTH_LONG).show();
                return;
            }
            // Order of setup: background, list view, a new adapter over mLocations, the click
            // listener, then the selection array. No tap can arrive before this UI-thread method
            // returns, so arrSelection is ready in time.
            if (mLocations != null && mLocations.size() != 0) {
                changeBackgroundImage();
                mListViewLocations = (ListView) findViewById(R.id.lv_stores);
                listAdapter = new StoreAdapter(mLocations, StoresActivity.this);
                mListViewLocations.setAdapter(listAdapter);
                mListViewLocations.setOnItemClickListener(locationItemClickListener);
                arrSelection = new boolean[mLocations.size()];
            }

        }

    }

    /**
     * Wraps view_location_details, inflated once into a wrap-content LinearLayout;
     * getLocationDetailsView refills it per location.
     */
    private class LocationDetailView {
        private CustomImageView imgLocation;
        private CustomImageView imgLocationMap;
        private LinearLayout locationDetailsView;
        private BusinessLocation businessLocation;

        public LocationDetailView() {
            locationDetailsView = new LinearLayout(StoresActivity.this);
            locationDetailsView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            getLayoutInflater().inflate(R.layout.view_location_details, locationDetailsView, true);

            imgLocation = (CustomImageView) locationDetailsView.findViewById(R.id.locationImg);
            imgLocationMap = (CustomImageView) locationDetailsView.findViewById(R.id.locationNavigationImg);
        }

        /**
         * Overwrites the name, the phone text, both headings (cleared when there are no extras)
         * and both images (reset before binding). Returns the same container view each time.
         */
        public View getLocationDetailsView(BusinessLocation location) {
            businessLocation = location;

            TextView txtPhoneNo = (TextView) locationDetailsView
                    .findViewById(R.id.tvStoreNumber);
            final String phone = businessLocation.getPhoneNumber();
            // A null or whitespace-only number clears the text. Otherwise it shows "Phone " plus
            // the number and makes the text open the dialer.
            if (phone == null || phone.trim().length() == 0) {
                txtPhoneNo.setText("");
            } else {
                txtPhoneNo.setVisibility(View.VISIBLE);
                txtPhoneNo.setText("Phone " + phone);

                txtPhoneNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        callIntent.setData(Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    }
                });
            }

            // Name of the place
            TextView tvName = (TextView) locationDetailsView
                    .findViewById(R.id.tvLocationName);
            tvName.setText(businessLocation.getName());


            // Headings are set from the extras when they exist and cleared otherwise.
            if (businessLocation.getLocationExtra() != null) {
                TextView txtHeading1View = (TextView) locationDetailsView
                        .findViewById(R.id.tvHeading1);
                txtHeading1View.setText(businessLocation.getLocationExtra().getHeading1());


                TextView txtHeading2View = (TextView) locationDetailsView
                        .findViewById(R.id.tvHeading2);
                txtHeading2View.setText(businessLocation.getLocationExtra().getHeading2());
            } else {
                ((TextView) locationDetailsView.findViewById(R.id.tvHeading1)).setText("");
                ((TextView) locationDetailsView.findViewById(R.id.tvHeading2)).setText("");
            }

            ArrayList<BusinessLocation.LocationPhotos> arrListlocationPhotos = businessLocation.getArrListlocationPhotos();
            // Reset before binding so a location without photos does not keep the previous
            // location's images.
            imgLocation.resetToDefault();
            imgLocationMap.resetToDefault();


            if (arrListlocationPhotos != null) {
                // Types are matched after trimming, so " airport_map " still counts as the map. If
                // several photos share a type, the last one in the list is the one left bound.
                for (BusinessLocation.LocationPhotos locationPhotos : arrListlocationPhotos) {
                    if (locationPhotos.getImageType().trim().compareTo("business_submitted") == 0) {
                        imgLocation.bindImage(locationPhotos.getPhotoUrl());
                    }
                    if (locationPhotos.getImageType().trim().compareTo("airport_map") == 0) {
                        imgLocationMap.bindImage(locationPhotos.getPhotoUrl());
                    }
                }
            }

            return locationDetailsView;
        }
    }

    /**
     * Adapter over the list passed in; rows show only the location name.
     */
    private class StoreAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<BusinessLocation> arrListLocation;
        private Context context;

        public StoreAdapter(ArrayList<BusinessLocation> arrListLocation, Context context) {
            this.arrListLocation = arrListLocation;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrListLocation.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListLocation.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered and stores a holder in the row's tag.
            // Recycled rows reuse their existing holder.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.list_item_location, parent, false);
                holder = new ViewHolder();

                holder.itemView = (LinearLayout) convertView
                        .findViewById(R.id.itemLinearLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Name of the place
            TextView tvName = (TextView) convertView.findViewById(R.id.tvLocationName);
            // The row is filled by position each time it is bound, and the Arial font is applied
            // on every bind.
            tvName.setText(arrListLocation.get(position).getName());
            Util.setFontArial(context, Typeface.NORMAL, tvName);


            return convertView;
        }
    }

    /**
     * Returning false makes logoutUser open the start page rather than call
     * performLaunchOnAuthFail.
     */
    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    /**
     * Entries appear in the order they are added here. Info and help are always present, and the
     * list always ends with either login or logout.
     */
    @Override
    protected ArrayList<DrawerRecord> buildDrawerRecords() {
        ArrayList<DrawerRecord> drawerRecords = new ArrayList<DrawerRecord>();

        // Invite is omitted only when doShowInviteCode is true and no user is signed in. With the
        // flag false it is always added.
        if (!getResources().getBoolean(R.bool.doShowInviteCode) || GalberiaApplication.getAppliation().getCurrentUser() != null) {
            drawerRecords.add(createInviteFriendsRecord());
        }

        // Short-circuit evaluation means getCurrentCard is only reached when a user is signed in.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()) {
            drawerRecords.add(createPromoCodeRecord());
        }

        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            drawerRecords.add(createEditProfileRecord());
        }

        if (getResources().getBoolean(R.bool.doShowRedemptionHistory) && GalberiaApplication.getAppliation().getCurrentUser() != null) {
            drawerRecords.add(createRedemptionHistoryRecord());
        }

        if (getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getAppliation().getCurrentUser() != null) {
            drawerRecords.add(createAccountHistoryRecord());
        }

        drawerRecords.add(createInfoRecord());
        drawerRecords.add(createNeedHelpRecord());

        if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
            drawerRecords.add(createLoginRecord());
        } else {
            drawerRecords.add(createLogoutRecord());
        }
        return drawerRecords;
    }

    /**
     * Adds five tabs in order: Home, Earn, Status, Stores, Offers. Only Stores is created active.
     */
    @Override
    protected View addBottomBar() {
        helperBottomBar = new HelperBottomBar(this);
        helperBottomBar.addTab(createHomeTab());
        helperBottomBar.addTab(createEarnTab());
        helperBottomBar.addTab(createStatusTab());

        helperBottomBar.addTab(this.createStoresTab());

        helperBottomBar.addTab(createOffersTab());

        return drawBottomBar(getBarType(), helperBottomBar.getTabs());
    }

    protected BottomBarTab createHomeTab() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent("android.intent.action.vinovolo.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        // Home is the only tab given a real image, since drawBottomBar shows an icon instead of
        // text only for the home tab.
        BottomBarTab bottomBarTab = new BottomBarTab(R.drawable.bottom_tab_home, getResources().getString(R.string.str_tab_home), onBottomBarClick, false);
        return bottomBarTab;
    }

    protected BottomBarTab createEarnTab() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent("android.intent.action.vinovolo.HOME");
                // Earn opens the same home action as the Home tab, with the IS_FOR_EARN extra set.
                intent.putExtra("IS_FOR_EARN", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        BottomBarTab bottomBarTab = new BottomBarTab(0, getResources().getString(R.string.str_tab_earn), onBottomBarClick, false);
        return bottomBarTab;
    }

    protected BottomBarTab createStatusTab() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent("android.intent.action.vinovolo.STATUS");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        BottomBarTab bottomBarTab = new BottomBarTab(0, getResources().getString(R.string.str_tab_status), onBottomBarClick, false);
        return bottomBarTab;
    }

    protected BottomBarTab createStoresTab() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent("android.intent.action.vinovolo.STORES");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        // The true flag marks this tab active, so it gets the selected background and no click
        // handler.
        BottomBarTab bottomBarTab = new BottomBarTab(0, getResources().getString(R.string.str_tab_stores), onBottomBarClick, true);
        return bottomBarTab;

    }

    protected BottomBarTab createOffersTab() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent("android.intent.action.vinovolo.NEWS_OFFERS");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        BottomBarTab bottomBarTab = new BottomBarTab(android.R.color.transparent, getResources().getString(R.string.str_tab_offers), onBottomBarClick, false);
        bottomBarTab.setNewsTab(true);

        try {
            // If fetching the badge count fails, the exception is printed and the tab is returned
            // without a count.
            int count = User.fetchBadgeCount(this);
            bottomBarTab.setBadgeCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomBarTab;
    }

    /**
     * Returns null for an empty tab list. Otherwise it inflates the bar and removes the layout's
     * template children. The weight sum is set to the tab count, and each tab gets weight 1, so
     * five tabs each take one fifth of the width.
     */
    public View drawBottomBar(HelperBottomBar.BarType type, ArrayList<BottomBarTab> tabs) {
        if (tabs.size() > 0) {
            LinearLayout bottomBar = null;
            bottomBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.new_bottom_bar, null);
            bottomBar.removeAllViews();
            bottomBar.setWeightSum(tabs.size());
            for (BottomBarTab tab : tabs) {
                View bgTabView = LayoutInflater.from(this).inflate(
                        R.layout.bg_tabbar, null);
                ImageView ivBottomBar = (ImageView) bgTabView.findViewById(R.id.bottomBar_iv);
                TextView tvBottomBar = (TextView) bgTabView.findViewById(R.id.bottomBar_tv);
                // The home tab is recognised by comparing its name with the home string. It shows
                // only its icon, while every other tab hides the icon and shows its name when the
                // name is non-empty.
                if (tab.getName().equals(getResources().getString(R.string.str_tab_home))) {
                    tvBottomBar.setVisibility(View.GONE);
                    ivBottomBar.setImageResource(tab.getImageResource());
                } else {
                    ivBottomBar.setVisibility(View.GONE);
                    if (tab.getName() != null && !tab.getName().equals("")) {
                        tvBottomBar.setVisibility(View.VISIBLE);
                        tvBottomBar.setText(tab.getName());
                    }

                }

                setBackgroundAndClick(tab, bgTabView);
                LinearLayout.LayoutParams pRadioButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
                bottomBar.addView(bgTabView, pRadioButton);
            }
            return bottomBar;
        }
        return null;
    }

    /**
     * Only the row layout is cached; getView still looks up the name view directly.
     */
    private class ViewHolder {
        private LinearLayout itemView;
    }
}
