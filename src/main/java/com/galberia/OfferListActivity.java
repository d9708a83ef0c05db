/*
 * Hosts an OfferListFragment in the activity_offer_list container, adding it in onCreate only when
 * there is no saved state. attachBaseContext wraps the incoming context with the locale wrapper on
 * Android N and later. The fragment's response and error callbacks are implemented as empty
 * methods.
 */
package com.galberia;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.galberia.config.GalberiaLocaleContextWrapper;
import com.galberia.fragment.OfferListFragment;
import com.galberia.models.UserReward;

import java.util.ArrayList;

public class OfferListActivity extends AppCompatActivity implements OfferListFragment.OfferResponseCallback {
    protected void showOfferFragment() {
        OfferListFragment offerListFragment = new OfferListFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one.
        fragmentTransaction.add(R.id.fragment_offers_container, offerListFragment).commit();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Older versions use the unwrapped context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = GalberiaLocaleContextWrapper.wrap(context);
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);
        if (savedInstanceState == null) {
            showOfferFragment();
        }
    }

    @Override
    public void onResponse(ArrayList<UserReward> offers) {

    }

    @Override
    public void onError(VolleyError error) {

    }
}
