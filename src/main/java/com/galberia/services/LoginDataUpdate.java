package com.galberia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.MyVolley;
import com.galberia.models.User;
import com.galberia.requests.GetUserRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Fired by the daily alarm of BackgroundServiceUpdateUser. Reloads the signed-in user from the
 * server and stores it as the current user, keeping its login type. Does nothing when no user is
 * signed in.
 */
public class LoginDataUpdate extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (GalberiaApplication.getAppliation().getCurrentUser() == null)
			return;

		Response.Listener<User> listener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				User.saveUpdatedUser(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The stored user is kept until the next run.
				if (!GalberiaApplication.getAppliation().isRelease())
					error.printStackTrace();
			}
		};
		// The anonymous subclass carries the full User type to the generic request.
		Type userType = new TypeToken<User>() {
		}.getType();
		// Uses the application context, since the receiver's own context is only valid during
		// onReceive.
		GetUserRequest<User> request = new GetUserRequest<User>(context.getApplicationContext(), userType, listener,
				errorListener, String.valueOf(System.currentTimeMillis()));
		// Queued only: onReceive returns before any response arrives.
		MyVolley.getRequestQueue().add(request);
	}
}
