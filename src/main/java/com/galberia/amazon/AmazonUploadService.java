/*
 * Uploads one local image or video per queued intent to Amazon S3 and reports a presigned download
 * URL for it. onStartCommand runs first on the main thread: it records in a static flag whether
 * the intent is a profile image upload and builds the S3 client. The base IntentService then hands
 * the intent to onHandleIntent on its worker thread. onHandleIntent picks the file path, object
 * key and content kind for one of three cases (profile image, receipt image, check-in feedback
 * media), uploads the file, signs a URL and routes it. Receipt and profile results go out as
 * broadcasts, while feedback media go to the server through CheckinDetails. Failures end in the
 * catch blocks, which broadcast an error for receipt and profile uploads.
 */
package com.galberia.amazon;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AmazonUploadService extends IntentService {

	/**
	 * Bucket for the current intent, reloaded by onHandleIntent from the current card; null when
	 * the card has no non-blank bucket name.
	 */
	private String s3BucketName;
	/**
	 * Built by setS3Client on each start command and kept on the instance. When the keys are
	 * missing it keeps the client an earlier start built, or stays null, in which case putObject
	 * throws into the generic catch.
	 */
	private AmazonS3Client s3Client;
	/**
	 * Static; onStartCommand sets it from each intent's extra, and an intent without the extra
	 * clears it.
	 */
	private static boolean user_image_upload;
	/**
	 * Set from each intent's receipt flag at the start of onHandleIntent and read by the catch
	 * blocks, where it is checked before user_image_upload when choosing which error broadcast to
	 * send.
	 */
	private static boolean receipt_image_upload;

	/**
	 * Check-in that receives the URL; set only in the receipt and feedback branches of
	 * onHandleIntent, and for feedback media it is also the S3 object key.
	 */
	private String checkinId;
	/**
	 * Read by sendMediaUrl to decide whether the URL goes in the image or the video slot; forced
	 * to IMAGE for profile and receipt uploads.
	 */
	private GalberiaFeedbackActivity.ContentType contentType;

	public AmazonUploadService() {
		super("galberia-amazon-upload");
	}

	private String deScalImage(String imagePath) {
		try {
			InputStream inStream = new FileInputStream(new File(imagePath));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;

			Bitmap featuredImg = BitmapFactory.decodeStream(inStream, null,
					options);
			FileOutputStream fos;
			String fn = getCacheDir().getAbsolutePath() + File.separator
					+ Uri.parse(imagePath).getLastPathSegment();
			fos = new FileOutputStream(fn);

			featuredImg.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			if (fn != null) {
				imagePath = fn;
			}
		} catch (OutOfMemoryError error) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				error.printStackTrace();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		return imagePath;
	}

	/**
	 * Failure counterpart of the receipt broadcast at the end of onHandleIntent: same action and
	 * URL key, but it carries the error string in place of a URL and false as the proceed-checkin
	 * flag.
	 */
	private void errorInUploadingMedia() {
		Intent intent = new Intent();
		intent.setAction(getString(R.string.url_receiver_action));
		intent.putExtra(getString(R.string.receipt_image_url),
				getString(R.string.error_in_url));
		intent.putExtra(getString(R.string.bool_procced_checkin), false);
		sendBroadcast(intent);
	}

	/**
	 * Tells the profile screen that its upload failed. Missing keys are already reported by
	 * setS3Client, so only a failure with a client is reported here.
	 */
	private void errorInUploadingUserImage() {
		if (s3Client != null)
			sendBroadcast(new Intent(Constants.RECEIVER_AWS_IMAGE_URL_INTENT_FILTER)
					.putExtra(Constants.AWS_IMAGE, "").putExtra(Constants.AWS_IMAGE_ERROR,
							getString(R.string.str_profile_img_uploading_error)));
	}

	/**
	 * Returns the current card's bucket name trimmed, or null when there is no card, no name or
	 * only whitespace; for example " my-bucket " gives "my-bucket" and "  " gives null.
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

	@SuppressWarnings("deprecation")
	private String getPathFromContentUri(Uri contenturi) {
		String localPath = contenturi.getPath();

		if (contenturi.toString().startsWith("content://")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;

			cursor = getApplicationContext().getContentResolver().query(
					contenturi, proj, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						localPath = cursor.getString(0);
					}
				} finally {
					// Closed in finally so the cursor is released even if reading the column
					// throws.
					cursor.close();
				}
			}
		}
		return localPath;
	}

	/**
	 * Sets up the Amazon S3 client with the current card's AWS credentials.
	 */
	private void setS3Client() {
		// Fetch aws credentials from dashboard service
		try {

			// Any exception here, such as a missing current card, is caught below and leaves
			// s3Client unchanged.
			String awsKey = GalberiaApplication.getAppliation().getCurrentCard()
					.getAwsAccessKeyId();
			String awsSecret = GalberiaApplication.getAppliation()
					.getCurrentCard().getAwsSecretAccessKey();
			if (awsKey != null && awsSecret != null) {

				s3Client = new AmazonS3Client(new BasicAWSCredentials(awsKey,
						awsSecret));
			} else {
				// Only a profile upload is told about missing keys by broadcast; the other cases
				// only log.
				if (user_image_upload)
					sendBroadcast(new Intent(
							Constants.RECEIVER_AWS_IMAGE_URL_INTENT_FILTER)
							.putExtra(Constants.AWS_IMAGE, "").putExtra(
									Constants.AWS_IMAGE_ERROR,
									"Amazon Key is null from dashboard."));
				Log.e("AmazonUploadService",
						"Amazon Key is null from dashboard.");

			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the content resolver's MIME type for the URI, which is null when the resolver does
	 * not know the type.
	 */
	protected String getMimeType(Uri uri) {
		return getContentResolver().getType(uri);
	}

	/**
	 * Delivers a signed URL for non-receipt uploads. Profile images go back by broadcast with an
	 * empty error. Feedback media are attached to checkinId through CheckinDetails, with the URL
	 * in the image or video slot according to contentType; a null or other contentType sends
	 * nothing.
	 */
	protected void sendMediaUrl(String result) {
		if (user_image_upload) {
			sendBroadcast(new Intent(
					Constants.RECEIVER_AWS_IMAGE_URL_INTENT_FILTER).putExtra(
					Constants.AWS_IMAGE, result).putExtra(
					Constants.AWS_IMAGE_ERROR, ""));
		} else {


			// Both Volley callbacks only log, so the outcome of the feedback update goes no
			// further.
			Response.Listener<Feedback> feedbacklistener = new Response.Listener<Feedback>() {
				public void onResponse(Feedback response) {
					if (response != null) {
						Log.e("response :-", response.getCreateFeedbackId());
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

			String presignImageUrl = "";
			String videoUrl = "";
			if (contentType == GalberiaFeedbackActivity.ContentType.IMAGE) {
				videoUrl = "";
				presignImageUrl = result;
				CheckinDetails.updateFeedbackRequestAmazon(
						AmazonUploadService.this, checkinId, presignImageUrl,
						videoUrl, feedbacklistener,
						feedbackerrorListener);
			} else if (contentType == GalberiaFeedbackActivity.ContentType.VIDEO) {
				presignImageUrl = "";
				videoUrl = result;
				CheckinDetails.updateFeedbackRequestAmazon(
						AmazonUploadService.this, checkinId, presignImageUrl,
						videoUrl, feedbacklistener,
						feedbackerrorListener);
			}
		}

	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, and reads user_image_upload
	 * as last set by onStartCommand. Any exception, including a missing extras bundle or a wrong
	 * extra type, lands in the catch blocks below.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			String objectKey = null;
			// getBoolean yields false when the extra is absent, so such an intent is not treated
			// as a receipt upload.
			Boolean isReceiptImageUpload = intent.getExtras().getBoolean(
					getString(R.string.bool_image_upload));
			receipt_image_upload = isReceiptImageUpload;
			Object absolutePath = null;
			// The profile case is checked before the receipt flag. Its media extra must be a
			// String path, since it is later cast to String and parsed as a URI.
			if (user_image_upload) {
				absolutePath = intent.getExtras().get("EXTRA_Media_Uri");
				contentType = GalberiaFeedbackActivity.ContentType.IMAGE;
			} else if (isReceiptImageUpload) {
				absolutePath = intent.getExtras().get(
						getString(R.string.media_uri));
				String checkin_id = (String) intent.getExtras().get(
						getString(R.string.s3_checkin_id));
				checkinId = checkin_id;
				contentType = GalberiaFeedbackActivity.ContentType.IMAGE;
			} else {
				// Feedback media arrive as a Uri and are resolved to a file path here, while the
				// Uri itself stays in the extras for the MIME lookup below.
				absolutePath = getPathFromContentUri((Uri) intent.getExtras()
						.get("EXTRA_Media_Uri"));
				String checkin_id = intent.getExtras().get("EXTRA_Checkin_Id")
						.toString();
				checkinId = checkin_id;
				contentType = (GalberiaFeedbackActivity.ContentType) intent.getExtras().get(
						"EXTRA_Content_Type");
			}

			s3BucketName = getBucketName();

			// Profile and receipt keys take the form "Android yyyyMMdd" + separator + userId +
			// millis, with the date in the device locale. If the current user cannot be read,
			// objectKey stays null.
			if (user_image_upload || receipt_image_upload) {
				String deviceType = "Android "
						+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
								.format(new Date());
				try {
					objectKey = deviceType + File.separator
							+ GalberiaApplication.getAppliation()
									.getCurrentUser().getUserId()
							+ System.currentTimeMillis();
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}

			} else {
				// Feedback media reuse the check-in id as the key, so a second upload for the same
				// check-in writes to the same object.
				objectKey = checkinId;
			}
			// In every branch absolutePath must already be a String here; any other type throws
			// ClassCastException into the generic catch.
			String localPath = (String) absolutePath;

			PutObjectRequest por = new PutObjectRequest(s3BucketName,
					objectKey, new File(localPath));
			s3Client.putObject(por);

			ResponseHeaderOverrides headerOverrides = new ResponseHeaderOverrides();
			// Local MIME type, separate from the contentType field that sendMediaUrl reads.
			String contentType = null;
			if (user_image_upload) {
				contentType = getMimeType(Uri.parse(intent.getExtras()
						.getString("EXTRA_Media_Uri")));
			} else if (isReceiptImageUpload) {
				contentType = getMimeType(Uri.parse((String) absolutePath));
			} else {
				contentType = getMimeType((Uri) intent
						.getExtras().get("EXTRA_Media_Uri"));
			}
			
			// The presigned URL asks S3 to return the object with this Content-Type.
			headerOverrides.setContentType(contentType);

			// Set the pre-signed URL to expire about 17 days from now.
			long neverExpiredSeconds = System.currentTimeMillis() + 1492168928L;
			java.util.Date expirationDate = new java.util.Date(neverExpiredSeconds);

			// generate a presigned url for the uploaded object
			GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(
					s3BucketName, objectKey);
			urlRequest.setExpiration(expirationDate);
			urlRequest.setResponseHeaders(headerOverrides);
			URL presigneds3Url = s3Client.generatePresignedUrl(urlRequest);
			// Receipt results skip sendMediaUrl and go straight to the receipt receiver with the
			// proceed-checkin flag set to true.
			if (isReceiptImageUpload) {
				Intent i = new Intent();
				i.setAction(getString(R.string.url_receiver_action));
				i.putExtra(getString(R.string.receipt_image_url),
						presigneds3Url.toString());
				i.putExtra(getString(R.string.bool_procced_checkin), true);
				sendBroadcast(i);
			} else {
				sendMediaUrl(presigneds3Url.toString());
			}
		} catch (AmazonServiceException ase) {
			// Receipt and user-image uploads broadcast a failure. Feedback failures only print a
			// stack trace outside release builds.
			if (receipt_image_upload) {
				errorInUploadingMedia();
			} else if (user_image_upload) {
				errorInUploadingUserImage();
			}

			if (!GalberiaApplication.getAppliation().isRelease()) {
				ase.printStackTrace();
			}
		} catch (AmazonClientException ace) {
			if (receipt_image_upload) {
				errorInUploadingMedia();
			} else if (user_image_upload) {
				errorInUploadingUserImage();
			}
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ace.printStackTrace();
			}
		} catch (Exception e) {
			// Catches everything else, such as a missing extras bundle, a null path passed to File
			// or a null client.
			if (receipt_image_upload) {
				errorInUploadingMedia();
			} else if (user_image_upload) {
				errorInUploadingUserImage();
			}
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread before the base class queues the intent, so the profile flag and the
	 * client are set before the worker reads them.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent
				.hasExtra(getResources().getString(R.string.bool_user_image_upload))) {
			Boolean isUserImageUpload = intent.getExtras().getBoolean(
					getString(R.string.bool_user_image_upload));
			user_image_upload = isUserImageUpload;
		} else {
			user_image_upload = false;
		}
		setS3Client();

		// The base class queues the intent for onHandleIntent and stops the service once every
		// queued intent is handled.
		return super.onStartCommand(intent, flags, startId);
	}
}
