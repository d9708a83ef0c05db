/*
 * Logs in through the Facebook SDK and then either returns the user's profile data to the caller
 * or publishes content, finishing with an activity result. onCreate reads the intent extras, which
 * set pendingLoginReturn (only return login data) or select a contentType to post. It then either
 * clicks the hidden login button or, when a token already exists, continues at once. Posting goes
 * through publishStatusUpdate, performPublish and handlePendingAction, which dispatches
 * postByContentType; the pendingAction field is the shared state and is saved across recreation.
 * Feed, photo and video responses reach graphCallback, which finishes through returnPostResult or
 * shows a retry dialog.
 */
package com.galberia.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.Card;
import com.galberia.utilities.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookActivity extends FragmentActivity {

	protected CallbackManager callbackManager;
	protected ProfileTracker profileTracker;
	protected LoginButton loginButton;
	/**
	 * This is a cached copy refreshed in onCreate and on login success. hasPublishPermission and
	 * performPublish's expiry check read this copy, not the SDK's current token.
	 */
	protected AccessToken accessToken;
	protected Profile currentProfile;
	/**
	 * Set to true in onCreate before any publish and passed as allowNoToken, so the pending action
	 * is dispatched even when no token is present.
	 */
	protected boolean shouldPublish;
	/**
	 * Key under which onSaveInstanceState stores the enum name of pendingAction and onCreate reads
	 * it back.
	 */
	protected final String pendingActionKey = "com.galberia.base.FacebookActivity:PendingAction";
	protected String shareMessage;
	protected Card card;
	protected Uri mediaUri;
	protected GalberiaFeedbackActivity.ContentType contentType = GalberiaFeedbackActivity.ContentType.TEXT;
	/**
	 * When true, a successful login returns the profile to the caller instead of publishing
	 * anything.
	 */
	protected boolean pendingLoginReturn = false;
	/**
	 * Up to three extras may set this, and the later assignment wins: link over picture over
	 * EXTRA_Content_url.
	 */
	protected String contentUrl;
	protected String achievement;
	protected String[] fbPermissions = Util.getfbPermission();
	protected GalberiaApplication app;

    private void handlePendingAction() {
        // Only POST_STATUS_UPDATE does work. It posts according to the contentType field read from
        // the intent, not according to any argument.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_STATUS_UPDATE:
            	postByContentType(contentType);
                break;
        }
    }

    protected enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }
    
    protected PendingAction pendingAction = PendingAction.NONE;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the name is stored; onCreate turns it back into the enum with valueOf.
        outState.putString(pendingActionKey, pendingAction.name());
    }

    
    protected void publishStatusUpdate() {
        performPublish(PendingAction.POST_STATUS_UPDATE, shouldPublish);
    }
    
    /**
     * There are three cases. If a token exists and carries publish permission, the action runs
     * now. If a token exists without that permission and the cached token is not expired, publish
     * permission is requested and the action stays in pendingAction for a later
     * handlePendingAction call. Otherwise the action runs only when allowNoToken is true.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        if (AccessToken.getCurrentAccessToken() != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else if(!accessToken.isExpired()){
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithPublishPermissions(
                        this,
                        Arrays.asList(PERMISSION));
                return;
            }
        }

        if (allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }
    
    
    /**
     * Each content type maps to exactly one post method. A type not listed falls to default and
     * posts nothing.
     */
    protected void postByContentType(GalberiaFeedbackActivity.ContentType contentType){
    	switch (contentType) {
		case IMAGE:
			postImageToFacebook();
			break;
		case VIDEO:
			postVideoToFacebook();
			break;
		case TEXT:
			postTextToFacebook();
			break;
		case TEXT_WITH_IMAGE:
			postTextWithImage();
			break;
		case ACHIEVEMENT:
			postAchievement();
			break;
		default:
			break;
		}
    }
    @Override
    public void onPause() {
        super.onPause();
           }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    
    /**
     * Fetches the user's profile and finishes with RESULT_OK only when a post id is present; a
     * null id finishes with RESULT_CANCELED, and so does any exception in the callback.
     */
    protected void returnPostResult(final String postId) {
		// The callback runs after executeAsync returns, so setResult and finish happen later, not
		// when this method ends.
		final Intent results = new Intent();
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							String email = object.optString("email");
							String birthday = object.optString("birthday");
							Profile profiledata = Profile.getCurrentProfile();
							String firstName = profiledata.getFirstName();
							String lastName = profiledata.getLastName();
							String facebookId = profiledata.getId();
							String accessToken = AccessToken.getCurrentAccessToken().getToken();
							// The user record mixes email and birthday from the graph reply with
							// name and id from the SDK's cached Profile. A null Profile throws
							// here and is caught below.
							FacebookUser facebookuser = new FacebookUser(email, firstName, lastName, facebookId,
									accessToken, "", birthday);
							if (postId != null) {
								results.putExtra(getString(R.string.facebook_post_id), postId);
								results.putExtra(getString(R.string.facebook_user), facebookuser);
								setResult(RESULT_OK, results);
							} else
								setResult(RESULT_CANCELED, results);
							finish();
						}catch (Exception e){
							if (!GalberiaApplication.getAppliation().isRelease())
								e.printStackTrace();
							setResult(RESULT_CANCELED, results);
							finish();
						}
					}
				});
		Bundle parameters = new Bundle();
		// optString returns an empty string for any of these fields missing from the reply, so
		// email or birthday may be empty rather than absent.
		parameters.putString("fields", "id,name,email,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}
  
    protected void handleGraphResponse(JSONObject data, FacebookRequestError error) {
        // On success the new post's id, or an empty string when the reply has none, becomes the
        // result. On error the dialog's Retry runs the whole publish path again, and Cancel
        // finishes with RESULT_CANCELED through returnPostResult(null).
        if (error == null) {
            String id = data.optString("id");
            returnPostResult(id);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Error");
            String errorMessage = error.getErrorMessage();
            alertDialog.setMessage(errorMessage);
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnPostResult(null);
                }
            });
            alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	publishStatusUpdate();
                }
            }).show();
        }
    }

    /**
     * The feed, photo and video posts share this callback. The achievement post uses its own
     * callback, which does nothing with the response.
     */
    GraphRequest.Callback graphCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            handleGraphResponse(response.getJSONObject(), response.getError());
        }
    };
    
    protected void readIntentExtras(){
    	shareMessage = getIntent().getStringExtra("Facebook_ShareMessage");
    	card = (Card) getIntent().getSerializableExtra("EXTRA_CardAccount");
    	Bundle bundle = getIntent().getExtras();
    	// Every optional extra is read only when the bundle exists and holds a non-null value
    	// under that key, so the field defaults stay in place otherwise.
    	if (bundle != null && bundle.get("EXTRA_Media_Uri") != null)
    		mediaUri = (Uri) getIntent().getExtras().get("EXTRA_Media_Uri");
    	if (bundle != null && bundle.get("EXTRA_Content_Type") != null)
			contentType = (GalberiaFeedbackActivity.ContentType) getIntent().getExtras().get("EXTRA_Content_Type");
    	if (bundle != null && bundle.get("EXTRA_Content_url") != null)
			contentUrl = getIntent().getStringExtra("EXTRA_Content_url");
		if (bundle != null && bundle.get("picture") != null)
			contentUrl = getIntent().getStringExtra("picture");
		if (bundle != null && bundle.get("link") != null)
			contentUrl = getIntent().getStringExtra("link");
    	// For example, an empty share message with no media URI makes this a login-only run, while
    	// any message or any media means publishing. An achievement extra below always forces
    	// publishing.
    	pendingLoginReturn = (shareMessage == null || shareMessage.equals("")) && mediaUri == null;
    	if (bundle != null && bundle.get("EXTRA_ACHIEVEMENT") != null){
    		achievement = getIntent().getExtras().get("EXTRA_ACHIEVEMENT").toString();
    		pendingLoginReturn = false;
    	}
    }
    
    protected final String[] readPermissions = new String[] {
            "public_profile", "email", "user_birthday", "user_friends"
    };
	
	protected static final String PERMISSION = "publish_actions";
	
	protected boolean hasPublishPermission() {
        // The check uses the cached token field, so it reflects the token as it was at the last
        // refresh in onCreate or in a login callback.
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }
	
	protected void postTextToFacebook(){
		// A media URI diverts the post. A URI containing the image marker posts a photo; a URI
		// containing the video marker, "VID" or the photos provider posts a video. Any other media
		// URI returns without posting or finishing. Without publish permission, the post is only
		// marked pending.
		if (accessToken != null && hasPublishPermission()) {
			Bundle postParams = new Bundle();
			try{
				if (mediaUri!=null && mediaUri.toString().contains(getString(R.string.str_image_uri)))
				{
					postImageToFacebook();
					return;
				}
				else if (mediaUri!=null && (mediaUri.toString().contains(getString(R.string.str_video_uri)) || mediaUri.toString().contains("VID")
						|| mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")))
				{
					postVideoToFacebook();
					return;
				}
				else if (mediaUri!=null)
					return;
				postParams.putString("name", card.getMarketingTitle());
				postParams.putString("link", card.getMarketingLink());
				postParams.putString("caption", " ");
				postParams.putString("description", card.getMarketingInfo());
				postParams.putString("picture", card.getMarketingImageURL());
				postParams.putString("message", shareMessage);
			}catch (Exception e){
				e.printStackTrace();
			}
			new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed",
					postParams, HttpMethod.POST, graphCallback).executeAsync();
		} else {
			pendingAction  = PendingAction.POST_STATUS_UPDATE;
		}
	}	

	protected void postTextWithImage(){
		// This works like the text post, but the picture comes from contentUrl instead of the
		// card, and media URIs are not checked.
		if (accessToken != null && hasPublishPermission()) {
			Bundle postParams = new Bundle();
			try{
				postParams.putString("name", card.getMarketingTitle());
				postParams.putString("link", card.getMarketingLink());
				postParams.putString("caption", " ");
				postParams.putString("description", card.getMarketingInfo());
				postParams.putString("picture", contentUrl);
				postParams.putString("message", shareMessage);
			}catch (Exception e){
				e.printStackTrace();
			}
			new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed",
					postParams, HttpMethod.POST, graphCallback).executeAsync();
		} else {
			pendingAction  = PendingAction.POST_STATUS_UPDATE;
		}
	}

	protected void postAchievement(){
		// Without publish permission this does nothing, not even marking the action pending. The
		// result is ignored and the activity is not finished here.
		if (hasPublishPermission()) {
			Bundle postParams = new Bundle();
			postParams.putString("fb:explicitly_shared", "true");
			postParams.putString("achievement", achievement);
			new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/achievements", postParams,
		        HttpMethod.POST, new GraphRequest.Callback() {
		            @Override
		            public void onCompleted(GraphResponse response) {
		                // Share operation is complete
		            }
		        }).executeAsync();
		}
	}
	
    public boolean isLoggedIn() {
        // Unlike hasPublishPermission, this reads the SDK's current token rather than the cached
        // field.
        return AccessToken.getCurrentAccessToken() != null;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result to callbackManager is what delivers login outcomes to the
		// LoginManager and login button callbacks.
		callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((GalberiaApplication) getApplicationContext());
		if (savedInstanceState != null) {
            String name = savedInstanceState.getString(pendingActionKey);
            pendingAction = PendingAction.valueOf(name);
        }
		setContentView(R.layout.activity_facebook);
		callbackManager = CallbackManager.Factory.create();

		// This callback receives the publish-permission login started in performPublish. On
		// success it only refreshes the profile; cancelling or any error finishes the activity,
		// and an authorization error also logs out when a token exists.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				currentProfile = Profile.getCurrentProfile();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				if (exception instanceof FacebookAuthorizationException) {
					if (AccessToken.getCurrentAccessToken() != null) {
						LoginManager.getInstance().logOut();
					}
				}
				Toast.makeText(FacebookActivity.this,
						getString(R.string.str_Error) + ":" + exception.toString(),
						Toast.LENGTH_LONG).show();
				finish();
			}
		});

		profileTracker = new ProfileTracker() {
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
		    }
		};
		
		accessToken = AccessToken.getCurrentAccessToken();
		readIntentExtras();
		loginButton = (LoginButton) findViewById(R.id.fb_login_button);
		// The card-specific list from Util.getfbPermission is used when the current card has a
		// non-empty permission array; otherwise the fixed read permissions apply.
		List<String>readPerm = Arrays.asList(readPermissions);
		List<String>fb_permission = Arrays.asList(fbPermissions);
		if(app.getCurrentCard().getFbPermission()!=null && app.getCurrentCard().getFbPermission().length>0)
			loginButton.setReadPermissions(fb_permission);
		else loginButton.setReadPermissions(readPerm);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				accessToken = AccessToken.getCurrentAccessToken();
				currentProfile = Profile.getCurrentProfile();
				Log.i("FACEBOOK_ACTIVITY", "onCurrentProfileChanged: ");
				if (pendingLoginReturn) {
					returnToLoginActivity(currentProfile);
					pendingLoginReturn = false;
				} else
					publishStatusUpdate();

				// This runs whatever performPublish left pending, such as the action stored before
				// publish permission was requested. When nothing is pending it does nothing.
				handlePendingAction();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException exception) {
				if (exception instanceof FacebookAuthorizationException) {
					if (AccessToken.getCurrentAccessToken() != null) {
						LoginManager.getInstance().logOut();
					}
				}
				Toast.makeText(FacebookActivity.this,
						getString(R.string.str_Error) + ":" + exception.toString(),
						Toast.LENGTH_LONG).show();
				finish();
			}
		});

		shouldPublish = true;
		// The button stays hidden. performClick starts the SDK login flow for the user when no
		// token exists.
		loginButton.setVisibility(View.INVISIBLE);
        if (!isLoggedIn()) {
        	loginButton.performClick();
        } else  {
			// An existing token takes the same steps as a successful login button callback,
			// without showing any login interface.
			if(app.getCurrentCard().getFbPermission()!=null && app.getCurrentCard().getFbPermission().length>0)
				Util.getfbPermission();
			else loginButton.setReadPermissions(readPerm);
			accessToken = AccessToken.getCurrentAccessToken();
			currentProfile = Profile.getCurrentProfile();
			Log.i("FACEBOOK_ACTIVITY", "onCurrentProfileChanged: ");
			if (pendingLoginReturn) {
				returnToLoginActivity(currentProfile);
				pendingLoginReturn = false;
			} else
				publishStatusUpdate();

			handlePendingAction();
        }
	}
	/**
	 * Returns the profile to the caller. The name field is split on whitespace: "Ana Maria Lopez"
	 * gives firstName "Ana" and lastName "Maria", and only the second token is kept. A single word
	 * leaves lastName empty. A null reply object finishes with RESULT_CANCELED.
	 */
	private void returnToLoginActivity(final Profile profile){
		final Intent results = new Intent();
        GraphRequest request = GraphRequest.newMeRequest(
        		AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
					@Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							if (object != null) {
								String email = object.optString("email");
								String birthday = object.optString("birthday");
								String name = object.optString("name");
								String[] arrName = name.split("\\s+");
								String firstName = arrName[0];
								String lastName = "";
								if (arrName.length > 1)
									lastName = arrName[1];
								String userId = object.optString("id");
								String accessToken = AccessToken.getCurrentAccessToken().getToken();
								FacebookUser currentUser = new FacebookUser(email, firstName, lastName, userId,
										accessToken, "", birthday);
								results.putExtra(getString(R.string.facebook_user), currentUser);
								setResult(RESULT_OK, results);
							}else setResult(RESULT_CANCELED, results);
							finish();
						} catch (Exception e){
							if (!GalberiaApplication.getAppliation().isRelease())
								e.printStackTrace();
							setResult(RESULT_CANCELED, results);
							finish();
						}
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,birthday");
        request.setParameters(parameters);
        request.executeAsync();
	}
	
	private void showFBPermissionNotGranted(){
    	// The dialog's only button finishes the activity, with no result set.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cancelled);
		builder.setMessage(R.string.permission_not_granted);
    	builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		finish();
    	}});
    	builder.show();
	}
    private void postImageToFacebook() {
    	try {
			// The caption joins the share message, a string resource and the card's marketing
			// link. When the media URI resolves to no file path, nothing is posted and the
			// activity stays open.
			String shareText = shareMessage + "\n" + getString(R.string.str_fb_msg) + " " + card.getMarketingLink();
			String filePath = Util.getPathFromContentUri(this,mediaUri);
			if(filePath!=null){
				File file = new File(filePath);
				ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				Bundle params = new Bundle();
				params.putParcelable("picture", descriptor);
				params.putString("caption", shareText);
				new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", params, HttpMethod.POST, graphCallback).executeAsync();
			}
		} catch (FileNotFoundException e) {
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
    }
    
    private void postVideoToFacebook(){
		try {
			String shareText = shareMessage + "\n" + getString(R.string.str_fb_msg) + " " + card.getMarketingLink();
			String filePath = Util.getPathFromContentUri(this,mediaUri);
			if(filePath!=null) {
				File file = new File(filePath);
				ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				Bundle params = new Bundle();
				// The descriptor is keyed by the file's own name, unlike the photo post's fixed
				// "picture" key, and the text goes in "description" instead of "caption".
				params.putParcelable(file.getName(), descriptor);
				params.putString("description", shareText);
				new GraphRequest(AccessToken.getCurrentAccessToken(), "me/videos", params, HttpMethod.POST, graphCallback).executeAsync();
			}
		} catch (FileNotFoundException e) {
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
    }
}
