/*
 * Base activity for card animation screens. On creation it gets the application object and a card
 * utility, preloads the punch sound and reads whether entry was manual. After creation it fetches
 * checkins behind a progress dialog and passes them to the subclass through onCheckinsLoaded. Bar
 * code scan results arrive in onActivityResult, which stores the code on the application and calls
 * onScanComplete.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.SoundPlayer;
import com.galberia.utilities.CardGalberiaUtility;

import java.util.ArrayList;

/**
 * 
 * Abstract base class for punch card and checkin card animations
 *
 */
public abstract class BaseAnimationActivity extends ConfigCheckActivity {
	
	/**
	 * Read from the launching intent's "manual" extra, defaulting to false, and overwritten after
	 * each successful scan.
	 */
	protected Boolean manualEntry;
    
    protected GalberiaApplication application;
    
    protected SoundPlayer soundPlayer = null;
    
    /**
     * Stays -1 until onCreate stores the id returned by loadSoundFile.
     */
    protected int soundId = -1;
    
    protected CardGalberiaUtility cardUtility = null;
    
    protected abstract void onCheckinsLoaded(ArrayList<CheckinDetails> checkins);
    
    protected abstract void onScanComplete();
    
    /**
     * Both callbacks dismiss the progress dialog first, so it closes whether the request succeeds
     * or fails.
     */
    protected void loadCheckins() {
    	showProgressDialog(null, getString(R.string.str_Updating), false);
		CheckinDetails.getCheckins(this, new Response.Listener<ArrayList<CheckinDetails>>() {

			@Override
			public void onResponse(ArrayList<CheckinDetails> response) {
				dismissProgressDialog();
                onCheckinsLoaded(response);
			}
			
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// The error alert is shown only when isAuthorizationFailure returns false.
				if ( isAuthorizationFailure(error, true) == false )
		    		showAlertDialog(BaseAnimationActivity.this, null, new CustomVolleyError(error).getErrorMessage(), null);	
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    	switch ( requestCode ) {
    	case 7004:	// bar code scan request
			// On RESULT_OK the code and manual flag are saved before onScanComplete runs. A result
			// of 2010 restarts the same scan, and any other result, including cancel, closes the
			// activity.
			if ( resultCode == RESULT_OK ) {
		    	String scanResult = intent.getStringExtra("SCAN_RESULT");
	    		application.setValidationType(Card.ValidationType.BAR_CODE);
	    		application.setBarCode(scanResult);
		    	manualEntry = intent.getBooleanExtra("manual", false);
		    	onScanComplete();
		    }
		    else if ( resultCode == 2010 ) {
		    	startScan(Card.ValidationType.BAR_CODE, 7004);
		    }
		    else
		    	finish();
	    	break;
    	}
    	
    	// Runs for every request code, including 7004.
    	super.onActivityResult(requestCode, resultCode, intent);
    } 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
  
    	this.cardUtility = new CardGalberiaUtility(this);
    	this.application = (GalberiaApplication) getApplicationContext();
    	this.soundPlayer = new SoundPlayer(this);
    	this.soundId = this.soundPlayer.loadSoundFile(R.raw.three_hole_punch_press);
    	Intent intent = getIntent();
    	this.manualEntry = intent.getBooleanExtra("manual", false);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// Called here rather than in onCreate, so it runs only after the whole onCreate chain,
    	// including any subclass setup, has finished.
    	loadCheckins();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();	
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a screen event each time the activity starts.
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_CardGalberiaAnimation), null );
		
	}
    
    
}
