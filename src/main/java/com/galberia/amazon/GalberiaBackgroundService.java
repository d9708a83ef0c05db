/*
 * Uploads one pending check-in media file to Amazon S3 in the background and attaches its
 * presigned URL to the check-in on the server. onStartCommand reads every input from the feedback
 * shared preferences, and setS3Client builds the client and starts uploadS3Client. Its AsyncTask
 * uploads and signs off the main thread, then back on the main thread calls createFeedbackRequest
 * or updateFeedbackRequest and stops the service. onDestroy clears the saved values and stops the
 * upload notification service if it is running. The fields carry the preference values between
 * these steps, so the upload task depends on onStartCommand having filled them.
 */
package com.galberia.amazon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.services.Serializer;
import com.galberia.utilities.Util;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class GalberiaBackgroundService extends Service {
	private String s3BucketName;
	private AmazonS3Client s3Client;
	/**
	 * Read from preferences; when both flags are set, the create path wins in onPostExecute.
	 */
	private boolean isCreateFeedbackRequest;
	private boolean isUpdateFeedbackRequest;
	/**
	 * Saved media URI; the upload's file path and the image or video choice both come from it.
	 */
	private Uri mediaUri;
	/**
	 * Sent as a string, such as "0", in the check-in update.
	 */
	private int republishable = 0;
	private String facebookPostId;
	private String mShareMsg;
	private String checkinId;
	/**
	 * Facebook account restored from preferences; when set, a successful create also pushes it to
	 * the server for users with GALBERIA login.
	 */
	private FacebookUser fbUser;
	/**
	 * Written by the background task and read in onPostExecute; stays empty when the upload fails.
	 */
	private String presignedMediaUrl = "";

	/**
	 * Both are assigned in onStartCommand, so clearData in onDestroy depends on a start having
	 * happened first.
	 */
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;

	/**
	 * Removes the listed upload keys and commits synchronously, so the removal is written before
	 * onDestroy goes on.
	 */
	@SuppressWarnings("deprecation")
	private void clearData() {
		prefsEditor.remove("isFeedbackRequest");
		prefsEditor.remove("isUpdateFeedbackRequest");
		prefsEditor.remove("mediaUri");
		prefsEditor.remove("republishable");
		prefsEditor.remove("facebookPostId");
		prefsEditor.remove("shareMsg");
		prefsEditor.remove("checkinId");
		prefsEditor.commit();
	}

	/**
	 * Sends the check-in update with the URL in the image slot when the media URI contains the
	 * image marker. The URL goes in the video slot when the URI contains the video marker, "VID"
	 * or the Google Photos provider name. A URI matching none of these sends nothing.
	 */
	private void createFeedbackRequest(String resultUrl) {

		Response.Listener<Feedback> feedbacklistener = new Response.Listener<Feedback>() {
			public void onResponse(Feedback response) {
				if (response != null) {
					Log.e("CreateResponse :-", response.getCreateFeedbackId());
				}

				// After a successful create, a user signed in with GALBERIA login who has a saved
				// Facebook account also gets that account sent to the server.
				if (fbUser != null
						&& (GalberiaApplication.getAppliation()
								.getCurrentUser().getLoginType() == User.LoginType.GALBERIA)) {
					updateFacebookUser(fbUser);
				}
			}

		};

		Response.ErrorListener feedbackerrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					arg0.printStackTrace();
				}
			}
		};
		// In game-based check-in with no earlier check-in details, the update is sent here and
		// the block below is skipped, so the request goes out once.
		if (GalberiaApplication.getAppliation().getResources().getBoolean(
				R.bool.isGameBasedCheckin)
				&& (GalberiaApplication.getAppliation()
						.getCurrentUser().getLastCheckinDetails() == null)) {
			// The application's check-in id gates this path, but the request itself uses the
			// checkinId field read from preferences.
			if (GalberiaApplication.getAppliation()
					.getCheckinId() != null) {
				if (mediaUri.toString().contains(
						getString(R.string.str_image_uri))) {

					CheckinDetails.updateCheckins(GalberiaBackgroundService.this,
							checkinId, mShareMsg, String.valueOf(republishable),
							facebookPostId, feedbacklistener, feedbackerrorListener, resultUrl,"");

				} else if (mediaUri.toString().contains(
						getString(R.string.str_video_uri))
						|| mediaUri.toString().contains("VID")
						|| mediaUri.toString().contains(
								"com.google.android.apps.photos.contentprovider")) {
					CheckinDetails.updateCheckins(GalberiaBackgroundService.this,
							checkinId, mShareMsg, String.valueOf(republishable),
							facebookPostId, feedbacklistener, feedbackerrorListener, "",resultUrl);

				}
				return;
			}

		}
		if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {

			CheckinDetails.updateCheckins(GalberiaBackgroundService.this,
					checkinId, mShareMsg, String.valueOf(republishable),
					facebookPostId, feedbacklistener, feedbackerrorListener, resultUrl,"");

		} else if (mediaUri.toString().contains(
				getString(R.string.str_video_uri))
				|| mediaUri.toString().contains("VID")
				|| mediaUri.toString().contains(
						"com.google.android.apps.photos.contentprovider")) {
			CheckinDetails.updateCheckins(GalberiaBackgroundService.this,
					checkinId, mShareMsg, String.valueOf(republishable),
					facebookPostId, feedbacklistener, feedbackerrorListener, "",resultUrl);

		}

	}

	/**
	 * Returns the card's trimmed bucket name, or null when the card or the name is missing or the
	 * name is blank.
	 */
	private String getBucketName() {
		String s3BucketName = null;
		GalberiaApplication application = (GalberiaApplication) getApplicationContext();
		// Fetch aws bucket name from dashboard service
		if (application != null && application.getCurrentCard() != null
				&& application.getCurrentCard().getAwsBucketName() != null
				&& application.getCurrentCard().getAwsBucketName().trim().length() > 0) {

			s3BucketName = application.getCurrentCard().getAwsBucketName()
					.trim();
		}
		return s3BucketName;
	}

	/**
	 * Returns true when the activity manager's list of running services holds one whose class name
	 * matches.
	 */
	private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the client only when both keys are present and then starts the upload at once. With a
	 * key missing it only logs, and no upload or feedback request follows. Any exception, such as
	 * a missing current card, is caught and printed outside release builds.
	 */
	private void setS3Client() {
		// Fetch aws credentials from dashboard service
		try {
			String awsKey = GalberiaApplication.getAppliation()
					.getCurrentCard().getAwsAccessKeyId();
			String awsSecret = GalberiaApplication.getAppliation()
					.getCurrentCard().getAwsSecretAccessKey();

			if (awsKey != null && awsSecret != null) {
				s3Client = new AmazonS3Client(new BasicAWSCredentials(awsKey,
						awsSecret));
				uploadS3Client();
			} else {
				Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Attaches the URL to an existing check-in's feedback, using the same image and video markers
	 * as createFeedbackRequest. Nothing is sent when checkinId is null or the URI matches no
	 * marker.
	 */
	private void updateFeedbackRequest(String resultUrl) {
		Response.ErrorListener feedbackerrorListener = null;
		Response.Listener<Feedback> feedbacklistener = new Response.Listener<Feedback>() {
			public void onResponse(Feedback response) {
				if (response != null) {
					Log.e("Update feedback id:-", response.getCreateFeedbackId());
				}
			}
		};

		feedbackerrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					arg0.printStackTrace();
				}
			}
		};
		if (mediaUri.toString().contains(getString(R.string.str_image_uri))
				&& checkinId != null) {

			CheckinDetails.updateFeedbackRequestAmazon(this, checkinId,
					resultUrl, "", feedbacklistener,
					feedbackerrorListener);

		} else if (checkinId != null
				&& (mediaUri.toString().contains(
						getString(R.string.str_video_uri))
						|| mediaUri.toString().contains("VID")
						|| mediaUri.toString()
								.contains(
										"com.google.android.apps.photos.contentprovider"))) {
			CheckinDetails.updateFeedbackRequestAmazon(this, checkinId,
					"", resultUrl, feedbacklistener,
					feedbackerrorListener);

		}

	}

	/**
	 * Binding returns an empty Binder, so bound clients get no methods through it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Clears the saved values first, then, if the notification service is running, broadcasts the
	 * cancel action and stops that service.
	 */
	@Override
	public void onDestroy() {
		clearData();
		if (isMyServiceRunning(this, AmazonNotificationService.class)) {
			Intent i = new Intent();
			i.setAction("AmazonUploadCancelReceiver");
			sendBroadcast(i);
			stopService(new Intent(this, AmazonNotificationService.class));
		}
		super.onDestroy();
	}

	private IBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
	}

	/**
	 * Takes all input from the feedback preferences rather than the intent, then starts the upload
	 * through setS3Client. START_STICKY lets the system restart the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		prefs = getSharedPreferences(Constants.SHARED_PREFS_FEEDBACK_VALUES,
				MODE_PRIVATE);
		prefsEditor = prefs.edit();
		isCreateFeedbackRequest = prefs.getBoolean(
				getString(R.string.bool_feedback_request), false);
		isUpdateFeedbackRequest = prefs.getBoolean(
				getString(R.string.bool_update_feedback_request), false);
		String mediaUriPath = prefs.getString("mediaUri", "");
		mediaUri = Uri.parse(mediaUriPath);
		republishable = prefs.getInt("republishable", 0);
		facebookPostId = prefs.getString("facebookPostId", "");
		mShareMsg = prefs.getString("shareMsg", "");
		// fbUser is replaced only when a serialized user is saved; otherwise it keeps any earlier
		// value on this instance.
		if (prefs.getString("Facebook_Login_FacebookUser", null) != null) {
			fbUser = (FacebookUser) Serializer.deserialize(prefs.getString(
					"Facebook_Login_FacebookUser", null));
		}
		if (prefs.getString("checkinId", "") != null) {
			checkinId = prefs.getString("checkinId", "");
		}
		setS3Client();

		return START_STICKY;
	}

	/**
	 * doInBackground does the network work off the main thread, and onPostExecute runs on the main
	 * thread only when the task was not cancelled.
	 */
	private void uploadS3Client() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// A null bucket name throws here and goes to the catch, which cancels the
					// task.
					s3BucketName = getBucketName().trim();

					Calendar cal = Calendar.getInstance();
					String year = String.valueOf(cal.get(Calendar.YEAR));
					String month = String.valueOf((cal.get(Calendar.MONTH) + 1));
					String day = String.valueOf(cal.get(Calendar.DATE));

					// Key layout: environment/Android/Feedback/year/month/day/ followed by userId
					// and millis. The month is 1-based and no field is zero-padded, so month 3 and
					// day 7 give .../3/7/... under Staging or Production.
					String objectKey = (String) getEnvironment()
							+ File.separator + "Android" + File.separator
							+ "Feedback" + File.separator + year
							+ File.separator + month + File.separator + day
							+ File.separator
							+ GalberiaApplication.getAppliation().getCurrentUser().getUserId()
							+ System.currentTimeMillis();

					String absolutePath = (String) Util
							.getPathFromContentUri(GalberiaBackgroundService.this,
									mediaUri);
					String localPath = absolutePath;
					PutObjectRequest por = new PutObjectRequest(s3BucketName,
							objectKey, new File(localPath));
					s3Client.putObject(por);

					ResponseHeaderOverrides headerOverrides = new ResponseHeaderOverrides();

					// Set the pre-signed URL to expire about 17 days from now.
					long neverExpiredSeconds = System.currentTimeMillis() + 1492168928L;
					java.util.Date expirationDate = new java.util.Date(neverExpiredSeconds);

					// generate a presigned url for the uploaded object
					GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(
							s3BucketName, objectKey);
					urlRequest.setExpiration(expirationDate);
					urlRequest.setResponseHeaders(headerOverrides);
					URL presignedS3Url = s3Client
							.generatePresignedUrl(urlRequest);

					// On failure the task is cancelled, so onPostExecute sends no feedback request.
					presignedMediaUrl = presignedS3Url.toString();
				} catch (Exception e) {
					// cancel(false) marks the task cancelled without interrupting this thread. The
					// service then stops itself and, if the notification service is running, tells
					// it to cancel and stops it too.
					cancel(false);
					if (isMyServiceRunning(GalberiaBackgroundService.this, GalberiaBackgroundService.class)) {

						stopService(new Intent(GalberiaBackgroundService.this,
								GalberiaBackgroundService.class));
						if (isMyServiceRunning(GalberiaBackgroundService.this,
								AmazonNotificationService.class)) {
							Intent i = new Intent();
							i.setAction("AmazonUploadCancelReceiver");
							sendBroadcast(i);
							stopService(new Intent(GalberiaBackgroundService.this, AmazonNotificationService.class));
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Create is checked before update; with neither flag set, the URL is not sent.
				if (isCreateFeedbackRequest == true) {
					createFeedbackRequest(presignedMediaUrl);
				} else if (isUpdateFeedbackRequest == true) {
					updateFeedbackRequest(presignedMediaUrl);
				}
				// Ends the started service; onDestroy then clears the saved values.
				stopSelf();
			}
		}.execute();
	}

	/**
	 * First segment of the object key: "Production" when isProduction is true, else "Staging".
	 */
	protected String getEnvironment() {
		String result = "Staging";

		if (isProduction()) {
			result = "Production";
		}

		return result;
	}

	/**
	 * Queues a request on the shared Volley queue. It carries the current user's auth token and
	 * the Facebook email, access token and user id, with the current time in millis as the last
	 * argument. Both callbacks only log.
	 */
	protected void updateFacebookUser(FacebookUser fbUser) {
		Response.Listener<User> listener = new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {

				Log.v("USER UPDATE", "user updated");

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (null != error && null != error.getMessage()
						&& 0 < error.getMessage().length()) {
					Log.v("USER UPDATE", error.getMessage());
				}

			}
		};

		UpdateUserForFacebookRequest<User> updateUserRequest = new UpdateUserForFacebookRequest<User>(
				GalberiaBackgroundService.this, GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(), null,
				fbUser.getEmail(), fbUser.getFbAccessToken(), fbUser.getUserId(), listener,
				errorListener, String.valueOf(System.currentTimeMillis()));

		RequestQueue rQueue = MyVolley.getRequestQueue();
		rQueue.add(updateUserRequest);
	}

	/**
	 * Returns true as soon as any entry of the endpoints array equals the production base URL, so
	 * it tests whether the array contains that URL.
	 */
	protected boolean isProduction() {
		boolean result = false;

		String[] endPoints = getResources().getStringArray(
				R.array.galberia_endpoints);
		for (String endPoint : endPoints) {
			if (getResources().getString(R.string.BASE_PRODUCTION_API)
					.equals(endPoint)) {
				result = true;
				break;
			}
		}

		return result;
	}
}
