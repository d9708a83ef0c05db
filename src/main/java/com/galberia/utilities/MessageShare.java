/*
 * Sends a user's share message for a check-in to the server through CheckinDetails.updateCheckins
 * and reports the result to an OnMessageShared listener. shareMessage stores the message, the
 * publish flag and the Facebook post id in fields, then shareOnGalberia picks the check-in id and
 * issues the request. The listener must be set first, because both callbacks call it without a
 * null check.
 */
package com.galberia.utilities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;

public class MessageShare {

	private Context mContext;
	private OnMessageShared mOnMessageShared;

	private GalberiaApplication mAppState;
	/**
	 * Captured once in the constructor, so a later replacement of the application's current user
	 * is not seen here.
	 */
	private User mCurrentUser;
	private String mShareMsg;
	private int isPublishable = 0;
	private String facebookPostId, isMediaShared;
	private GalberiaFeedbackActivity.ContentType contentType;
	private Uri mediaUri;
	
	public MessageShare(Context context) {
		mContext = context;
		mAppState = (GalberiaApplication) mContext.getApplicationContext();
		mCurrentUser = mAppState.getCurrentUser();
	}

	/**
	 * Interface which transfers the current state of our sharing activity.
	 * 
	 */
	public interface OnMessageShared {
		void messageSharedSuccessfully();

		void messageSharingFailed();
	}

	/**
	 * When the isGameBasedCheckin resource is true, the user has no last check-in and the
	 * application holds a check-in id, that id is used. Every other case reads the id from the
	 * user's last check-in, which must then be non-null.
	 */
	private void shareOnGalberia() {

		Response.Listener<Feedback> responseListener = new Response.Listener<Feedback>() {

			@Override
			public void onResponse(Feedback response) {
				// A non-null reply stores its feedback id in the application before success is
				// reported; a null reply counts as a failure.
				if (response != null) {
					GalberiaApplication.getAppliation().setCreateFeedbackId(response.getCreateFeedbackId());
					Log.e("create id:-",response.getCreateFeedbackId());
					mOnMessageShared.messageSharedSuccessfully();
				} else {
					mOnMessageShared.messageSharingFailed();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(!GalberiaApplication.getAppliation().isRelease())
					error.printStackTrace();
				mOnMessageShared.messageSharingFailed();
			}
		};

		// volley request to share the message on Galberia server with the details
		// we got.
	
		if(GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.isGameBasedCheckin) && mCurrentUser.getLastCheckinDetails() == null && GalberiaApplication.getAppliation().getCheckinId() != null ){
			 CheckinDetails.updateCheckins(mContext, GalberiaApplication.getAppliation().getCheckinId(), mShareMsg, String.valueOf(isPublishable), facebookPostId, responseListener, errorListener,"","");
		}else
		CheckinDetails.updateCheckins(mContext, mCurrentUser.getLastCheckinDetails().getCheckinId(), mShareMsg, String.valueOf(isPublishable), facebookPostId, responseListener, errorListener,"","");
		
	}

	public void setOnMessageSharedListener(OnMessageShared onMessageShared) {
		mOnMessageShared = onMessageShared;
	}

	/**
	 * isPublishable is sent as its decimal string, so 1 becomes "1".
	 */
	public void shareMessage(String message, int isPublishable, String facebookPostId, GalberiaFeedbackActivity.ContentType contentType) {
		this.mShareMsg = message;
		this.isPublishable = isPublishable;
		this.facebookPostId = facebookPostId;
		this.contentType = contentType;
		shareOnGalberia();
	}
	
}
