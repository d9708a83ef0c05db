/*
 * Shows the info screen, filling in the card's disclaimer when there is one, and logs a
 * screen-view event on each start.
 */
package com.galberia;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;

public  class InfoActivity extends ConfigCheckActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupViews();
	}

	protected void setupViews(){
		setContentView(R.layout.activity_info_screen);

		// Both checks guard the setText: if the layout lacks the view or the disclaimer is empty,
		// the layout's own text stays.
		if(findViewById(R.id.Info_tv_AppDisclaimer) != null &&
				!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentCard().getAppDisclaimer())){
			
			TextView appdisclaimertext = (TextView)findViewById(R.id.Info_tv_AppDisclaimer);
			appdisclaimertext.setText(GalberiaApplication.getAppliation().getCurrentCard().getAppDisclaimer());
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Analytic.sendFirebaseAnalyticsEvent(this.getString(R.string.ga_Screen_Info),null);
	}

	@Override
	protected boolean finishOnAuthFail()
	{
		// Always false for this screen, unlike a base class that may return true.
		return false;
	}

}
