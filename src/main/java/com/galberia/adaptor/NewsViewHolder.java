package com.galberia.adaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserNotification;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.NewsDeleteRequest;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.util.ArrayList;

/**
 * News view holder.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {

	/** The date view. */
	protected TextView dateView;
	
	/** The message view. */
	protected TextView messageView;
	
	/** The delete button. */
	protected ImageView deleteButton;
	
	/** The recycler adapter. */
	protected NewsRecyclerAdapter recyclerAdapter;
	
	/** The date utility. */
	protected DateUtility dateUtility = null;
	
	/** The context. */
	protected Context context;
	
	/** The notifications. */
	protected ArrayList<UserNotification> notifications;
	
	/** The root view. */
	protected View rootView;

	/** The empty view. */
	protected View emptyView;

	/**
	 * Instantiates a new news view holder.
	 *
	 * @param v the v
	 * @param context the context
	 * @param recyclerAdapter the recycler adapter
	 */
	public NewsViewHolder(View v, Context context, NewsRecyclerAdapter recyclerAdapter) {

		super(v);
		this.context = context;
		this.rootView = v;
		dateUtility = new DateUtility(context);
		dateView = (TextView) v.findViewById(R.id.item_notification_tv_date_time);
		messageView = (TextView) v.findViewById(R.id.item_notification_news);
		deleteButton = (ImageView) v.findViewById(R.id.img_news_delete);
		this.recyclerAdapter = recyclerAdapter;
	}

	/**
	 * Show alert.
	 *
	 * @param context the context
	 * @param title the title
	 * @param message the message
	 * @param listener the listener
	 */
	protected void showAlert(final Context context, final String title, final String message,
							 DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);

		// A null listener falls back to one that only dismisses the dialog.
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			};
		}

		// Returning true consumes every key, including Back, so only OK closes the dialog.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				return true;
			}
		});

		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.ok), listener);
		builder.create().show();
	}
	
	/**
	 * Delete notification.
	 *
	 * @param notification the notification
	 */
	protected void deleteNotification(UserNotification notification) {

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// A failed delete shows an untitled alert, but the item has already been removed
				// locally.
				showAlert(context, null, new CustomVolleyError(error).getErrorMessage(), null);
			}
		};

		// Without a connection no request is sent, though the item stays removed from the list.
		if (Util.hasInternetAccess(context)) {
			// The current time in milliseconds is passed along with each request.
			MyVolley.getRequestQueue().add(new NewsDeleteRequest(context, notification.getId(), listener, errorListener,
					String.valueOf(System.currentTimeMillis())));
		}
	}

	/**
	 * Removes the notification.
	 *
	 * @param notification the notification
	 * @param position the position
	 */
	protected void removeNotification(UserNotification notification, int position) {

		try {
			// The item is removed from the list shared with the adapter, so both stay in step.
			notifications.remove(position);
			// The position captured at bind time is used, and it can be stale after earlier
			// removals.
			recyclerAdapter.notifyItemRemoved(position);
			// This rebinds the following rows so their captured positions are refreshed.
			recyclerAdapter.notifyItemRangeChanged(position, recyclerAdapter.getItemCount());

			// When the last item goes, emptyView is hidden.
			if (recyclerAdapter.getItemCount() == 0) {
				emptyView.setVisibility(View.GONE);
			}

			// The server request goes out after the local removal; its success response is
			// ignored.
			deleteNotification(notification);

			Bundle bundleParams = new Bundle();
			// The analytics event is sent whether or not the server delete later succeeds.
			bundleParams.putString(context.getString(R.string.ga_event_DeleteNews),
					context.getString(R.string.ga_action_NewsDeletionSuccess));
			Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_Notifications), bundleParams);

		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Bind notification.
	 *
	 * @param notification the notification
	 * @param position the position
	 * @param editClick the edits the click
	 */
	protected void bindNotification(final UserNotification notification, final int position, boolean editClick) {

		messageView.setText(notification.getMessage());

		try {
			// Date formatting failures are caught so that the message text still shows.
			dateView.setText(dateUtility.convertDate(context, notification.getCreatedAt(),
					context.getResources().getString(R.string.date_UserNotificationFormat)));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

		setDeleteButtonVisible(editClick);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View view) {

				try {
					// The position is captured here, which is why removeNotification relies on
					// notifyItemRangeChanged to rebind.
					removeNotification(notification, position);
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sets the delete button visible.
	 *
	 * @param editClick the new delete button visible
	 */
	protected void setDeleteButtonVisible(boolean editClick) {

		deleteButton.setVisibility(editClick ? View.VISIBLE : View.GONE);
	}

	/**
	 * Bind.
	 *
	 * @param notifications the notifications
	 * @param position the position
	 * @param editClick the edits the click
	 * @param emptyView the empty view
	 */
	public void bind(final ArrayList<UserNotification> notifications, int position, boolean editClick,
					 View emptyView) {

		this.notifications = notifications;
		this.emptyView = emptyView;
		final UserNotification notification = notifications.get(position);
		bindNotification(notification, position, editClick);
	}
}
