/*
 * Shared base for login and sign-up requests. It saves the returned user, starts the user update
 * service, marks check-in state dirty on delivery, and offers helpers to send a GCM token and
 * start beacon tracking. Subclasses must set context and listener before these helpers run or a
 * response is delivered, since every helper and the delivery path use them.
 */
package com.galberia.requests;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.BackgroundServiceUpdateUser;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.BeaconUtility;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoginSignupRequest<T> extends Request<T> {
	
	protected Map<String, String> headers = null;
	protected String loginId;
	protected Response.Listener<T> listener = null;
	protected Context context = null;
	
	public BaseLoginSignupRequest(int method, String url, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}
	
	/**
	 * Saves the user through User.saveUser with the stored loginId, then starts
	 * BackgroundServiceUpdateUser on the same context.
	 */
	protected User saveUser(String json, User.LoginType loginType) {
		User user = User.saveUser(json, loginType, loginId);
		// From sign-in on, the member is refreshed daily.
		context.startService(new Intent(context, BackgroundServiceUpdateUser.class));
		return user;
	}
	
	@Override
	protected void deliverResponse(T response) {
		// Check-in state is marked dirty on every delivery, including a null response, but the
		// listener runs only for a non-null response.
		GalberiaApplication.getAppliation().setCheckinDirty(true);
		if (response != null)
			listener.onResponse(response);
	}
	
	/**
	 * IS_SERVER_UPDATED is cached as false first, whether or not a request is sent. A request goes
	 * out only when the user, its auth token and the token are all non-null. It uses the current
	 * time in milliseconds as its epoch value and passes no listeners, so its result is not
	 * observed here.
	 */
	protected void updateGcmToken(String gmcToken, User saveUser) {
		CacheOnApp.getInstance().cache(false, "IS_SERVER_UPDATED");
		try {
			if(saveUser != null && saveUser.getAuthToken() != null && gmcToken != null){
				HashMap<String, String> params = new HashMap<String, String>();
				UpdateUserRequest.putParamInMap("gcm_token", gmcToken, params);
				UpdateUserRequest<Object> request = new UpdateUserRequest<Object>(
						context, params, null, null, String.valueOf(System.currentTimeMillis()), null);
				MyVolley.getRequestQueue().add(request);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
		}
	}
	
	/**
	 * The background beacon check starts only when doTrackBeaconsForCampaign is set. Errors are
	 * swallowed and printed only outside release builds.
	 */
	protected void trackBeacons(){
		try {
			if(context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)){
				BeaconUtility utility = new BeaconUtility(context);
				utility.checkOnBackgroundIfBeaconCanBeTracked();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
		}
	}
}
