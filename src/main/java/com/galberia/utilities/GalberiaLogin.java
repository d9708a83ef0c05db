/*
 * Runs the login, sign-up, Facebook sign-up and password-reset flows against GalberiaLoginService
 * and turns the Volley callbacks into results for the calling screen. Each request method first
 * shows a blocking loading dialog. It then calls the service with the push token read from shared
 * preferences under "GCM_TOKEN", and its success and error listeners dismiss the dialog before
 * reporting. Login and sign-up outcomes go to the OnLoginPerformed listener, which must be set
 * with setOnLoginFinishListener before a request starts, while sendPassword reports to the
 * listener passed to it. Failure texts pass through loginFailed, which reduces a JSON error body
 * to one readable message.
 */
package com.galberia.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.AsyncHandler;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.JSONParser;
import com.galberia.services.GalberiaLoginService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalberiaLogin {
	protected Context context;
	protected OnActionComplete actionCompleteListener;

	/**
	 * Used only when useSpinKit is false; it holds the dialog last shown so that hideLoadingDialog
	 * can dismiss it.
	 */
	protected ProgressDialog progressDialog = null;

	protected AsyncHandler asyncHandler = null;
	public DeviceResourceHandler mDevResManager;
	/**
	 * Read once from the showSpinkitDialog boolean resource in the constructor; it decides which
	 * kind of dialog both the show and the hide methods use, so the two sides stay consistent.
	 */
	protected boolean useSpinKit;
	protected GalberiaApplication appState;

	/**
	 * Receives login and sign-up outcomes; when it is null, results are dropped after the dialog
	 * closes.
	 */
	public OnLoginPerformed mOnLoginPerformed;
	public final static int LOGIN_REQUEST_CODE = 23456;

	/**
	 * Logs out of the Facebook SDK only when the current app user is a Facebook user and an access
	 * token exists. Any exception, such as one caused by a missing current user, is swallowed and
	 * printed only in non-release builds.
	 */
	public static void clearFBSession(Activity activity) {
		try {
			if (GalberiaApplication.getAppliation().getCurrentUser().isFbUser() && AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			}
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
				ex.printStackTrace();
		}
	}

	/**
	 * Dismisses whichever kind of loading dialog is configured. Each show method calls it first,
	 * so this instance keeps at most one ProgressDialog open at a time; errors while dismissing
	 * are swallowed.
	 */
	protected void hideLoadingDialog() {
		try {
			if (useSpinKit) {
				CustomSpinKitDialogUtility.hideSpinKitDialog();
			} else if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
				ex.printStackTrace();
		}
	}

	/**
	 * The application context must be a GalberiaApplication, or the cast below throws
	 * ClassCastException.
	 */
	public GalberiaLogin(Context context) {
		this.context = context;
		useSpinKit = context.getResources().getBoolean(R.bool.showSpinkitDialog);
		appState = (GalberiaApplication) this.context.getApplicationContext();
		mDevResManager = DeviceResourceHandler.getInstance(this.context);
	}

	protected void showLoading(String title, String message, boolean isCancelable) {
		if (useSpinKit) {
			showSpinKitLoading(title, message, isCancelable);
		} else {
			showProgressLoading(title, message, isCancelable);
		}
	}

	/**
	 * The SpinKit dialog receives no title or message, so those arguments take effect only on the
	 * ProgressDialog path.
	 */
	protected void showSpinKitLoading(String title, String message, boolean isCancelable) {
		hideLoadingDialog();
		CustomSpinKitDialogUtility.showSpinKitDialog(context, isCancelable, true);
	}

	protected void showProgressLoading(String title, String message, boolean isCancelable) {
		hideLoadingDialog();
		try {
			// Shows an indeterminate dialog, where isCancelable decides whether back can dismiss
			// it; every caller in this class passes false.
			progressDialog = ProgressDialog.show(context, title, message, true, isCancelable);
		} catch (Exception ex) {
			if(!GalberiaApplication.getAppliation().isRelease())
				ex.printStackTrace();
		}
	}

	/**
	 * Reads the FacebookUser serialized in the bundle under the key from the facebook_user string
	 * resource, plus an optional "card_number" string, then signs up through the service. The
	 * bundle must carry that user, because its getters are called without a null check.
	 */
	public void connectWithFacebook(Bundle bundle) {

		FacebookUser user = (FacebookUser) bundle.getSerializable(GalberiaApplication.getAppliation().getString(R.string.facebook_user));

		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				hideLoadingDialog();
				if (mOnLoginPerformed != null)
					mOnLoginPerformed.onLoginSuccess(user);

			}
		};

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				// Unlike the other flows, the failure is processed only when a login listener
				// exists. A message that cannot be extracted falls back to null, which loginFailed
				// turns into the generic try-again text.
				if (mOnLoginPerformed != null) {

					try {
						CustomVolleyError cVolleyError = new CustomVolleyError(error);
						
						 loginFailed(cVolleyError.getErrorMessage());
					} catch (Exception ex) {
						if(!GalberiaApplication.getAppliation().isRelease())
							ex.printStackTrace();
						loginFailed(null);
					}
				}
			}
		};

		showLoading(null, context.getString(R.string.str_logging_in), false);
		GalberiaLoginService.performFacebookSignUp(context, user.getFirstName(), user.getLastName(), user.getEmail(), user.getBirthDay(),
				user.getFbAccessToken(), user.getUserId(), mDevResManager.getDataFromSharedPref("GCM_TOKEN"),bundle.getString("card_number"), responseListener,
				ErrorListener);

	}

	/**
	 * Turns a server error body into one message and hands it to onLoginFailure. The text is
	 * parsed as a JSON object and unwrapped from an "errors" member if present, and for each key
	 * the first array element is taken. Unless the key is "base" or the message already names it,
	 * the key run through Util.getCamelCase is prefixed. With several keys only the last one's
	 * message survives. For {"errors":{"email":["is invalid"]}} the result is the converted
	 * "email" key, a space, then "is invalid". Text that is not a JSON object makes the
	 * constructor throw and is passed on unchanged.
	 */
	public void loginFailed(String errorMessage) {
		// A null message, as sent by the Facebook error path, becomes the generic try-again
		// string.
		if (errorMessage == null)
			errorMessage = context.getString(R.string.str_login_failed_try_again);
		try {
			JSONObject json;
			if (new JSONObject(errorMessage).has("errors")) {
				json = new JSONObject(errorMessage).getJSONObject("errors");
			} else {
				json = new JSONObject(errorMessage);
			}
			Iterator<?> keys = json.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				errorMessage = json.getJSONArray(key).getString(0);
				// The case-insensitive check keeps a message that already contains the field name
				// from gaining it a second time.
				if (!key.equalsIgnoreCase("base") && !errorMessage.toLowerCase().contains(key.toLowerCase()))
						errorMessage = Util.getCamelCase(key) + " " + errorMessage;
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		if (mOnLoginPerformed != null) {
			mOnLoginPerformed.onLoginFailure(errorMessage);
		}
	}

	/**
	 * Passes the context to the application's logout only when it is an Activity; any other
	 * context passes null.
	 */
	public void logout() {
		if (context instanceof Activity) {
			appState.logout((Activity) context);
		} else {
			appState.logout(null);
		}
	}

	/**
	 * Email and password login. Unlike the Facebook sign-up, an error that cannot be wrapped in
	 * CustomVolleyError falls back to the connection_lost string.
	 */
	public void performCustomerLogin(String email, String password) {

		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				// Dismissing progress dialog
				hideLoadingDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(user);
				}
			}
		};
		// Error Listener response

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismissing progress dialog
				hideLoadingDialog();
				try {
					CustomVolleyError cVolleyError = new CustomVolleyError(error);
					String errorMessage = cVolleyError.getErrorMessage();
					loginFailed(errorMessage);
				} catch (Exception ex) {
					if(!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
					loginFailed(context.getString(R.string.connection_lost));
				}
			}
		};
		// ShowProgressDialog
		showLoading(null, context.getString(R.string.str_logging_in), false);
		GalberiaLoginService.performCustomerLogin(context, email, password, mDevResManager.getDataFromSharedPref("GCM_TOKEN"),
				responseListener, ErrorListener);

	}

	/**
	 * Follows the same flow as the email and password login, but the caller supplies the request
	 * parameters as a map.
	 */
	public void performCustomerLogin(HashMap<String, String> param) {

		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				// Dismissing progress dialog
				hideLoadingDialog();
				if (mOnLoginPerformed != null) {
					mOnLoginPerformed.onLoginSuccess(user);
				}
			}
		};
		// Error Listener response

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismissing progress dialog
				hideLoadingDialog();

				try {
					CustomVolleyError cVolleyError = new CustomVolleyError(error);
					String errorMessage = cVolleyError.getErrorMessage();
					loginFailed(errorMessage);
				} catch (Exception ex) {
					if(!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
					loginFailed(context.getString(R.string.connection_lost));
				}

			}
		};
		// ShowProgressDialog
		showLoading(null, context.getString(R.string.str_logging_in), false);
		GalberiaLoginService.performCustomerLogin(context, param, mDevResManager.getDataFromSharedPref("GCM_TOKEN"), responseListener,
				ErrorListener);

	}

	/**
	 * The sign-up overloads reorder their arguments into the eight-argument form, whose order is
	 * email, password, first name, last name, phone, birthday, social login token and plan id, and
	 * fill unused slots with null. Callers must match each overload's own order.
	 */
	public void performCustomerSignUp(String firstName, String lastName, String email, String password) {
		performCustomerSignUpGalberia(email, password, firstName, lastName, null, null, null, null);
	}

	public void performCustomerSignUp(String firstName, String lastName, String email, String password, String phone) {

		performCustomerSignUpGalberia(firstName, lastName, email, password, phone, "");

	}

	public void performCustomerSignUp(String firstName, String lastName, String email, String password, String phone, String zipCode) {
		performCustomerSignUpGalberia(email, password, firstName, lastName, phone, zipCode, null, null);
	}

	public void performCustomerSignUpForMigration(String firstName, String lastName, String email, String password, String phone, String zipCode) {
		performCustomerSignUpGalberia(firstName, lastName, email, password, phone, zipCode);
	}

	public void performCustomerSignUpGalberia(String firstName, String lastName, String email, String password, String phone,
			String zipCode) {
		performCustomerSignUpGalberia(email, password, firstName, lastName, phone, null, null, zipCode);
	}

	/**
	 * Sends the sign-up with three further service parameters fixed at null and the stored push
	 * token; success and failure handling match performCustomerLogin.
	 */
	public void performCustomerSignUpGalberia(String email, String password, String firstName, String lastName, String phone, String birthday,
			String _socialLoginToken, String planId) {

		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				// Dismissing progress dialog
				hideLoadingDialog();
				if (mOnLoginPerformed != null)
					mOnLoginPerformed.onLoginSuccess(user);

			}
		};
		// Error Listener response

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismissing progress dialog
				hideLoadingDialog();

				try {
					CustomVolleyError cVolleyError = new CustomVolleyError(error);
					String errorMessage = cVolleyError.getErrorMessage();
					loginFailed(errorMessage);
				} catch (Exception ex) {
					if(!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
					loginFailed(context.getString(R.string.connection_lost));
				}

			}
		};
		// ShowProgressDialog
		showLoading(null, context.getString(R.string.str_logging_in), false);

		GalberiaLoginService.performCustomerSignUp(context, email, password, firstName, lastName, phone, birthday, _socialLoginToken, null, null,
				null, mDevResManager.getDataFromSharedPref("GCM_TOKEN"), planId, responseListener, ErrorListener);

	}

	/**
	 * Same as the eight-argument sign-up, but it also forwards a card number to the service.
	 */
	public void performCustomerSignUpGalberia(String email, String password, String firstName, String lastName, String phone, String birthday,
			String _socialLoginToken, String planId,String cardNumber) {

		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				// Dismissing progress dialog
				hideLoadingDialog();
				if (mOnLoginPerformed != null)
					mOnLoginPerformed.onLoginSuccess(user);

			}
		};
		// Error Listener response

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismissing progress dialog
				hideLoadingDialog();

				try {
					CustomVolleyError cVolleyError = new CustomVolleyError(error);
					String errorMessage = cVolleyError.getErrorMessage();
					loginFailed(errorMessage);
				} catch (Exception ex) {
					if(!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
					loginFailed(context.getString(R.string.connection_lost));
				}

			}
		};
		// ShowProgressDialog
		showLoading(null, context.getString(R.string.str_logging_in), false);

		GalberiaLoginService.performCustomerSignUp(context, email, password, firstName, lastName, phone, birthday, _socialLoginToken, null, null,
				null, mDevResManager.getDataFromSharedPref("GCM_TOKEN"), planId,cardNumber, responseListener, ErrorListener);

	}
	
	/**
	 * Map-based sign-up; the caller's map is modified in place.
	 */
	public void performCustomerSignUpGalberia(Map<String, String> param) {

		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				// Dismissing progress dialog
				hideLoadingDialog();
				if (mOnLoginPerformed != null)
					mOnLoginPerformed.onLoginSuccess(user);

			}
		};
		// Error Listener response

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismissing progress dialog
				hideLoadingDialog();

				try {
					CustomVolleyError cVolleyError = new CustomVolleyError(error);
					String errorMessage = cVolleyError.getErrorMessage();
					loginFailed(errorMessage);
				} catch (Exception ex) {
					if(!GalberiaApplication.getAppliation().isRelease())
						ex.printStackTrace();
					loginFailed(context.getString(R.string.connection_lost));
				}

			}
		};
		// ShowProgressDialog
		showLoading(null, context.getString(R.string.str_logging_in), false);
		// The push token is added under "user[gcm_token]" only when it is non-empty, so an
		// unregistered device sends no such key.
		if(!TextUtils.isEmpty(mDevResManager.getDataFromSharedPref("GCM_TOKEN"))) param.put("user[gcm_token]", mDevResManager.getDataFromSharedPref("GCM_TOKEN"));

		GalberiaLoginService.performCustomerSignUp(context, param, responseListener, ErrorListener);

	}

	/**
	 * Requests a password email for the address and reports to the listener given here, not to the
	 * one stored by setOnActionFinishListener; that argument must be non-null.
	 */
	public void sendPassword(String email, OnActionComplete actCompletelistener) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				hideLoadingDialog();

				// A JSON array reply yields its first string as the message; any other reply text
				// is passed on whole.
				try {
					JSONArray json = new JSONArray(response);
					actCompletelistener.onSuccess(json.getString(0));
				} catch (JSONException e) {
					actCompletelistener.onSuccess(response);
					if(!GalberiaApplication.getAppliation().isRelease())
						e.printStackTrace();
				}

			}
		};
		// Error Listener response

		Response.ErrorListener ErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// The error text is reduced to the part between quotes; when that returns null,
				// the request is reported as a success with no message.
				String str = VolleyErrorHelper.getMessage(error, context);
				str = JSONParser.getStringBetweenQuotes(str);

				hideLoadingDialog();
				if (str != null) {
					actCompletelistener.onFailure(str);
				} else {
					actCompletelistener.onSuccess();
				}
			}
		};
		// ShowProgressDialog
		showLoading(null, context.getString(R.string.str_please_wait), false);

		GalberiaLoginService.sendPassword(email, responseListener, ErrorListener);
	}

	/**
	 * Shows the given text as a short toast.
	 */
	public void setFormData(String body) {
		Toast.makeText(context, body, Toast.LENGTH_SHORT).show();
	}

	public void setOnActionFinishListener(OnActionComplete onActionCompleteListener) {
		this.actionCompleteListener = onActionCompleteListener;
	}

	public void setOnLoginFinishListener(OnLoginPerformed onLoginPerformed) {
		this.mOnLoginPerformed = onLoginPerformed;
	}

	/**
	 * Receives the outcome of login and sign-up requests, always after the loading dialog has been
	 * dismissed.
	 */
	public interface OnLoginPerformed {
		void onLoginSuccess(User user);

		void onLoginFailure(String errorMessage);
	}

	/**
	 * Receives the outcome of sendPassword: onSuccess with a message for a parsed reply, onSuccess
	 * without one when an error carries no quoted text, and onFailure with the extracted error
	 * text.
	 */
	public interface OnActionComplete {
		void onSuccess();

		void onSuccess(String message);

		void onFailure(String error);
	}
}
