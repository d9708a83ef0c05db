/*
 * Shows the user's redemption codes in a list, fetched with Volley through RedemptionListRequest.
 * onCreate sets the layout and calls initViews, which wires swipe-to-refresh and row taps and
 * starts the first load with a progress dialog. loadRedemptions wraps fetchRedemptions with
 * success and error handlers. On success, displayRedemptions reverses the list and reorders it
 * through sortRedemptions before giving it to a new RedemptionListAdapter. The static
 * isNewRedemptionDone flag is cleared after each queued load, and when something sets it true,
 * onResume reloads.
 */
package com.galberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galberia.adaptor.RedemptionListAdapter;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.RedemptionListRequest;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RedemptionListActivity extends Activity
{
	/**
	 * Static, so it is shared by all instances. loadRedemptions clears it as soon as a request is
	 * queued, not when the response arrives.
	 */
	public static Boolean isNewRedemptionDone = false;
	protected Context context;
	protected Button button;
	protected RedemptionListAdapter adapter = null;
	protected ListView listView = null;
	protected SwipeRefreshLayout swipeRefresh;
	/**
	 * Set by a swipe and not reset in this class, so once a swipe has happened every later
	 * response or error also calls setRefreshing(false).
	 */
	protected Boolean refreshing = false;
	protected TextView emptyText;
	protected ProgressDialog progressDialog = null;


	/**
	 * Builds a non-cancelable alert with one OK button; when onOkListner is null, OK only
	 * dismisses the dialog.
	 */
	protected static void showAlertDialog(final Activity activity, String title, String Message, final DialogInterface.OnClickListener onOkListner)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(Message);
		DialogInterface.OnClickListener onClickListener = onOkListner;
		if (onClickListener == null)
		{
			onClickListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			};
		}
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
			{
				// Returning true marks every key event as handled, Back included, so the dialog
				// closes only through the OK button.
				return true;
			}
		});
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.ok), onClickListener);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Must run after setContentView, since it looks up views in activity_redemption_list. It also
	 * sets context, which fetchRedemptions, openRedeemAnimation and the sort comparators read.
	 */
	protected void initViews()
	{
		context = this;
		emptyText = (TextView) findViewById(R.id.tvNoRedeptionText);
		listView = (ListView) findViewById(R.id.redemptionsList);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshing = true;
				// The swipe spinner is stopped at once; the reload then runs without the progress
				// dialog because it passes false.
				swipeRefresh.setRefreshing(false);
				loadRedemptions(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only rows whose status is redeemable react to taps.
				if (adapter.getItem(position).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_redeemable)))
				{
					// The tapped item is stored on the current user and also passed as an intent
					// extra to the animation screen.
					GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(adapter.getItem(position));
					openRedeemAnimation(adapter.getItem(position));
				}
			}
		});
		loadRedemptions(true);
	}

	/**
	 * Queues a high-priority request on the shared Volley queue, sending the app's auth token. The
	 * TypeToken carries the generic type ArrayList<RedeemInfo> that the response is parsed into.
	 * The last argument is the current time in milliseconds as a string.
	 */
	protected void fetchRedemptions(final Context context, Response.Listener<ArrayList<RedeemInfo>> successListner, Response.ErrorListener errorListner)
	{
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		Type t = new TypeToken<ArrayList<RedeemInfo>>()
		{
		}.getType();

		RedemptionListRequest<ArrayList<RedeemInfo>> request = new RedemptionListRequest<ArrayList<RedeemInfo>>(context, true, GalberiaApplication.getAppliation().getAuthToken(), t, successListner, errorListner, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
		requestQueue.add(request);
	}

	protected void openRedeemAnimation(RedeemInfo redeemInfo)
	{
		// The target screen is resolved from an action string resource, not from a class.
		// RedeemInfo goes in as an extra, so it must be Parcelable or Serializable.
		Intent intent = new Intent(context.getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		intent.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), true);
		intent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo);
		context.startActivity(intent);
	}

	/**
	 * Pass true for a blocking progress dialog (first load and resume); the swipe path passes
	 * false because it has its own indicator.
	 */
	protected void loadRedemptions(Boolean showProgress)
	{
		if (showProgress)
		{
			showProgress("", getString(R.string.fetching_redemptions_list), false);
		}
		
		Response.Listener<ArrayList<RedeemInfo>> successHandler = new Response.Listener<ArrayList<RedeemInfo>>()
		{
			@Override
			public void onResponse(ArrayList<RedeemInfo> response)
			{
				displayRedemptions(response);
			}
		};
		Response.ErrorListener errorHandler = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				hideProgress();
				if (refreshing)
				{
					swipeRefresh.setRefreshing(false);
				}
				// The progress UI is already cleared, so returning here only skips the alert while
				// the screen is closing.
				if (isFinishing()) {
					return;
				}
				CustomVolleyError volleyError = new CustomVolleyError(error);
				RedemptionListActivity.showAlertDialog(RedemptionListActivity.this, null, volleyError.getErrorMessage(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
			}
		};
		fetchRedemptions(context, successHandler, errorHandler);
		// Cleared right after queuing, so one flag set causes one reload from onResume even if
		// that request later fails.
		isNewRedemptionDone = false;
	}

	/**
	 * Any earlier dialog is dismissed first, so progressDialog always tracks the latest one. A
	 * failure inside ProgressDialog.show is swallowed and printed only in non-release builds.
	 */
	protected void showProgress(String title, String message, boolean cancelable)
	{
		hideProgress();
		try
		{
			progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
		}
		catch (Exception e)
		{
			if (!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty list hides the ListView and shows the empty text, but the previous adapter stays
	 * attached. A non-empty list always gets a new adapter.
	 */
	protected void displayRedemptions(ArrayList<RedeemInfo> redemptionList)
	{
		hideProgress();
		if (refreshing)
		{
			swipeRefresh.setRefreshing(false);
		}

		if (redemptionList.size() > 0)
		{

			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			// Reversed first because sortRedemptions copies redeemable and expired items in list
			// order. For example, server order [A, B, C], all redeemable, is displayed as [C, B,
			// A].
			Collections.reverse(redemptionList);
			ArrayList<RedeemInfo> sortedList = new ArrayList<RedeemInfo>(sortRedemptions(redemptionList));
			adapter = new RedemptionListAdapter(sortedList, context);
			listView.setAdapter(adapter);
		}
		else
		{
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds three groups: redeemable items, then processed items sorted newest first by
	 * updatedAt, then expired items. Items with any other status are dropped. Example: [expired
	 * E1, redeemable R1, processed P1 older, processed P2 newer] becomes [R1, P2, P1, E1].
	 */
	protected ArrayList<RedeemInfo> sortRedemptions(ArrayList<RedeemInfo> redemptionList)
	{
		ArrayList<RedeemInfo> templateArrayList = new ArrayList<>();
		for (int i = 0; i < redemptionList.size(); i++)
		{
			if (redemptionList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_redeemable)))
			{
				templateArrayList.add(redemptionList.get(i));
			}
		}
		List<RedeemInfo> list = new ArrayList<>();

		for (int i = 0; i < redemptionList.size(); i++)
		{
			if (redemptionList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_processed)))
			{
				list.add(redemptionList.get(i));
			}
		}

		//sorting processed redemptions
		try
		{
			// Parses updatedAt with dateFormat1. If any comparison throws, the catch sorts the
			// whole list again using dateFormat2.
			Collections.sort(list, new Comparator<RedeemInfo>()
			{
				@Override
				public int compare(RedeemInfo first, RedeemInfo second)
				{
					Date d1 = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat1), first.getUpdatedAt(), context.getString(R.string.timeZoneDefault));
					Date d2 = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat1), second.getUpdatedAt(), context.getString(R.string.timeZoneDefault));
					return d1.compareTo(d2);
				}
			});
		}
		catch (Exception e)
		{
			Collections.sort(list, new Comparator<RedeemInfo>()
			{
				@Override
				public int compare(RedeemInfo first, RedeemInfo second)
				{
					Date d1 = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat2), first.getUpdatedAt(), context.getString(R.string.timeZoneDefault));
					Date d2 = Util.convertDateStringToDateObject(context.getString(R.string.dateFormat2), second.getUpdatedAt(), context.getString(R.string.timeZoneDefault));
					return d1.compareTo(d2);
				}
			});
			if (!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
		// The comparators sort oldest first, so reversing puts the most recently updated processed
		// item at the top.
		Collections.reverse(list);
		for (int i = 0; i < list.size(); i++)
		{
			// list contains only processed items, so every element passes this check.
			if (list.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_processed)))
			{
				templateArrayList.add(list.get(i));
			}
		}


		//adding expired code in list
		for (int i = 0; i < redemptionList.size(); i++)
		{
			if (redemptionList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_expired)))
			{
				templateArrayList.add(redemptionList.get(i));
			}
		}
		return templateArrayList;
	}

	/**
	 * Does nothing when no dialog exists or it is no longer showing; exceptions from dismiss are
	 * swallowed.
	 */
	protected void hideProgress()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		catch (Exception e)
		{
			if (!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
	}

	public void showKeypad()
	{
		InputMethodManager _imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard with SHOW_FORCED, using the window token of the button field.
		_imm.toggleSoftInputFromWindow(button.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redemption_list);
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads only when the flag is set; the first load always comes from initViews.
		if (isNewRedemptionDone)
			loadRedemptions(true);
	}
}
