/*
 * Lets the user pick one friend to refer for a check-in and sends that choice to the server. The
 * check-in id comes from the "CHECKIN_ID" intent extra. While responseBody is null, onResume loads
 * the friends through CheckinDetails.getRefferalFriends. The parsed users are sorted by full name,
 * given picture URLs and shown with showFriends. Row taps toggle a checkbox and keep a single id
 * in selectedFriendId, which the adapter also reads and writes through IUsersListAdapter. The Done
 * button sends a PUT and goes home on success; Back and other clicks go home directly.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adaptor.ReferFriendListAdapter;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.GalberiaPutRequest;
import com.galberia.services.ApiHandler;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Dialogs;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReferFriendActivity extends ConfigCheckActivity implements View.OnClickListener,
        ReferFriendListAdapter.IUsersListAdapter
{
	/**
	 * Parameter key under which the chosen friend id is sent in the PUT body.
	 */
	private static final String						FRIEND_TO_REFER		= "friend_to_refer";
	/**
	 * Compares "first last" strings with String.compareTo, so the order is case-sensitive and
	 * uppercase sorts before lowercase. For example, "Zoe A" comes before "adam B". A null name
	 * part is concatenated as the text "null".
	 */
	private static Comparator<User>	ALPHABETICAL_ORDER		= new Comparator<User>()
																{
																	@Override
																	public int compare(final User object1, final User object2)
																	{
																		int res = (object1.getFirstName() + " " + object1.getLastName()).compareTo(object2.getFirstName() + " " + object2.getLastName());
																		return res;
																	}
																};
	protected ListView								listView;
	protected ReferFriendListAdapter				adapter;
	protected String								selectedFriendId;
	/**
	 * Raw body of the friends response. While it is null, each onResume requests the list again;
	 * once it is set, later resumes skip the request.
	 */
	protected String								responseBody;
	protected Dialogs								dialogs;

	protected String								checkinId			= null;
	protected AsyncHandler							asyncHandler		= null;

	protected ArrayList<User>						users				= null;

	@Override
	protected boolean finishOnAuthFail()
	{
		return true;
	};

	/**
	 * Logs an analytics event, then PUTs friend_to_refer=friendId to the check-ins URL with
	 * checkinId appended. On success returnToHome dismisses the progress dialog that onClick
	 * opened. On failure the dialog is dismissed and the server message is shown in an alert.
	 */
	private void sendRefferalsToSelectedFriend(final String friendId)
	{
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.ga_event_WhoReferredYou), getString(R.string.ga_action_WhoReferredYou));
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_screen_WhoReferredYou), bundle);
		Response.Listener<Object> successListner = new Response.Listener<Object>()
		{
			@Override
			public void onResponse(final Object response)
			{
				returnToHome();
			}
		};
		Response.ErrorListener errorListner = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				dismissProgressDialog();
				CustomVolleyError volleyError = new CustomVolleyError(error);
				String errorMsg = volleyError.getErrorMessage();
				showAlertDialog(ReferFriendActivity.this, null, Util.getErrorMsg(errorMsg), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
					}
				});
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put(FRIEND_TO_REFER, friendId);

		RequestQueue requestQueue = MyVolley.getRequestQueue();
		// Both URL forms given to the request, one from ApiHandler and one from the endpoint
		// resource, end in "/" plus checkinId.
		String API_User_Checkins = ApiHandler.getInstance().getApiUserCheckins() + "/" + checkinId;
		GalberiaPutRequest<Object> request = new GalberiaPutRequest<Object>(this, API_User_Checkins, GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Checkins) + "/" + checkinId, params, successListner, errorListner, String.valueOf(System.currentTimeMillis()) );
		requestQueue.add(request);
	}

	protected void setReferMessageTip()
	{
		try
		{
			if (findViewById(R.id.refer_friend_message_tip) != null)
			{
				String referMessageTip = GalberiaApplication.getAppliation().getCurrentCard().getReferFriendMessage();
				// The card's text replaces the layout's default only when it is non-null, not
				// blank and not the literal "null". For example, "   " keeps the default.
				if (referMessageTip != null && referMessageTip.trim().length() != 0 && !referMessageTip.equals("null"))
				{
					((TextView) findViewById(R.id.refer_friend_message_tip)).setText(referMessageTip);
				}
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

	/**
	 * Shows a progress dialog before requesting. On success the body is kept in responseBody, then
	 * parsed and sorted. An empty result opens the no-friends dialog; otherwise picture URLs are
	 * set and the list is shown. Errors that are not an authorization failure are printed only in
	 * non-release builds.
	 */
	protected void loadReferredFriends(final String checkinIdLocal)
	{
		Response.Listener<String> successListner = new Response.Listener<String>()
		{
			@Override
			public void onResponse(final String response)
			{
				dismissProgressDialog();
				responseBody = response;
				users = JSONParser.getRefferedUsers(responseBody);
				Collections.sort(users, ALPHABETICAL_ORDER);
				if (users != null)
				{
					if (users.size() == 0)
					{
						showNoFriendsDialog();
					}
					else
					{
						setProfileImageUrls(users);
						showFriends(users);
					}
				}
			}
		};
		Response.ErrorListener errorListner = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				dismissProgressDialog();
				if (!isAuthorizationFailure(error, true))
				{
					if (!GalberiaApplication.getAppliation().isRelease())
					{
						error.printStackTrace();
					}
				}
			}
		};
		showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
		CheckinDetails.getRefferalFriends(getApplicationContext(), checkinIdLocal, successListner, errorListner);
	}

	/**
	 * The first call creates the adapter with this activity as its selection callback. Later calls
	 * swap the array into the same adapter, hide the empty text and show the list.
	 */
	protected void showFriends(final ArrayList<User> array)
	{
		if (adapter == null)
		{
			adapter = new ReferFriendListAdapter(array, this, this);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.setArray(array);
			findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	protected void setupSearchFilter()
	{
		EditText etSearch = (EditText) findViewById(R.id.ReferFBFriend_editText_search);
		etSearch.addTextChangedListener(new TextWatcher()
		{
			// An empty query restores the full users list through showFriends; any other text runs
			// the adapter's filter. Exceptions, such as calling the filter before any adapter
			// exists, are caught here.
			public void afterTextChanged(final Editable s)
			{
				Log.e("Line 157", "" + s.toString());
				try
				{
					if (s.toString().equals(""))
					{
						showFriends(users);
					}
					else
					{
						adapter.getFilter().filter(s.toString());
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

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
			}
		});
	}

	/**
	 * Overwrites each user's profileImageUrl with a picture URL built from that user's fb user id.
	 */
	protected void setProfileImageUrls(final ArrayList<User> userList)
	{
		String url = null;
		for (User user : userList)
		{
			url = "https://graph.facebook.com/" + user.getFbUserId() + "/picture?type=normal";
			user.setProfileImageUrl(url);
		}

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing home activity forward and clears the activities
	 * above it in the task, instead of stacking a new home screen.
	 */
	protected void returnToHome()
	{
		dismissProgressDialog();
		finish();
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void showNoFriendsDialog()
	{
		// The dialog is shown with its cancelable argument set to false; OK finishes this screen
		// and goes home.
		dialogs.showDialog(getString(R.string.str_Message), getString(R.string.str_no_fri_found), false, new Dialogs.DialogListner()
		{
			@Override
			public void onCancelListner()
			{}

			@Override
			public void onOkListner(final String filePath)
			{
				finish();
				returnToHome();
			}
		});
	}

	@Override
	public String getSelectedFriendsId()
	{
		return selectedFriendId;
	}

	@Override
	public void setSelectedFriendsId(final String selectedFriends)
	{
		selectedFriendId = selectedFriends;
	}

	@Override
	public void onBackPressed()
	{
		finish();
		returnToHome();
	}

	/**
	 * Only Refer_btn_Done sends a referral, and only if a friend is selected; otherwise it shows a
	 * toast and sends nothing. Any other view using this listener goes home.
	 */
	@Override
	public void onClick(final View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.Refer_btn_Done:
				if (selectedFriendId != null)
				{
					showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
					sendRefferalsToSelectedFriend(selectedFriendId);
				}
				else
				{
					Toast.makeText(ReferFriendActivity.this, getResources().getString(R.string.list_selector_error_2), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				returnToHome();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_friend);
		dialogs = new Dialogs(this);
		checkinId = getIntent().getStringExtra("CHECKIN_ID");
		users = new ArrayList<User>();
		listView = (ListView) findViewById(R.id.Refer_lv_friendlist);
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (responseBody != null)
		{
			users = JSONParser.getRefferedUsers(responseBody);
			if (users != null && users.size() != 0)
			{
				setProfileImageUrls(users);
				showFriends(users);
			}
			else
			{
				showNoFriendsDialog();
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View view, final int arg2, final long arg3)
			{
				// Tapping checks or unchecks the row's checkbox. Checking stores the tapped user's
				// id and unchecking clears it, so at most one id is held. notifyDataSetChanged
				// then redraws the rows.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.Refer_cb_Select);
				if (checkBox.isChecked())
				{
					checkBox.setChecked(false);
					selectedFriendId = null;
				}
				else
				{
					checkBox.setChecked(true);
					User user = (User) arg0.getAdapter().getItem(arg2);
					selectedFriendId = user.getUserId();
				}
				findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		});
		setReferMessageTip();
		setupSearchFilter();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Loads only while no response is held. A failed load leaves responseBody null, so the
		// next resume tries again.
		if (responseBody == null)
		{
			loadReferredFriends(checkinId);
		}
	}

}
