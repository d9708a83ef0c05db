/*
 * Lets a user enter an invite code, sends it as the invite_code field of a user update request,
 * and reports the result in a dialog. A success, or the skip button, leads to the home screen,
 * started with FLAG_ACTIVITY_CLEAR_TOP before this screen finishes. Error bodies are read as UTF-8
 * text, and when they parse as a JSON array, the first element becomes the message. The back key
 * is swallowed, so leaving needs a successful submit or a skip.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteCodeActivity extends BaseActivity {
	protected Dialogs dialogs;
	protected EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		
		dialogs = new Dialogs(this);
		
		codeInput = (EditText)findViewById(R.id.edittext_invite_code);
	}
	
	protected void submitInviteCode(){
		Response.Listener<User> successlistener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				dismissProgressDialog();				
				showResultDialog(getString(R.string.str_success), getString(R.string.str_invite_code_success), true);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {				
				dismissProgressDialog();
				String errorMessage = null;
				
				// With no network response, reading the body throws; the exception is caught and
				// the message falls back to VolleyErrorHelper.
				try {
					errorMessage = new String(error.networkResponse.data, "utf-8");			
				} catch (Exception e) {
					if(!GalberiaApplication.getAppliation().isRelease())
						e.printStackTrace();
				}					
				
				if(errorMessage==null)
					errorMessage = VolleyErrorHelper.getMessage(error,InviteCodeActivity.this);			
				
				showResultDialog(getString(R.string.str_Error), getErrorMsg(errorMessage),false);				
			}
		};
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Blank or whitespace-only input shows an error and sends nothing.
		if(codeInput == null || codeInput.getText().toString().trim().length() <= 0){
			showMessage(getString(R.string.str_Error), getString(R.string.info_text_blank_invite_code));
		}
		else if(Util.hasInternetAccess(this)){
			showProgressDialog("",getString(R.string.str_verifying_invite),false);	
			UpdateUserRequest.putParamInMap("invite_code", codeInput.getText().toString().trim(), params);
			// The current time in milliseconds gives each request its own tag.
			String tag_json_obj = String.valueOf(System.currentTimeMillis());
			UpdateUserRequest<User> updateUserRequest = new UpdateUserRequest<User>(this, params, successlistener, errorListener, tag_json_obj,null);
			MyVolley.getRequestQueue().add(updateUserRequest);
		}else{
			Alert.showAlertView(this);
		}
	}

	public void onClickHandler(View v) {
		Util.hideKeypad(this, v);

		if (v.getId() == R.id.btn_submit) {
			submitInviteCode();
		}else if(v.getId() == R.id.invite_code_btn_skip){
			goHome();
		}
	}
	

	protected void showMessage(String title,String message){
		dialogs.showDialog(message, title);
	}
	/**
	 * goHomeOnOk is true only for success, so OK on an error dialog leaves the user here to try
	 * again.
	 */
	protected void showResultDialog(String title ,String message, final boolean goHomeOnOk){
		dialogs.showDialog(title, message, false, new Dialogs.DialogListner() {					
			@Override
			public void onOkListner(String inputString) {					
				if(goHomeOnOk){
					goHome();//Intent to Home Screen.
				}					
			}
			
			@Override
			public void onCancelListner() {
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the key does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected View addBottomBar()
	{		
		return null;
	}	
	
	@Override
	protected void onStart() {
		super.onStart();	
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_screen_inviteCode),null);
	}
	
	protected void goHome(){
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Example: the body ["Invalid code"] yields Invalid code; text that is not a JSON array, or an
	 * empty array, is returned unchanged.
	 */
	@Override
	protected String getErrorMsg(String error) {
		try {
			JSONArray jsonArray = new JSONArray(error);
			if (jsonArray.length()>0) {
				error = jsonArray.get(0).toString();
			}	
		} catch (JSONException e) { 
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return error;
	}
	
}
