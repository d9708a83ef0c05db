/*
 * Shows a rating bar for one profile field and reports each rating change to the host activity,
 * which must implement OnAnswerUpdated. The INDEX argument picks the field from the current card's
 * profile fields. In edit mode, the current user's saved answer for that field's code is read from
 * the application and shown on the bar.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.ProfileFields;

public class RatingsFragment extends Fragment {
    private View viewRoot = null;
    private OnAnswerUpdated onOptionClicked = null;
    private RatingBar ratingBar = null;
    private boolean isInEditMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast runs at attach time, so a host that lacks the interface throws
            // ClassCastException here rather than on the first rating change.
            onOptionClicked = (OnAnswerUpdated) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onDataPass");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_ratings, container, false);
        ratingBar = (RatingBar) viewRoot.findViewById(R.id.addition_profile_ratings);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // The rating is cut to an int before it is sent as text, so a half-star value such
                // as 3.5 is reported as "3".
                String value = "" + (int) rating;
                onOptionClicked.onAddedTextInInput(value);
            }
        });
        Bundle bundle = getArguments();
        // INDEX defaults to 0 when absent, which selects the first profile field.
        int index = bundle.getInt("INDEX", 0);
        isInEditMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
        if(isInEditMode){
            // Reads the saved answer for this field's code and applies it to the rating bar.
            String existingSelectedValue = (String) GalberiaApplication.getAppliation().getCurrentUser().getProfileFieldAnswers().get(((ProfileFields) GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields().get(index)).getCode());
            // An empty or missing saved answer leaves the bar at its layout default.
            if (!TextUtils.isEmpty(existingSelectedValue)) {
                // setRating also fires the change listener, and because the listener ignores
                // fromUser, the restored answer is reported back to the activity.
                ratingBar.setRating(Float.parseFloat(existingSelectedValue));
            }
        }
        return viewRoot;
    }
}
