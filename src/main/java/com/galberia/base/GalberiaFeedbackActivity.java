/*
 * Runs a feedback screen shown after a check-in, where the user rates the visit, writes a message,
 * attaches one photo or video and can share to Facebook. onCreate lays out the screen, then
 * initViews reads the current card and the user's last check-in to set up the rating widgets and
 * checkboxes, and setupFacebookShare prepares the share dialog. The Done button leads to
 * submitFeedback, which finishes early, opens a Facebook dialog whose success callback goes on to
 * shareMessage, or calls shareMessage directly; each successful route ends in finishAfterShare.
 * Picked or captured media arrives through onActivityResult into mediaUri and pendingRequestCode,
 * which later choose the kind of Facebook post. saveFeedbackState stores a pending media upload in
 * shared preferences before starting AmazonNotificationService.
 */
package com.galberia.base;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.amazon.AmazonNotificationService;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Serializer;
import com.galberia.utilities.MessageShare;
import com.galberia.utilities.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission callbacks so that GalberiaPermissions, fed from
 * onRequestPermissionsResult, can report camera and storage results back to onPermissionsGranted
 * and onPermissionsDenied.
 */
public class GalberiaFeedbackActivity extends BaseActivity implements GalberiaPermissions.PermissionCallbacks {

    /**
     * Receives the chosen rating as a float string under Constants.SHARED_PREFS_RATINGS_VALUE when
     * Done is pressed.
     */
    protected SharedPreferences ratingsPrefs;
    protected LinearLayout ratingLayout;
    protected ImageView rate1Image, rate2Image, rate3Image, rate4Image, rate5Image;

    /**
     * feedbackEditor is created once in initViews and reused, so clearData and saveFeedbackState
     * remove and write keys through the same editor and commit to the same preference file.
     */
    SharedPreferences feedbackPrefs;
    SharedPreferences.Editor feedbackEditor;
    /**
     * Serves both as the preference file name and, with the user id appended, as the key inside
     * it; for user id "42" the key is this prefix followed by "42".
     */
    protected final String inviteFriendKeyPrefix = "SP_ShowInviteFriendForFirstTime";
    protected EditText shareEditText;
    protected CompoundButton makePublicCheckBox;
    protected CompoundButton shareFbCheckBox;
    /**
     * Holds 1 when the make-public box was checked at the last submit and 0 otherwise; it is
     * passed to MessageShare and stored as "republishable".
     */
    protected int makePublicFlag = 0;
    protected String shareText = "";
    /**
     * The single attached photo or video; null means nothing is attached, and updateMediaButtons
     * enables the pick buttons only in that case.
     */
    protected Uri mediaUri;
    protected ImageView thumbnailView, hideThumbnailView;
    protected MessageShare messageShare = null;
    protected User currentUser;
    protected AsyncHandler asyncHandler = null;
    protected String checkinId;
    protected String pendingMessage = null;
    private boolean isFriendAvailable;
    protected boolean isPosted = false;
    protected boolean isFirstGalberia;
    /**
     * Stays null until AsyncCheckinDetails finishes; while it is null shouldShowFacebookCampaign
     * returns false.
     */
    protected ArrayList<CheckinDetails> checkinDetailsList = null;
    protected boolean inviteShown = false;
    protected boolean checkReferrals;
    private String defaultMessage = "upload";
    protected ShareDialog shareDialog;
    protected CallbackManager callbackManager;
    protected File outputMediaFile;
    /**
     * Set from a successful Facebook share result and forwarded to MessageShare and to the saved
     * feedback state; it stays null when no Facebook post was made.
     */
    protected String facebookPostId;
    /**
     * One flag per emoticon; because onRate calls unrated before setting one, at most one entry is
     * true at a time.
     */
    protected boolean[] ratingSelected = {false, false, false, false, false};
    /**
     * Zero means no emoticon is chosen; otherwise it holds the value onRate maps from the tapped
     * face and maxRating, which can differ from the face's position.
     */
    protected int selectedRating = 0;
    protected LinearLayout starEmoticonLayout, emoticonLayout;
    protected ImageView rateStar1Image, rateStar2Image, rateStar3Image, rateStar4Image, rateStar5Image, rateStar6Image, rateStar7Image, rateStar8Image, rateStar9Image, rateStar10Image;
    /**
     * One flag per star; onStarRate clears all through unratedStar before setting the tapped one.
     */
    protected boolean[] starSelected = {false, false, false, false, false, false, false, false, false, false};
    protected int selectedStarRating = 0;

    /**
     * pendingRequestCode is -1 until a media result is accepted, then holds the request code that
     * produced mediaUri (786 or 788 for video, 787 or 1007 for photo), which shareContent uses to
     * choose the post type.
     */
    protected int maxRating = 0, pendingRequestCode = -1;
    protected String[] imageFormats;
    /**
     * Stays null until onVideoPicked or onImagePicked sets it; it is passed unchanged to
     * MessageShare.
     */
    protected ContentType contentType;
    /**
     * FileProvider URI handed to the camera as its output target.
     */
    protected Uri captureUri;
    protected Dialog mediaDialog;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; the two visibility keys
     * only record whether the bitmap or the media URI was non-null.
     */
    private static final String BITMAP_STORAGE_KEY = "viewbitmap";
    private static final String VIDEO_STORAGE_KEY = "viewvideo";
    private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
    private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "videoviewvisibility";
    /**
     * Private and only assigned in onRestoreInstanceState, so within this class it is written and
     * read only by the instance-state methods.
     */
    private Bitmap mImageBitmap;
    private Card card = null;

    /**
     * Passed to MessageShare to describe the attachment; image and video picks both set it to
     * TEXT.
     */
    public enum ContentType {
        IMAGE, VIDEO, TEXT, TEXT_WITH_IMAGE, ACHIEVEMENT
    }

    protected enum PendingAction {
        SHARE_ON_FACEBOOK, SHARE_ON_GALBERIA
    }

    /**
     * Must run before any share is attempted, since the share helpers call shareDialog.show and
     * onActivityResult forwards unhandled results to callbackManager; onCreate calls it after
     * initViews.
     */
    protected void setupFacebookShare() {
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                dismissProgressDialog();
                if (result != null) {
                    // Kept so shareMessage and saveFeedbackState can pass the post id on with the
                    // feedback.
                    facebookPostId = result.getPostId();
                }
                if ((shareText != null && shareText.trim().length() > 0)
                        || selectedRating > 0 || selectedStarRating > 0) {
                    shareMessage();
                } else if (mediaUri != null) {
                    saveFeedbackState(true, false, null);
                    // shareMessage navigates on its own success, so only this branch finishes here.
                    finishAfterShare();
                } else {
                    shareMessage();
                }
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                dismissProgressDialog();
                // Falls back to the generic error text when the exception or its message is null,
                // empty or the literal word "null" in any case.
                String errorMessage = error != null && !TextUtils.isEmpty(error.getMessage()) && !error.getMessage()
                        .equalsIgnoreCase("null") ? error.getMessage() : getString(R.string.generic_error);
                showErrorAlertDialog(GalberiaFeedbackActivity.this, getString(R.string.str_Error), errorMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Uses request code 788, which onActivityResult hands to onVideoPicked along with recorded
     * videos.
     */
    private void startGalleryVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("video/*");
        startActivityForResult(intent, 788);
    }

    /**
     * Reads the EXIF orientation tag from the file and rotates only for the 90 and 180 degree
     * values; any other value, or an IOException while reading, returns the bitmap unchanged.
     */
    protected Bitmap fixImageOrientation(Bitmap bitmap, String imageFilePath) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(imageFilePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // For example a portrait photo stored sideways with ORIENTATION_ROTATE_90 is
                    // turned 90 degrees by Util.rotateImage before display and saving.
                    bitmap = Util.rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = Util.rotateImage(bitmap, 180);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // Accepts a picked or recorded video of at most 10 seconds and 50 MB
    protected void onVideoPicked(int resultCode, Intent data, int requestCode) {
        // A cancelled result, or one with no data URI, only hides the progress dialog and leaves
        // any earlier attachment untouched.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            contentType = ContentType.TEXT;
            mediaUri = data.getData();
            String videoPath = Util.getPathFromContentUri(this, mediaUri);
            if (videoPath != null) {
                try {
                    // The duration is checked in whole seconds after integer division: 10999 ms
                    // gives 10 and passes, 11000 ms gives 11 and is rejected.
                    MediaPlayer player = MediaPlayer.create(this, Uri.parse(videoPath));
                    int duration = player.getDuration();
                    player.release();
                    // Size is in whole megabytes after truncation, so 53477375 bytes gives 50 and
                    // passes while 53477376 bytes gives 51 and is rejected.
                    long sizeInMb = new File(videoPath).length() / 1048576L;
                    if (duration / 1000 > 10) {
                        mediaUri = null;
                        Toast.makeText(this, getString(R.string.str_error_max_limit), Toast.LENGTH_SHORT).show();
                    } else if (sizeInMb <= 50L) {
                        showSelectedMedia(mediaUri);
                        // Recorded only when the video is accepted, so shareContent later routes
                        // this attachment to shareVideoToFacebook.
                        pendingRequestCode = requestCode;
                    } else {
                        mediaUri = null;
                        Toast.makeText(this, getString(R.string.str_error_max_size), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            dismissProgressDialog();
        }
    }

    // Accepts a picked image only if its path has one of the supported formats
    protected void onImagePicked(Intent data, int requestCode) {
        try {
            // The formats come from the image_formats array resource and are matched
            // case-insensitively as substrings of the resolved path; a format "jpg" matches the
            // path "/DCIM/IMG_1.JPG".
            imageFormats = getResources().getStringArray(R.array.image_formats);
            String imagePath = Util.getPathFromContentUri(this, data.getData());
            for (int index = 0; index < imageFormats.length; index++) {
                // The first matching format accepts the image and returns, so later entries are
                // not checked.
                if (imagePath != null && imagePath.toUpperCase().contains(imageFormats[index].toUpperCase())) {
                    contentType = ContentType.TEXT;
                    mediaUri = data.getData();
                    showSelectedMedia(mediaUri);
                    pendingRequestCode = requestCode;
                    return;
                }
            }
            // Reached when the path cannot be resolved or contains no listed format; the
            // attachment is dropped and the user is asked to choose from the gallery.
            Toast.makeText(this, getString(R.string.str_select_image_from_gallery), Toast.LENGTH_SHORT).show();
            mediaUri = null;
            contentType = ContentType.TEXT;
        } catch (Exception e) {
            // Any failure, such as a missing resource or a null data URI, drops the attachment the
            // same way as an unsupported format.
            mediaUri = null;
            contentType = ContentType.TEXT;
        }
    }

    protected void setInviteShown(SharedPreferences spDetails, boolean flag) {
        // Key is the prefix plus the current user's id, so each user on the device has a separate
        // flag; commit writes synchronously.
        SharedPreferences.Editor editor = spDetails.edit();
        editor.putBoolean(inviteFriendKeyPrefix + GalberiaApplication.getAppliation().getCurrentUser().getUserId(), flag);
        editor.commit();
    }

    /**
     * Shares the local video URI through the dialog in AUTOMATIC mode; the outcome arrives at the
     * callback registered in setupFacebookShare.
     */
    protected void shareVideoToFacebook(Uri videoFileUri) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(videoFileUri)
                    .build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .build();
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    protected void toggleChecked(CompoundButton checkbox) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * Shares the current card's marketing link with the user's text as the quote; the card and its
     * link must be present for Uri.parse.
     */
    protected void shareLinkToFacebook(String text) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(GalberiaApplication.getAppliation().getCurrentCard().getMarketingLink()))
                    .setQuote(text)
                    .build();
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Chooses the Facebook post type: a pending video code shares the video, a pending photo code
     * shares the photo, and otherwise a non-empty text is shared as a link post. With mediaUri set
     * but pendingRequestCode -1 and text "Great", the else-if branch runs and a link post with
     * "Great" is made.
     */
    protected void shareContent(String text, Uri mediaUri) {
        if (mediaUri != null && pendingRequestCode != -1) {
            switch (pendingRequestCode) {
                case 786:
                case 788:
                    shareVideoToFacebook(mediaUri);
                    return;
                case 1007:
                case 787:
                    sharePhotoToFacebook(mediaUri);
                    return;
                default:
                    // An unknown request code with empty text makes no Facebook post, so no
                    // callback fires.
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    break;
            }
        } else if (TextUtils.isEmpty(text)) {
            return;
        }
        // Reached only with non-empty text, either without media or with media whose request code
        // matched no case.
        shareLinkToFacebook(text);
    }

    /**
     * Removes every key saveFeedbackState may write, so optional values such as shareMsg or
     * facebookPostId from an earlier save do not carry over when the new save omits them.
     */
    private void clearData() {
        Log.e("clearData", "clearData");
        feedbackEditor.remove("isFeedbackRequest");
        feedbackEditor.remove("isUpdateFeedbackRequest");
        feedbackEditor.remove("mediaUri");
        feedbackEditor.remove("republishable");
        feedbackEditor.remove("facebookPostId");
        feedbackEditor.remove("shareMsg");
        feedbackEditor.remove("checkinId");
        feedbackEditor.commit();
    }

    /**
     * Clears old state, writes the flags, message, post id, public flag, media URI and last
     * check-in id, commits, and only then starts AmazonNotificationService, so the values are on
     * disk before the service is started. Every caller in this class passes null for fbUser.
     */
    protected void saveFeedbackState(boolean isFeedbackRequest, boolean isUpdateFeedbackRequest, FacebookUser fbUser) {
        String feedback_msg;
        clearData();
        feedbackEditor.putBoolean(getString(R.string.bool_feedback_request), isFeedbackRequest);
        feedbackEditor.putBoolean(getString(R.string.bool_update_feedback_request), isUpdateFeedbackRequest);
        // Reads the message from the edit text at save time, so text typed after the share began
        // is what gets stored.
        feedback_msg = shareEditText.getText().toString().trim();
        if (fbUser != null) {
            feedbackEditor.putString("Facebook_Login_FacebookUser", Serializer.serialize(fbUser));
        }
        // An empty message leaves shareMsg absent, since clearData has already removed it.
        if (!feedback_msg.equals("")) {
            feedbackEditor.putString("shareMsg", feedback_msg);
        }
        if (facebookPostId != null) {
            feedbackEditor.putString("facebookPostId", facebookPostId);
        }
        // Uses the flag as last set by submitFeedback, not the checkbox's current state.
        feedbackEditor.putInt("republishable", makePublicFlag);
        Log.e("media uri 1302", mediaUri.toString());
        feedbackEditor.putString("mediaUri", mediaUri.toString());
        // The check-in id comes from the current user's last check-in details, not from the
        // checkinId intent extra read in initViews.
        if (GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId() != null) {
            Log.e("Checkin ID", GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId());
            feedbackEditor.putString("checkinId", GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId());
        }
        feedbackEditor.commit();
        Log.e("services", "start services");
        Intent mIntent = new Intent(this, AmazonNotificationService.class);
        startService(mIntent);
    }


    @Override
    protected View addBottomBar() {
        return null;
    }

    /**
     * Opens the preference files first because later steps and saveFeedbackState rely on
     * feedbackEditor, and looks up shareFbCheckBox before setupFacebookSharing, which calls
     * setChecked on it.
     */
    protected void initViews() {
        ratingsPrefs = getSharedPreferences(Constants.SHARED_PREFS_RATINGS, MODE_PRIVATE);
        feedbackPrefs = getSharedPreferences(Constants.SHARED_PREFS_FEEDBACK_VALUES, MODE_PRIVATE);
        feedbackEditor = feedbackPrefs.edit();
        // Casts the application context to GalberiaApplication; the current card used below for
        // the hint and the Facebook checks comes from it.
        mAppState = (GalberiaApplication) getApplicationContext();
        mediaUri = null;
        thumbnailView = null;
        setupRatingViews();
        shareEditText = (EditText) findViewById(R.id.Feedback__et_ShareOnFB);
        makePublicCheckBox = (CompoundButton) findViewById(R.id.Feedback_cb_MakePublic);
        shareFbCheckBox = (CompoundButton) findViewById(R.id.Feedback_cb_ShareFB);
        thumbnailView = (ImageView) findViewById(R.id.Feedback_img_thumbnail);
        hideThumbnailView = (ImageView) findViewById(R.id.Feedback_btn_hideThumbnail);

        card = mAppState.getCurrentCard();
        // When the card has a marketing message it appears as the edit text's hint, not as
        // prefilled text.
        String feedback_msg = card.getMarketingMessage();
        if (feedback_msg != null) {
            shareEditText.setHint(feedback_msg);
        }
        messageShare = new MessageShare(this);
        currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        Intent intent = getIntent();
        // Missing extras give null for the check-in id and false for both booleans.
        checkinId = intent.getStringExtra("EXTRA_Checkin_Id");
        isFirstGalberia = intent.getBooleanExtra("EXTRA_Is_First_Galberia", false);
        checkReferrals = intent.getBooleanExtra("EXTRA_Check_Referrals", false);
        setupFacebookSharing();
        try {
            // The social-follow screen opens only when the resource flag is on, the card has a
            // non-empty Facebook page or Twitter handle, and this is the user's first check-in.
            if ((getResources().getBoolean(R.bool.doHaveAccessToFacebookTwitterLikePage))) {
                String fbPage = mAppState.getCurrentCard().getFbPage();
                String  twitterHandle = mAppState.getCurrentCard().getTwitterHandle();
                if ((fbPage != null && !fbPage.equals("")) || (twitterHandle != null && !twitterHandle.equals(""))) {
                    if (isFirstGalberia) {
                        Intent iFBTwitter = new Intent(getResources().getString(R.string.INTENT_FB_TWITTER));
                        iFBTwitter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        iFBTwitter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iFBTwitter);
                    }
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Only campaign-enabled builds fetch check-in history; otherwise checkinDetailsList stays
        // null and the invite-friends campaign is never shown.
        if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)) {
            new AsyncCheckinDetails().execute();
        }
        Util.showKeypad(GalberiaFeedbackActivity.this, shareEditText);
    }

    /**
     * Decodes the image into a bitmap and shares the bitmap rather than the URI; a decode failure
     * prints the stack trace and no dialog is shown.
     */
    protected void sharePhotoToFacebook(Uri imageFileUri) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                Bitmap bitmap = Util.decodeUri(imageFileUri, GalberiaFeedbackActivity.this);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the last check-in's maxRating to a widget: 2 shows rate_1 and rate_5, 3 shows rate_1,
     * rate_3 and rate_5, 4 hides only rate_2, 5 shows all five faces, and 6 to 10 switch to stars.
     * When rating is not allowed the whole layout is hidden.
     */
    protected void setupRatingViews() {
        ratingLayout = (LinearLayout) findViewById(R.id.Rating_Layout);
        if (GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
            ratingLayout.setVisibility(View.VISIBLE);
            emoticonLayout = (LinearLayout) findViewById(R.id.ll_emoticons);
            starEmoticonLayout = (LinearLayout) findViewById(R.id.ll_star_emoticons);
            rate1Image = (ImageView) findViewById(R.id.rate_1);
            rate2Image = (ImageView) findViewById(R.id.rate_2);
            rate3Image = (ImageView) findViewById(R.id.rate_3);
            rate4Image = (ImageView) findViewById(R.id.rate_4);
            rate5Image = (ImageView) findViewById(R.id.rate_5);
            maxRating = GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getMaxRating();
            // Values 0, 1 and anything above 10 fall back to the full five-face row.
            if (maxRating != 0 && maxRating != 1 && maxRating <= 10) {
                if (maxRating == 2) {
                    emoticonLayout.setVisibility(View.VISIBLE);
                    starEmoticonLayout.setVisibility(View.GONE);
                    rate2Image.setVisibility(View.GONE);
                    rate3Image.setVisibility(View.GONE);
                    rate4Image.setVisibility(View.GONE);
                } else if (maxRating == 3) {
                    emoticonLayout.setVisibility(View.VISIBLE);
                    starEmoticonLayout.setVisibility(View.GONE);
                    rate2Image.setVisibility(View.GONE);
                    rate4Image.setVisibility(View.GONE);
                } else if (maxRating == 4) {
                    emoticonLayout.setVisibility(View.VISIBLE);
                    starEmoticonLayout.setVisibility(View.GONE);
                    rate2Image.setVisibility(View.GONE);
                } else if (maxRating > 5) {
                    emoticonLayout.setVisibility(View.GONE);
                    starEmoticonLayout.setVisibility(View.VISIBLE);
                    rateStar1Image = (ImageView) findViewById(R.id.rate_star_1);
                    rateStar2Image = (ImageView) findViewById(R.id.rate_star_2);
                    rateStar3Image = (ImageView) findViewById(R.id.rate_star_3);
                    rateStar4Image = (ImageView) findViewById(R.id.rate_star_4);
                    rateStar5Image = (ImageView) findViewById(R.id.rate_star_5);
                    rateStar6Image = (ImageView) findViewById(R.id.rate_star_6);
                    if (maxRating > 6) {
                        rateStar7Image = (ImageView) findViewById(R.id.rate_star_7);
                        rateStar7Image.setVisibility(View.VISIBLE);
                    }
                    if (maxRating > 7) {
                        rateStar8Image = (ImageView) findViewById(R.id.rate_star_8);
                        rateStar8Image.setVisibility(View.VISIBLE);
                    }
                    if (maxRating > 8) {
                        rateStar9Image = (ImageView) findViewById(R.id.rate_star_9);
                        rateStar9Image.setVisibility(View.VISIBLE);
                    }
                    if (maxRating > 9) {
                        rateStar10Image = (ImageView) findViewById(R.id.rate_star_10);
                        rateStar10Image.setVisibility(View.VISIBLE);
                    }
                } else {
                    emoticonLayout.setVisibility(View.VISIBLE);
                    starEmoticonLayout.setVisibility(View.GONE);
                }
            } else {
                emoticonLayout.setVisibility(View.VISIBLE);
                starEmoticonLayout.setVisibility(View.GONE);
            }
        } else {
            ratingLayout.setVisibility(View.GONE);
        }
    }

    protected void showSelectedMedia(Uri selectedImageUri) {
        // Callers set mediaUri before calling this, so updateMediaButtons sees an attachment and
        // disables and dims both pick buttons.
        thumbnailView.setVisibility(View.VISIBLE);
        hideThumbnailView.setVisibility(View.VISIBLE);
        findViewById(R.id.Feedback_btn_video).setEnabled(false);
        findViewById(R.id.Feedback_btn_img).setEnabled(false);
        updateMediaButtons();
        Log.e(" selectedImageUri :- ", selectedImageUri.toString());
        // A URI counts as video when its string contains the str_video_uri resource, "VID", or the
        // Google Photos provider authority; anything else is decoded as an image.
        if (selectedImageUri.toString().contains(getString(R.string.str_video_uri)) ||
                selectedImageUri.toString().contains("VID") ||
                selectedImageUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
            String mVideoSelectedPath = Util.getPathFromContentUri(this, selectedImageUri);
            // When the path cannot be resolved the thumbnail view is made visible but given no
            // bitmap.
            if (mVideoSelectedPath != null) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mVideoSelectedPath, MediaStore.Video.Thumbnails.MINI_KIND);
                thumbnailView.setImageBitmap(bitmap);
            }
        } else {
            try {
                Bitmap bitmap = Util.decodeUri(selectedImageUri, GalberiaFeedbackActivity.this);
                thumbnailView.setImageBitmap(bitmap);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On the first check-in the per-user flag is set to true; on a later check-in a true flag is
     * read into inviteShown and reset to false, so it reads true once after the first check-in and
     * false afterwards.
     */
    protected void checkInviteFriendFlag() {
        try {
            SharedPreferences spDetails = getSharedPreferences(inviteFriendKeyPrefix, MODE_PRIVATE);
            if (isFirstGalberia) {
                setInviteShown(spDetails, true);
            } else {
                inviteShown = spDetails.getBoolean(inviteFriendKeyPrefix + GalberiaApplication.getAppliation().getCurrentUser().getUserId(), false);
                if (inviteShown) {
                    setInviteShown(spDetails, false);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The card's Facebook sharing setting both shows or hides the share row and pre-checks the
     * box, so with sharing off submitFeedback never takes the Facebook branch.
     */
    protected void setupFacebookSharing() {
        boolean isFacebookSharingEnabled = GalberiaApplication.getAppliation().getCurrentCard().isFacebookSharing();
        if (isFacebookSharingEnabled) {
            findViewById(R.id.Feedback_container_fbShare).setVisibility(View.VISIBLE);
            shareFbCheckBox.setChecked(true);
        } else {
            findViewById(R.id.Feedback_container_fbShare).setVisibility(View.GONE);
            shareFbCheckBox.setChecked(false);
        }
    }

    /**
     * Used by the Skip button and by the submit paths that have nothing to send; it behaves
     * exactly as finishAfterShare.
     */
    protected void finishFeedback() {
        finishAfterShare();
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    /**
     * Shows a progress dialog that is later hidden by finishAfterShare, by the Facebook callback,
     * by the MessageShare listener or by the media-only branch below. The checks run in order:
     * nothing to send, Facebook share, media-only upload, then a plain Galberia post.
     */
    protected void submitFeedback() {
        showProgressDialog(null, getString(R.string.loading_wait_message), false);
        // GA code
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.ga_event_PostFeedback), getString(R.string.ga_event_PostFeedback));
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Feedback), bundle);
        // Reads the message through the view id again, which is the same view as shareEditText.
        shareText = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim();
        // Nothing typed, nothing attached and rating not allowed means there is nothing to send,
        // so the screen closes.
        if (shareText.equalsIgnoreCase("") && mediaUri == null && !GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
            finishFeedback();
            return;
        }
        // With rating allowed but no rating, text or media chosen, the screen also closes without
        // posting.
        if ((selectedRating == 0 && selectedStarRating == 0 && shareText.equalsIgnoreCase("") && mediaUri == null)) {
            finishFeedback();
            return;
        }
        // The flag follows the checkbox on every attempt.
        if (makePublicCheckBox.isChecked()) {
            makePublicFlag = 1;
        } else {
            makePublicFlag = 0;
        }
        // With Facebook checked, text or media opens the share dialog and the Galberia post
        // follows from its success callback; a rating alone falls through to shareMessage without
        // Facebook.
        if (shareFbCheckBox.isChecked()) {
            if (shareText != null && shareText.trim().length() > 0) {
                shareContent(shareText, mediaUri);
                return;
            } else if (mediaUri != null) {
                shareContent("", mediaUri);
                return;
            }
        } else if (mediaUri != null) {
            if (mediaUri.toString().length() > 0) {
                // Both text tests say the same thing, so the branch means empty text and no
                // emoticon or star rating.
                if (shareText.equalsIgnoreCase("")
                        && shareText.length() <= 0 && selectedRating <= 0 && selectedStarRating <= 0) {
                    saveFeedbackState(true, false, null);
                    dismissProgressDialog();
                    finishAfterShare();
                    return;
                }
                 else
                    dismissProgressDialog();
            }
        }
        // For example with Facebook unchecked, text "Nice" and rating 4, every earlier branch is
        // skipped and the feedback is posted here.
        shareMessage();
    }

    protected void finishAfterShare() {
        // With the campaign due the invite screen opens and this activity finishes; otherwise
        // goToHome starts home with FLAG_ACTIVITY_CLEAR_TOP and finish is not called here.
        dismissProgressDialog();
        if (shouldShowFacebookCampaign()) {
            openInviteFriends();
            finish();
        } else {
            goToHome();
        }
    }

    /**
     * Needs the campaign resource on, a Facebook user and a loaded history; it then fires on the
     * first check-in and whenever the count is a multiple of the interval minus one. With an
     * interval of 5 it fires at 1, 4, 8 and 12 check-ins; an interval of 1 divides by zero for
     * counts above 1, and the exception leads to false.
     */
    protected boolean shouldShowFacebookCampaign() {
        try {
            if (getResources().getBoolean(R.bool.isFacebookCampaignEnable) && GalberiaApplication.getAppliation().getCurrentUser().isFbUser()) {
                if (checkinDetailsList != null) {
                    return checkinDetailsList.size() == 1 || (checkinDetailsList.size() % (getResources().getInteger(R.integer.FacebookCampaignInterval) - 1) == 0);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Registers the result listener before sending. On success any attachment is queued as an
     * update request and the screen navigates on; on failure without internet the activity simply
     * finishes, while with internet a toast appears and the user stays to retry.
     */
    protected void shareMessage() {
        messageShare.setOnMessageSharedListener(new MessageShare.OnMessageShared() {

            @Override
            public void messageSharedSuccessfully() {
                if (mediaUri != null) {
                    saveFeedbackState(false, true, null);
                }
                finishAfterShare();
            }

            @Override
            public void messageSharingFailed() {
                dismissProgressDialog();
                if (!Util.hasInternetAccess(GalberiaFeedbackActivity.this)) {
                    finish();
                } else {
                    Toast.makeText(GalberiaFeedbackActivity.this, getString(R.string.str_UnableToShare), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sends the trimmed message, the public flag, the Facebook post id (null when no Facebook
        // post was made) and contentType, which stays null unless a video or gallery image was
        // picked.
        messageShare.shareMessage(
                ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim().equals("") ? "" :
                        ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim(),
                makePublicFlag,
                facebookPostId,
                contentType);
    }

    /**
     * Opens the invite screen through the implicit action named in the INTENT_INVITE_FRIENDS
     * string.
     */
    protected void openInviteFriends() {
        Intent iInviteFriends = new Intent(getString(R.string.INTENT_INVITE_FRIENDS));
        startActivity(iInviteFriends);
    }

    /**
     * Each option dismisses the dialog first; taking a photo goes through the camera permission
     * check, while the gallery needs no permission and uses request code 787.
     */
    protected void showImageSourceDialog() {
        mediaDialog = new Dialog(this);
        mediaDialog.setContentView(R.layout.dialog_take_media_file);
        mediaDialog.setTitle(getString(R.string.str_select_file));
        View takePhotoTextview = mediaDialog.findViewById(R.id.Dialog_tv_takePhoto);
        View galleryTextview = mediaDialog.findViewById(R.id.Dialog_tv_gallery);
        takePhotoTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaDialog.dismiss();
                checkCameraPermissionAndCapture();
            }
        });
        galleryTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaDialog.dismiss();
                launchImageGallery();
            }
        });
        mediaDialog.show();
    }

    /**
     * Recording uses request code 786 and the gallery uses 788; both results are handled by
     * onVideoPicked.
     */
    protected void showVideoSourceDialog() {
        mediaDialog = new Dialog(this);
        mediaDialog.setContentView(R.layout.dialog_take_media_file_video);
        mediaDialog.setTitle(getString(R.string.str_select_file));
        View takeVideoTextview = mediaDialog.findViewById(R.id.Dialog_tv_takeVideo);
        View galleryTextview = mediaDialog.findViewById(R.id.Dialog_tv_gallery);
        takeVideoTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaDialog.dismiss();
                launchVideoCapture();
            }
        });
        galleryTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaDialog.dismiss();
                startGalleryVideo();
            }
        });
        mediaDialog.show();
    }

    /**
     * With camera and storage granted the camera opens at once; with only camera, storage is
     * requested as 123; otherwise camera is requested as 124, and onPermissionsGranted chains 124
     * to 123 before launching.
     */
    protected void checkCameraPermissionAndCapture() {
        if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchCameraIntent();
        } else if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            requestPermission(123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestPermission(124, Manifest.permission.CAMERA);
        }
    }

    /**
     * Deletes any earlier file at the output path so the file afterwards holds only the new
     * capture, and passes a FileProvider URI as EXTRA_OUTPUT; the result returns under 1007.
     */
    protected void launchCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        outputMediaFile = Util.getOutputMediaFile(this, "img");
        if (outputMediaFile.exists()) {
            outputMediaFile.delete();
        }
        captureUri = FileProvider.getUriForFile(this, getFileProviderAuthority(), outputMediaFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(cameraIntent, 1007);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the progress dialog for every result, including the Facebook ones forwarded in the
        // default branch.
        dismissProgressDialog();
        switch (requestCode) {
            case 1007:
                if (resultCode == RESULT_OK) {
                    try {
                        if (outputMediaFile != null) {
                            // Decodes a sampled bitmap bounded by 1000 by 700, corrects EXIF
                            // rotation, then rewrites the same file as a JPEG at quality 100 so
                            // the stored file matches the shown thumbnail.
                            Bitmap bitmap = Util.decodeSampledBitmapFromFile(outputMediaFile.getAbsolutePath(),
                                    1000, 700);
                            bitmap = fixImageOrientation(bitmap, outputMediaFile.getAbsolutePath());
                            // Has no effect when the file already exists; the stream below
                            // truncates and overwrites it.
                            outputMediaFile.createNewFile();
                            FileOutputStream fos = new FileOutputStream(outputMediaFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            thumbnailView.setVisibility(View.VISIBLE);
                            hideThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            thumbnailView.setImageBitmap(bitmap);
                            hideThumbnailView.setVisibility(View.VISIBLE);
                            fos.flush();
                            fos.close();
                        }
                        // The content URI is resolved after the file has been rewritten, and
                        // request code 1007 then routes this attachment to sharePhotoToFacebook.
                        mediaUri = Util.getImageContentUri(this, outputMediaFile);
                        updateMediaButtons();
                        pendingRequestCode = requestCode;
                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 786:
            case 788:
                onVideoPicked(resultCode, data, requestCode);
                break;
            case 787:
                // A cancelled or empty gallery pick leaves any current attachment unchanged.
                if (resultCode == RESULT_OK && data != null && data.getData() != null)
                    onImagePicked(data, requestCode);
                break;
            default:
                // Results this class does not own go to the superclass and then to
                // callbackManager, which is how the share dialog's outcome reaches the callback in
                // setupFacebookShare.
                super.onActivityResult(requestCode, resultCode, data);
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onClickHandler(final View v) {
        if (v.getId() == R.id.Feedback_btn_FBShare_Skip) {
            Util.hideKeypad(GalberiaFeedbackActivity.this, v);
            finishFeedback();
        } else if (v.getId() == R.id.Feedback_btn_FBShare_Done) {
            //Check for Rating and write it into Ratings shared Prefs
            if (selectedRating > 0) {
                // Stored as a float string, so a rating of 4 is written as "4.0"; if both ratings
                // were set, the star value written second would win.
                SharedPreferences.Editor editor = ratingsPrefs.edit();
                editor.putString(Constants.SHARED_PREFS_RATINGS_VALUE, Float.toString(selectedRating));
                editor.commit();
            }
            if (selectedStarRating > 0) {
                SharedPreferences.Editor editor = ratingsPrefs.edit();
                editor.putString(Constants.SHARED_PREFS_RATINGS_VALUE, Float.toString(selectedStarRating));
                editor.commit();
            }
            shareText = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim();
            // Same test as the first check in submitFeedback, which applies it again before
            // posting.
            if (shareText.equalsIgnoreCase("") && mediaUri == null && !GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
                finishFeedback();
            } else {
                submitFeedback();
            }
            Util.hideKeypad(GalberiaFeedbackActivity.this, v);
        } else if (v.getId() == R.id.Feedback_cb_ShareFB) {
            toggleChecked(shareFbCheckBox);
        } else if (v.getId() == R.id.Feedback_cb_MakePublic) {
            toggleChecked(makePublicCheckBox);
        } else if (v.getId() == R.id.Feedback_btn_img) {
            showImageSourceDialog();
        } else if (v.getId() == R.id.Feedback_btn_video) {
            showVideoSourceDialog();
        }
        // Checked separately from the chain above, so the remove-thumbnail button always clears
        // the attachment.
        if (v.getId() == R.id.Feedback_btn_hideThumbnail) {
            Log.e("Hide Thumbanil", "Hide Thumbanil");
            clearMedia();
        }
    }

    /**
     * Loads the user's check-in history off the main thread behind a progress dialog; the two
     * protected hooks let a subclass change the fetch or the handling of the result.
     */
    protected class AsyncCheckinDetails extends AsyncTask<Object, Object, ArrayList<CheckinDetails>> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
        }

        @Override
        protected ArrayList<CheckinDetails> doInBackground(Object... params) {
            return fetchCheckinDetails(params);
        }

        @Override
        protected void onPostExecute(ArrayList<CheckinDetails> result) {
            onCheckinDetailsLoaded(result);
        }

        protected ArrayList<CheckinDetails> fetchCheckinDetails(Object... params) {
            return GalberiaApplication.getAppliation().getCheckinDetails();
        }

        protected void onCheckinDetailsLoaded(ArrayList<CheckinDetails> checkinDetailsList) {
            checkInviteFriendFlag();
            // Assigned on the main thread in onPostExecute, where shouldShowFacebookCampaign later
            // reads it.
            GalberiaFeedbackActivity.this.checkinDetailsList = checkinDetailsList;
            dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be set before content is added; initViews then needs the inflated layout.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_screen);
        initViews();
        setupFacebookShare();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissionsList) {
        // Storage (123) shows the same settings dialog whether or not the user chose never ask
        // again; only camera (124) shows a different dialog in each case.
        if (GalberiaPermissions.checkDeniedPermissionsNeverAskAgain(this, deniedPermissionsList)) {
            switch (requestCode) {
                case 123:
                    showNeverAskStoragePermissionSettingDialog();
                    break;

                case 124:
                    showNeverAskCameraPermissionSettingDialog(requestCode);
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case 123:
                    showNeverAskStoragePermissionSettingDialog();
                    break;

                case 124:
                    showDenialCameraPermissionDialog(requestCode);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Storage granted launches the camera only if camera is also held; camera granted asks for
        // storage next unless already held, so both end in launchCameraIntent once both
        // permissions are present.
        switch (requestCode) {
            case 123:
                if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    launchCameraIntent();
                }
                break;
            case 124:
                if (!GalberiaPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    launchCameraIntent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Converts the tapped face to a value on the visible scale: with maxRating 3 the faces rate_1,
     * rate_3 and rate_5 give 1, 2 and 3; with 4 the faces 1, 3, 4 and 5 give 1 to 4; with 2 the
     * faces 1 and 5 give 1 and 2; with 5 the values are 1 to 5.
     */
    public void onRate(View v) {
        int id = v.getId();
        if (id == R.id.rate_1) {
            // Tapping the face that is already selected does nothing, so a rating cannot be
            // cleared by tapping it again.
            if (!ratingSelected[0]) {
                unrated();
                rate1Image.setBackgroundResource(R.drawable.rate_poor);
                ratingSelected[0] = true;
                selectedRating = 1;
            }
        } else if (id == R.id.rate_2) {
            if (!ratingSelected[1]) {
                unrated();
                rate2Image.setBackgroundResource(R.drawable.rate_bad);
                ratingSelected[1] = true;
                selectedRating = 2;
            }
        } else if (id == R.id.rate_3) {
            if (!ratingSelected[2]) {
                unrated();
                rate3Image.setBackgroundResource(R.drawable.rate_good);
                ratingSelected[2] = true;
                if (maxRating == 3 || maxRating == 4) {
                    selectedRating = 2;
                } else {
                    selectedRating = 3;
                }
            }
        } else if (id == R.id.rate_4) {
            if (!ratingSelected[3]) {
                unrated();
                ratingSelected[3] = true;
                rate4Image.setBackgroundResource(R.drawable.rate_vgood);
                if (maxRating != 4) {
                    selectedRating = 4;
                } else {
                    selectedRating = 3;
                }
            }
        } else if (id == R.id.rate_5) {
            if (!ratingSelected[4]) {
                unrated();
                ratingSelected[4] = true;
                rate5Image.setBackgroundResource(R.drawable.rate_excellent);
                if (maxRating == 2) {
                    selectedRating = 2;
                } else if (maxRating == 3) {
                    selectedRating = 3;
                } else if (maxRating == 4) {
                    selectedRating = 4;
                } else {
                    selectedRating = 5;
                }
            }
        }
    }

    /**
     * Resets every face to its unrated drawable and clears all flags and the value; faces 2 to 5
     * are null-checked before use.
     */
    private void unrated() {
        selectedRating = 0;
        if (rate5Image != null) {
            rate5Image.setBackgroundResource(R.drawable.unrate_excellent);
        }
        if (rate4Image != null) {
            rate4Image.setBackgroundResource(R.drawable.unrate_vgood);
        }
        if (rate3Image != null) {
            rate3Image.setBackgroundResource(R.drawable.unrate_good);
        }
        if (rate2Image != null) {
            rate2Image.setBackgroundResource(R.drawable.unrate_bad);
        }
        rate1Image.setBackgroundResource(R.drawable.unrate_poor);
        ratingSelected[4] = false;
        ratingSelected[3] = false;
        ratingSelected[2] = false;
        ratingSelected[1] = false;
        ratingSelected[0] = false;
    }

    /**
     * Fills stars 1 through the tapped one and records their count; tapping the already selected
     * star does nothing.
     */
    public void onStarRate(View view) {
        int id = view.getId();
        if (id == R.id.rate_star_1) {
            if (!starSelected[0]) {
                unratedStar();
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                starSelected[0] = true;
                selectedStarRating = 1;
            }
        } else if (id == R.id.rate_star_2) {
            if (!starSelected[1]) {
                unratedStar();
                starSelected[1] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 2;
            }
        } else if (id == R.id.rate_star_3) {
            if (!starSelected[2]) {
                unratedStar();
                starSelected[2] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 3;
            }
        } else if (id == R.id.rate_star_4) {
            if (!starSelected[3]) {
                unratedStar();
                starSelected[3] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 4;
            }
        } else if (id == R.id.rate_star_5) {
            if (!starSelected[4]) {
                unratedStar();
                starSelected[4] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                rateStar5Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 5;
            }
        } else if (id == R.id.rate_star_6) {
            if (!starSelected[5]) {
                unratedStar();
                starSelected[5] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                rateStar5Image.setBackgroundResource(R.drawable.rate_star);
                rateStar6Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 6;
            }
        } else if (id == R.id.rate_star_7) {
            if (!starSelected[6]) {
                unratedStar();
                starSelected[6] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                rateStar5Image.setBackgroundResource(R.drawable.rate_star);
                rateStar6Image.setBackgroundResource(R.drawable.rate_star);
                rateStar7Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 7;
            }
        } else if (id == R.id.rate_star_8) {
            if (!starSelected[7]) {
                unratedStar();
                starSelected[7] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                rateStar5Image.setBackgroundResource(R.drawable.rate_star);
                rateStar6Image.setBackgroundResource(R.drawable.rate_star);
                rateStar7Image.setBackgroundResource(R.drawable.rate_star);
                rateStar8Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 8;
            }
        } else if (id == R.id.rate_star_9) {
            if (!starSelected[8]) {
                unratedStar();
                starSelected[8] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                rateStar5Image.setBackgroundResource(R.drawable.rate_star);
                rateStar6Image.setBackgroundResource(R.drawable.rate_star);
                rateStar7Image.setBackgroundResource(R.drawable.rate_star);
                rateStar8Image.setBackgroundResource(R.drawable.rate_star);
                rateStar9Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 9;
            }
        } else if (id == R.id.rate_star_10) {
            if (!starSelected[9]) {
                unratedStar();
                starSelected[9] = true;
                rateStar1Image.setBackgroundResource(R.drawable.rate_star);
                rateStar2Image.setBackgroundResource(R.drawable.rate_star);
                rateStar3Image.setBackgroundResource(R.drawable.rate_star);
                rateStar4Image.setBackgroundResource(R.drawable.rate_star);
                rateStar5Image.setBackgroundResource(R.drawable.rate_star);
                rateStar6Image.setBackgroundResource(R.drawable.rate_star);
                rateStar7Image.setBackgroundResource(R.drawable.rate_star);
                rateStar8Image.setBackgroundResource(R.drawable.rate_star);
                rateStar9Image.setBackgroundResource(R.drawable.rate_star);
                rateStar10Image.setBackgroundResource(R.drawable.rate_star);
                selectedStarRating = 10;
            }
        }
    }

    /**
     * Stars 7 to 10 are only looked up when maxRating reaches them, so the higher stars may still
     * be null here and are checked before use.
     */
    private void unratedStar() {
        selectedStarRating = 0;
        if (rateStar10Image != null) {
            rateStar10Image.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rateStar9Image != null) {
            rateStar9Image.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rateStar8Image != null) {
            rateStar8Image.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rateStar7Image != null) {
            rateStar7Image.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rateStar6Image != null) {
            rateStar6Image.setBackgroundResource(R.drawable.unrate_star);
        }
        rateStar5Image.setBackgroundResource(R.drawable.unrate_star);
        rateStar4Image.setBackgroundResource(R.drawable.unrate_star);
        rateStar3Image.setBackgroundResource(R.drawable.unrate_star);
        rateStar2Image.setBackgroundResource(R.drawable.unrate_star);
        rateStar1Image.setBackgroundResource(R.drawable.unrate_star);

        starSelected[9] = false;
        starSelected[8] = false;
        starSelected[7] = false;
        starSelected[6] = false;
        starSelected[5] = false;
        starSelected[4] = false;
        starSelected[3] = false;
        starSelected[2] = false;
        starSelected[1] = false;
        starSelected[0] = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to GalberiaPermissions, which calls back into onPermissionsGranted or
        // onPermissionsDenied.
        GalberiaPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
        mediaUri = savedInstanceState.getParcelable(VIDEO_STORAGE_KEY);
        if (mImageBitmap != null) {
            boolean isVisible = savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY);
            thumbnailView.setVisibility(isVisible ? ImageView.VISIBLE : ImageView.INVISIBLE);
            thumbnailView.setImageBitmap(mImageBitmap);
        }
        // Redraws a video thumbnail only when the restored URI string contains "video", using the
        // smaller micro thumbnail rather than the mini one showSelectedMedia uses.
        if (mediaUri != null && mediaUri.toString().contains("video")) {
            boolean isVisible = savedInstanceState.getBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY);
            thumbnailView.setVisibility(isVisible ? ImageView.VISIBLE : ImageView.INVISIBLE);
            Log.e("mediaUri line 132:-s", mediaUri + "");
            String mVideoSelectedPath = Util.getPathFromContentUri(this, mediaUri);
            if (mVideoSelectedPath != null) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mVideoSelectedPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                thumbnailView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
        outState.putParcelable(VIDEO_STORAGE_KEY, mediaUri);
        // The visibility flags only record whether the bitmap and the media URI were non-null when
        // the state was saved.
        outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null));
        outState.putBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY, (mediaUri != null));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GA code
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Feedback), null);
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when this authority does not
     * match a provider that covers the output file.
     */
    protected String getFileProviderAuthority() {
        return getString(R.string.app_provider_authority);
    }

    /**
     * Clears any old file at the output path but passes no output URI, so the recorder returns the
     * video's URI in the result data, which onVideoPicked reads under request code 786.
     */
    protected void launchVideoCapture() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        outputMediaFile = Util.getOutputMediaFile(this, "video");
        if (outputMediaFile.exists()) {
            outputMediaFile.delete();
        }
        startActivityForResult(videoIntent, 786);
    }

    /**
     * Lets any app that handles image content return a URI; onImagePicked then checks the path
     * against the supported formats.
     */
    protected void launchImageGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, 787);
    }

    protected void goToHome() {
        Intent iHome = new Intent(getString(R.string.INTENT_HOME));
        iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(iHome);
    }

    /**
     * Allows one attachment at a time: with mediaUri set both pick buttons are disabled and dimmed
     * to half opacity, and with it null they return to full opacity.
     */
    protected void updateMediaButtons() {
        if (mediaUri == null) {
            findViewById(R.id.Feedback_btn_video).setEnabled(true);
            findViewById(R.id.Feedback_btn_img).setEnabled(true);
            findViewById(R.id.Feedback_btn_video).setAlpha(1.0f);
            findViewById(R.id.Feedback_btn_img).setAlpha(1.0f);
        } else {
            findViewById(R.id.Feedback_btn_img).setEnabled(false);
            findViewById(R.id.Feedback_btn_video).setEnabled(false);
            findViewById(R.id.Feedback_btn_video).setAlpha(0.5f);
            findViewById(R.id.Feedback_btn_img).setAlpha(0.5f);
        }
    }

    /**
     * pendingRequestCode is left as is; shareContent ignores it while mediaUri is null, and the
     * next accepted pick overwrites it.
     */
    protected void clearMedia() {
        mediaUri = null;
        thumbnailView.setVisibility(View.INVISIBLE);
        hideThumbnailView.setVisibility(View.INVISIBLE);
        findViewById(R.id.Feedback_btn_video).setEnabled(true);
        findViewById(R.id.Feedback_btn_img).setEnabled(true);
        updateMediaButtons();
    }
}
