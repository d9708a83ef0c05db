package com.galberia.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.RequestQueue;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.MyVolley;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.services.DeviceId;
import com.galberia.services.DeviceResourceHandler;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the screens and the requests: network state, request signing, dates,
 * images, keypad, fonts and common alerts.
 */
public class Util {

    /**
     * Font families the screens can apply to a whole view tree with setFonts.
     */
    public enum FontFamily {
        /**
         * Only ARIAL exists, and setFonts uses Arial for any value.
         */
        ARIAL
    }

    /**
     * Asset paths of the fonts; the files are under src/main/assets.
     */
    private static final String FONT_ARIAL = "fonts/arial.ttf";
    /**
     * Helvetica is not a FontFamily value. It is reached only through getHelvetica.
     */
    private static final String FONT_HELVETICA = "fonts/helvetica.ttf";

    /**
     * Header names are sent exactly as written, so renaming one changes what every request
     * carries.
     */
    private static final String HEADER_APP_VERSION = "x-app-version";
    private static final String HEADER_DEVICE_ID = "x-device-id";
    private static final String HEADER_PLATFORM = "x-platform";
    private static final String PLATFORM = "android";

    /**
     * One international mile is exactly 1609.344 m.
     */
    private static final double METERS_PER_MILE = 1609.344;

    /**
     * Typefaces are loaded from assets once and kept, since views ask for them on every draw.
     */
    private static Typeface arial;
    /**
     * Both typefaces stay cached for the life of the process and are never reset.
     */
    private static Typeface helvetica;

    public Util() {
    }

    /**
     * Directory for the cached server responses (AppSpecificConstatnts.SERVER_CACHE_DIRECTORY).
     * The directory is created if it does not exist yet.
     */
    public String getStorageLocation(Context context) {
        File storage = CacheDirectory.getDiskCacheDir(context, "server_cache");
        // The path is returned whether or not mkdirs succeeds.
        if (!storage.exists()) {
            storage.mkdirs();
        }
        return storage.getAbsolutePath();
    }

    // ---------------------------------------------------------------------------------------
    // Network and request signing
    // ---------------------------------------------------------------------------------------

    public static boolean hasInternetAccess(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the result is false, the same as no network.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // This shows only that a network is connected, not that the server can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Adds the app's analytic headers (app version, device id, platform) to the given map, or to a
     * new map when it is null, and returns it so the caller can put more headers after them.
     */
    public static Map<String, String> addAnalyticHeader(Map<String, String> headers) {
        // The caller's map is changed in place, and existing entries with these header names are
        // overwritten.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        GalberiaApplication application = GalberiaApplication.getAppliation();
        try {
            String versionName = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
            if (!TextUtils.isEmpty(versionName)) {
                headers.put(HEADER_APP_VERSION, versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (!application.isRelease()) {
                e.printStackTrace();
            }
        }
        // The id is left out when it cannot be read, rather than sent as an empty header.
        String deviceId = DeviceId.getId(application);
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put(HEADER_DEVICE_ID, deviceId);
        }
        // The platform header is always sent, even when the version and device id are left out.
        headers.put(HEADER_PLATFORM, PLATFORM);
        return headers;
    }

    /**
     * Appends the pairs as a url-encoded query string, e.g. ("/users", client=a, hash=1) gives
     * "/users?client=a&hash=1". A url that already has a query gets the pairs after an "&".
     */
    public static String getUrlWithParams(String url, List<NameValuePair> params) {
        // Null or empty params return the url untouched, with no trailing "?".
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (NameValuePair pair : params) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(encode(pair.getName())).append('=');
            // A null value gives "name=", so the name is still sent.
            if (pair.getValue() != null) {
                builder.append(encode(pair.getValue()));
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            // Form encoding: "a b" gives "a+b" and "&" gives "%26".
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // Java always supports UTF-8, so this raw-value return is never expected to run.
            return value;
        }
    }

    /**
     * The x-pch-digest header: a lowercase hex HMAC-SHA256 of the signed url (endpoint with its
     * client and hash parameters) followed by the body, keyed with the app's HMAC secret.
     */
    public static String getXPCHSignature(String url, String body) {
        try {
            // A null secret makes getBytes throw. The catch then returns null.
            String secret = GalberiaApplication.getAppliation().getHMacSecretId();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            // The url and body are joined with nothing between them. A null body signs the url
            // alone, the same as an empty body.
            byte[] digest = mac.doFinal((url + (body == null ? "" : body)).getBytes("UTF-8"));
            return toHex(digest);
        } catch (Exception e) {
            // The request still goes out; the digest header is then sent empty by the caller.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text; used for the x-pch-hash header (secret + epoch time).
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, so the result is always 32 hex digits.
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shared by getXPCHSignature and getMD5. For example, the bytes 0x0a and 0xff give "0aff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so -1 gives "ff" rather than "ffffffff".
            // Locale.US keeps the digits ASCII.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Turns a server error body into one readable line. A JSON array gives its first element; an
     * object gives the first message of its "errors" object (or of itself), prefixed with the
     * field name in camel case unless the field is "base" or already named in the message, e.g.
     * {"errors":{"email":["is taken"]}} gives "Email is taken". Any other text, and text that
     * was already turned into a line, is returned unchanged.
     */
    public static String getErrorMsg(String error) {
        if (error == null) {
            return null;
        }
        // The text is trimmed only for the check. Non-JSON text comes back with its original
        // spacing.
        String trimmed = error.trim();
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            // Not JSON: the text is already a message.
            return error;
        }
        try {
            Object json = new JSONTokener(trimmed).nextValue();
            // An "errors" member is unwrapped first, so {"errors":["x"]} gives x.
            if (json instanceof JSONObject && ((JSONObject) json).has("errors")) {
                json = ((JSONObject) json).get("errors");
            }
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                if (array.length() > 0) {
                    // Only the first element is kept. An empty array falls through to the original
                    // text.
                    return array.get(0).toString();
                }
            } else if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                Iterator<String> keys = object.keys();
                // Only the first field is reported. An empty object falls through to the original
                // text.
                if (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    String message;
                    if (value instanceof JSONArray) {
                        // An empty array gives an empty message that still gets the field name:
                        // {"email":[]} gives "Email ".
                        message = ((JSONArray) value).length() > 0 ? ((JSONArray) value).get(0).toString() : "";
                    } else {
                        // A nested object comes out as its JSON text.
                        message = value.toString();
                    }
                    // The name is left off when the message already holds it, so {"email":["email
                    // is taken"]} stays "email is taken".
                    if (!key.equalsIgnoreCase("base") && !key.equalsIgnoreCase("error")
                            && !key.equalsIgnoreCase("message")
                            && !message.toLowerCase().contains(key.toLowerCase())) {
                        message = getCamelCase(key) + " " + message;
                    }
                    return message;
                }
            } else if (json instanceof String) {
                return (String) json;
            }
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Parse failures and empty containers return the text unchanged.
        return error;
    }

    /**
     * Strips JSON brackets, braces and quotes from a message, e.g. ["Already checked in"] gives
     * Already checked in.
     */
    public static String removeMessageBraces(String message) {
        if (message == null) {
            return null;
        }
        // Every bracket, brace and quote is removed, including any inside the message text itself.
        return message.replaceAll("[\\[\\]{}\"]", "").trim();
    }

    /**
     * The installed build's version code, compared with the server's x-max-android header.
     */
    public static int getVersionCode() {
        GalberiaApplication application = GalberiaApplication.getAppliation();
        try {
            // 0 means the package info could not be read.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (!application.isRelease()) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Tells the server the member no longer gets push messages when notifications have been turned
     * off for the app while the profile still has the marketing push subscription on. The user
     * update request is sent without listeners; its response saves the updated user. Turning the
     * subscription on again is left to the member (home screen prompt, edit profile).
     */
    public static void updateAppNotificationStatusOnServer(Context context) {
        User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        // No request is sent for a signed-out user.
        if (currentUser == null || currentUser.getAuthToken() == null) {
            return;
        }
        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // Only the on-to-off change is sent. Nothing is sent while notifications stay enabled.
        if (currentUser.isMarketingPnSubscription() && !areNotificationsEnabled) {
            HashMap<String, String> params = new HashMap<String, String>();
            UpdateUserRequest.putParamInMap(UpdateUserRequest.UpdateUser_Param_pn_subscription,
                    Boolean.toString(false), params);
            RequestQueue queue = MyVolley.getRequestQueue();
            // The listeners are null, so the outcome is not reported here. Each call sends again
            // as long as the stored user still has the subscription on.
            queue.add(new UpdateUserRequest<User>(context, params, null, null,
                    String.valueOf(System.currentTimeMillis()), null));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Text and numbers
    // ---------------------------------------------------------------------------------------

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmptyString(String text) {
        // trim() removes only characters up to U+0020, so a non-breaking space counts as text.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Capitalises each word and lowercases the rest; underscores count as spaces, e.g.
     * "first_name" gives "First Name" and "jOHN" gives "John".
     */
    public static String getCamelCase(String text) {
        if (isEmptyString(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        // Runs of underscores and whitespace form one split, so "a__b" gives "A B".
        for (String word : text.trim().split("[_\\s]+")) {
            if (word.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            builder.append(word.substring(1).toLowerCase());
        }
        return builder.toString();
    }

    public static double roundOffDecimalValueUpto2digits(double value) {
        // BigDecimal.valueOf uses the double's shortest text, so 2.675 rounds to 2.68.
        // Math.round(2.675 * 100) / 100.0 gives 2.67.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Two decimals, as amounts are shown after the currency sign, e.g. 5.5 gives "5.50".
     */
    public static String convertDoubleToString(double value) {
        // Locale.US keeps a dot as the decimal mark on every device. There is no grouping: 1234.5
        // gives "1234.50".
        return String.format(Locale.US, "%.2f", value);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return DeviceResourceHandler.getInstance(context).convertDIPToPX(dp);
    }

    /**
     * Straight-line distance in miles (the unit the store lists show), rounded to two decimals.
     */
    public static double distanceBetweenTwoPoints(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        // results[0] is in metres; 3218.688 m gives 2.0 miles.
        return roundOffDecimalValueUpto2digits(results[0] / METERS_PER_MILE);
    }

    /**
     * A receipt barcode is 8 to 13 digits. Scanned codes of 8 to 12 digits are then padded with
     * zeros to the 13 digits of an EAN-13 code by the scanner screen.
     */
    public static boolean isValidBarcode(String barcode) {
        // Digits only: spaces or letters fail, and 7 or 14 digits are refused.
        return barcode != null && barcode.matches("\\d{8,13}");
    }

    // ---------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------

    /**
     * Parses the date with the given pattern in the given time zone. An unparseable date throws
     * IllegalArgumentException, so callers can try another pattern.
     */
    public static Date convertDateStringToDateObject(String format, String date, String timeZone) {
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        // An unknown zone id gives GMT rather than an error.
        parser.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return parser.parse(date);
        } catch (ParseException e) {
            // The exception is unchecked, so only callers with another pattern to try need to
            // catch it.
            throw new IllegalArgumentException("Unparseable date: " + date, e);
        }
    }

    /**
     * Formats the date with the given pattern in the device's time zone.
     */
    public static String convertDateObjToDateString(String format, Date date) {
        // Uses the device locale and zone, so the same Date can print differently from phone to
        // phone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Last fallback for a date no pattern could read: the calendar part of an ISO date,
     * e.g. "2016-05-31T23:59:59Z" gives "2016-05-31"; other text is returned as it is.
     */
    public static String getFormattedDate(String date) {
        if (date == null) {
            // Null gives an empty string, not null.
            return "";
        }
        int timeStart = date.indexOf('T');
        // Any "T" after the first character cuts the text: "Tuesday" stays whole, but "5 Tue"
        // becomes "5 ".
        return timeStart > 0 ? date.substring(0, timeStart) : date;
    }

    // ---------------------------------------------------------------------------------------
    // Keypad, alerts and email
    // ---------------------------------------------------------------------------------------

    public static void hideKeypad(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With flags 0 the keypad is hidden even if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeypad(Context context, View view) {
        if (view == null) {
            return;
        }
        // The view takes focus first, since showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may decline.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A simple alert with one OK button that closes it.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // android.R.string.ok follows the device language, unlike the str_Ok that Dialogs uses.
        builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * An alert with one button that cannot be cancelled; the key listener decides what keys do.
     */
    public static void showAlert(Context context, String title, String message, String buttonText,
                                 DialogInterface.OnClickListener onClickListener,
                                 DialogInterface.OnKeyListener onKeyListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back and taps outside cannot close it. With a null key listener, only the button can.
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, onClickListener);
        builder.setOnKeyListener(onKeyListener);
        builder.create().show();
    }

    /**
     * An alert with a positive and a negative button that cannot be cancelled; the key listener
     * decides what keys do.
     */
    public static void showAlert(Context context, String title, String message, String positiveText,
                                 String negativeText, DialogInterface.OnClickListener onPositiveClick,
                                 DialogInterface.OnClickListener onNegativeClick,
                                 DialogInterface.OnKeyListener onKeyListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, onPositiveClick);
        builder.setNegativeButton(negativeText, onNegativeClick);
        builder.setOnKeyListener(onKeyListener);
        builder.create().show();
    }

    /**
     * Shows the message with OK and Need Help. Both close the screen, which has nothing more to
     * show after the failure; Need Help then opens the email screen.
     */
    public static void showNeedHelpDialog(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.str_Error));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The screen finishes first, so Back from the email app does not return to it.
                activity.finish();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                startEmailActivity(activity);
            }
        });
        builder.create().show();
    }

    /**
     * Opens the email app addressed to the card's support address, with "Need help" as subject.
     */
    public static void startEmailActivity(Context context) {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        // With no card or no address, the Uri is a bare "mailto:" with no recipient.
        String supportEmail = (card != null && card.getSupportEmailAddress() != null) ? card.getSupportEmailAddress() : "";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.str_need_help));
        if (!(context instanceof Activity)) {
            // A context that is not an Activity can only start an Activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Facebook read permissions: the card's list when the dashboard sets one, otherwise the
     * profile, email and birthday the login reads.
     */
    public static String[] getfbPermission() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        // An empty list from the card counts as none, so the defaults are requested.
        if (card != null && card.getFbPermission() != null && card.getFbPermission().length > 0) {
            return card.getFbPermission();
        }
        return new String[]{"public_profile", "email", "user_birthday"};
    }

    // ---------------------------------------------------------------------------------------
    // Fonts
    // ---------------------------------------------------------------------------------------

    public static Typeface getHelvetica(Context context) {
        if (helvetica == null) {
            // createFromAsset throws when the file is missing, and nothing is cached on failure.
            helvetica = Typeface.createFromAsset(context.getAssets(), FONT_HELVETICA);
        }
        return helvetica;
    }

    private static Typeface getArial(Context context) {
        if (arial == null) {
            arial = Typeface.createFromAsset(context.getAssets(), FONT_ARIAL);
        }
        return arial;
    }

    public static void setFontArial(Context context, int style, TextView textView) {
        textView.setTypeface(getArial(context), style);
    }

    /**
     * Applies the family to every TextView (buttons and edit texts included) under the view,
     * keeping each one's bold/italic style.
     */
    public static void setFonts(Context context, View view, FontFamily fontFamily) {
        if (view == null) {
            return;
        }
        Typeface typeface;
        switch (fontFamily) {
            case ARIAL:
            default:
                // Arial is used for every family, including any added later without its own case.
                typeface = getArial(context);
                break;
        }
        applyTypeface(view, typeface);
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // The style comes from the current typeface. If the new font has no bold or italic
            // face, the system fakes it.
            textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Images and media files
    // ---------------------------------------------------------------------------------------

    /**
     * A new file for a camera capture ("img") or a video ("video") in the app's temp directory,
     * the same directory choice as BaseRewardsActivity.initImageDirectory; the FileProvider
     * paths cover it.
     */
    public static File getOutputMediaFile(Context context, String type) {
        File mediaStorageDir = context.getExternalFilesDir(context.getString(R.string.app_dir_temp));
        if (mediaStorageDir == null) {
            // getExternalFilesDir gives null when shared storage is not mounted. Files then go to
            // internal storage.
            mediaStorageDir = context.getFilesDir();
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The name has one-second resolution, so two captures of the same type within one second
        // share one file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Any type other than "video" gives a JPEG name.
        if ("video".equals(type)) {
            return new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
        }
        return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * The media store Uri of the image file; a file the media store does not know yet is added to
     * it (its DATA column is the file's path), so the Uri leads back to the file. Null when the
     * media store refuses it (Android 10's refuses a DATA path from an app).
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // _ID is the only column projected, so its index is always found.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            // Reached only when no row has this path. insert can itself return null.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after an exception. The finally block closes the cursor either way.
        return null;
    }

    /**
     * The file path behind a Uri: a file Uri gives its path; a content Uri gives the media
     * store's DATA column, or null when the provider has no such column (e.g. a FileProvider
     * Uri), so callers fall back to the file they already hold.
     */
    @SuppressWarnings("deprecation")
    public static String getPathFromContentUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        if (!contentUri.toString().startsWith("content://")) {
            return contentUri.getPath();
        }
        String localPath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // -1 means the provider has no DATA column.
                if (columnIndex >= 0) {
                    localPath = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localPath;
    }

    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // At 90 or 270 degrees the sides swap: 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Largest power-of-two sample size that keeps both sides at or above the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // A 4000x3000 image asked for at 1024x768 gives 2, so it is decoded at 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size. An unreadable file leaves outWidth at -1, so the
        // sample size stays 1 and the second decode gives null.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image behind a content or file Uri, downsampled to about 720 px on the longer
     * side.
     */
    public static Bitmap decodeUri(Uri selectedImage, Context context) throws FileNotFoundException {
        final int requiredSize = 720;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException to the caller.
        InputStream boundsStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(boundsStream, null, options);
        // A second stream is opened below because this one has been read through for the size.
        closeQuietly(boundsStream);

        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Halves while both halves stay at least 720. A 4000x3000 image goes through 2000x1500 to
        // 1000x750, so the scale is 4.
        while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        // Null when the data is not an image. That null is returned to the caller.
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
        closeQuietly(imageStream);
        return bitmap;
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * The receipt photo downsampled to about 1024x768 and turned upright from its EXIF
     * orientation; null when the file cannot be decoded.
     */
    public static Bitmap getCompressedBitmap(String imagePath) {
        Bitmap bitmap = decodeSampledBitmapFromFile(imagePath, 1024, 768);
        if (bitmap == null) {
            return null;
        }
        return rotateFromExif(bitmap, imagePath);
    }

    /**
     * Writes a smaller upright JPEG copy of the image (about 816x612, quality 80) into the app's
     * temp directory and returns its path; the original path when the image cannot be decoded
     * or written.
     */
    public static String compressImage(Context context, String imagePath) {
        try {
            // A 4000x3000 photo is decoded at 1000x750. Each side stays at or above the requested
            // size unless the photo is smaller.
            Bitmap bitmap = decodeSampledBitmapFromFile(imagePath, 816, 612);
            if (bitmap == null) {
                return imagePath;
            }
            bitmap = rotateFromExif(bitmap, imagePath);
            // A new timestamped file is written on each call. The original file is left as it is.
            File compressedFile = getOutputMediaFile(context, "img");
            FileOutputStream out = new FileOutputStream(compressedFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            return compressedFile.getAbsolutePath();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return imagePath;
        }
    }

    private static Bitmap rotateFromExif(Bitmap bitmap, String imagePath) {
        try {
            // The tag is read from the file because the decoded bitmap carries no EXIF data.
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag counts as ORIENTATION_NORMAL.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(bitmap, 270);
                // Mirrored orientations (flip, transpose, transverse) are returned unchanged.
                default:
                    return bitmap;
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}
