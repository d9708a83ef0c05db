/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, then turns them into stored state,
 * broadcasts and system notifications. For each message it resets the shared badgeCount and may
 * first refresh the user from the server, when the current auth token contains "Basic". It then
 * requests news and rewards, and the two callbacks add to badgeCount and set flags in a shared
 * two-element array. Whichever callback finishes second saves the badge and calls
 * handleMessageForUser, which reads short data keys ("u", "i", "t", "l", "p", "f", "rd") to choose
 * between saving checkin or transaction state, showing a news or home notification, and
 * broadcasting. A new token is always stored locally, then either sent to the server with a PUT or
 * held with a flag, depending on the auth token.
 */
package com.galberia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.requests.GetUserRequest;
import com.galberia.requests.NewsOfferRequestHandler;
import com.galberia.requests.GalberiaPutRequest;
import com.galberia.services.ApiHandler;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;
import com.galberia.utilities.BadgeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Service class to receive Firebase push notifications.
 */
public class GalberiaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    /**
     * Running badge total for the message being handled: set to 0 in onMessageReceived, increased
     * by both fetch callbacks, and passed to updateBadgeCount once both have arrived.
     */
    protected int badgeCount = 0;
    
    /**
     * Send token to server
     */
    private void sendRegistrationToServer(String token) {
        // Any exception while building or queuing the request is swallowed, and the stack trace is
        // printed only in non-release builds.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("gcm_token", token);
            params.put("gcm_token_readability", "1");
            String url = GalberiaApplication.getAppliation().getEndPoint(R.string.API_User);
            GalberiaPutRequest<User> userPutReq = new GalberiaPutRequest<User>(GalberiaFirebaseMessagingService.this, ApiHandler
                    .getInstance().getApiUser(), url, params, null, null, String.valueOf(System.currentTimeMillis()));
            // Volley sends the request asynchronously, so this method returns before the server
            // answers.
            MyVolley.getRequestQueue().add(userPutReq);
        } catch (Exception e) {

            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns the number of unread rewards
     *
     */
    protected int countUnreadRewards(ArrayList<UserReward> rewardList) {
        // A reward counts as unread when its read timestamp is null; an empty list gives 0, and
        // three rewards with one read give 2.
        int count = 0;
        for (UserReward reward : rewardList) {
            if (reward.getReadAt() == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Saves state that push was received for a POS scan
     *
     */
    protected void markScanSuccessfulPushReceived(Context context) {
        DeviceResourceHandler deviceResources = DeviceResourceHandler.getInstance(context);
        // Sets the scan-successful flag to true; handleHomePush calls this before it broadcasts.
        deviceResources.addToSharedPref(Constants.SHARED_PREF_IS_SCAN_SUCCESSFUL_PUSH_RECEIVED, true);
    }

    /**
     * Handles a POS push, for a checkin or a transaction
     * @param context Active context
     * @param remoteMessage Firebase message
     * @param payloadMessage Message text
     */
    protected void handleCheckinOrTransactionPush(Context context, RemoteMessage remoteMessage, String payloadMessage) {
        // All fields come from the message data map; any missing key is null.
        String userId = remoteMessage.getData().get("u");
        String checkinId = remoteMessage.getData().get("i");
        String transactionId = remoteMessage.getData().get("t");
        String checkinLocation = remoteMessage.getData().get("l");
        String points = remoteMessage.getData().get("p");
        String firstGalberiaAtBusiness = remoteMessage.getData().get("f");
        String title = remoteMessage.getData().get("title");
        String subtitle = remoteMessage.getData().get("subtitle");
        // Boolean.valueOf is true only for "true" in any case, so a missing or other "f" value
        // gives false.
        Boolean firstGalberia = Boolean.valueOf(firstGalberiaAtBusiness);
        // Branch choice: no "i" and no "t" gives a plain news notification; "i" without "t" is a
        // checkin; any "t" is a transaction, even if "i" is also set. For example, i="42" with
        // t=null takes the checkin branch.
        if (checkinId == null && transactionId == null) {

            if (!TextUtils.isEmpty(payloadMessage)) {
                showNewsNotification(context, payloadMessage, title, subtitle);
            }

        } else if (transactionId == null) {

            // saveCheckinDetails parses "p" with Integer.parseInt, so a missing or non-numeric
            // points value throws here, before the notification, broadcast and analytics below.
            saveCheckinDetails(context, payloadMessage, userId, checkinId, checkinLocation, points, firstGalberia);

            if (!TextUtils.isEmpty(payloadMessage)) {
                showNewsNotification(context, payloadMessage, title, subtitle);
            }

            // Marks checkin data dirty on the application, then broadcasts on the checkin filter
            // so receivers registered for it can react.
            GalberiaApplication.getAppliation().setCheckinDirty(true);
            sendBroadcast(new Intent(Constants.RECEIVER_CHECKIN_INTENT_FILTER));
            Bundle checkInBundle = new Bundle();
            // Logs the checkin push as a Firebase Analytics event under the rewards screen name.
            checkInBundle.putString(getString(R.string.ga_event_CheckinPush), getString(R.string.ga_action_PushNotificationSuccess));
            Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Rewards), checkInBundle);

        } else {

            // The transaction branch saves state without changing the checkin dirty flag. Its
            // notification opens the home screen and passes the checkin id, which may be null, as
            // the message id.
            saveTransactionPushState(context, transactionId, userId);

            if (!TextUtils.isEmpty(payloadMessage)) {
                showHomeNotificationWithId(context, payloadMessage, checkinId, title, subtitle);
            }

            sendBroadcast(new Intent(Constants.RECEIVER_CHECKIN_INTENT_FILTER));
            Bundle checkInBundle = new Bundle();
            checkInBundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionReceived));
            Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Rewards), checkInBundle);
        }
    }

    /**
     * Shows a configurable UI push notification
     *
     */
    protected void showNotification(Context context, String payloadMessage, Intent intent, int notificationId, String title, String subtitle) {
        int whichSdk = Build.VERSION.SDK_INT;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        Notification.Builder builder = new Notification.Builder(this);
        // The title falls back to the app name when the push gives none; a subtitle is set only
        // when it is non-empty.
        String notiTitle = getString(R.string.galberia_app_name);
        if (!TextUtils.isEmpty(title)) {
            notiTitle = title;
        }
        builder.setWhen(System.currentTimeMillis())
                .setContentTitle(notiTitle);
        if (!TextUtils.isEmpty(subtitle)) {
            builder.setSubText(subtitle);
        }
        builder.setContentText(payloadMessage)
                .setSmallIcon(R.drawable.launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setAutoCancel(true);

        // From Android 8.0 (API 26) on, a notification needs a channel. Creating a channel whose
        // id already exists does not add a duplicate, so calling this on every notification is
        // harmless.
        if (whichSdk >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.galberia_app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.notification_channel_id), channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            builder.setChannelId(getString(R.string.notification_channel_id));
        }
        // BigTextStyle lets the whole message show when the notification is expanded, not just one
        // truncated line.
        notification = new Notification.BigTextStyle(builder)
                .bigText(payloadMessage).build();
        // The id is the current time in milliseconds modulo 10000, so it lies in 0..9999; a time
        // ending in ...1234567 gives 4567. A later notification that gets the same id replaces the
        // earlier one.
        int notification_int_id = (int) (System.currentTimeMillis() % 10000);
        if (notificationManager != null) {
            notificationManager.notify(notification_int_id, notification);
        }
    }

    /**
     * Saves state that push was received for a transaction
     *
     * @param context
     * @param transactionId
     * @param userId
     */
    protected void saveTransactionPushState(Context context, String transactionId, String userId) {
        // Clears the checkin flag while setting the transaction flag, so after this call the
        // checkin flag is false and only the transaction state is marked.
        DeviceResourceHandler deviceResources = DeviceResourceHandler.getInstance(context);
        deviceResources.addToSharedPref(Constants.SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED, false);
        deviceResources.addToSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED, true);
        deviceResources.addToSharedPref(Constants.SHARED_PREF_TRANSACTION_ID, transactionId);
        deviceResources.addToSharedPref(Constants.SHARED_PREF_USER_ID, userId);
    }

    /**
     * Handles a push that opens the home screen
     *
     * @param context
     * @param payloadMessage
     * @param notiTitle
     * @param notiSubTitle
     */
    protected void handleHomePush(Context context, String payloadMessage, String notiTitle, String notiSubTitle) {
        // Order: store the scan flag, broadcast the push, then show a home notification only if
        // there is message text.
        markScanSuccessfulPushReceived(context);
        sendBroadcast(new Intent(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
        if (!TextUtils.isEmpty(payloadMessage)) {
            showHomeNotification(context, payloadMessage, notiTitle, notiSubTitle);
        }
    }

    /**
     * Handle Home Notification with notification Id
     *
     * @param context        Active context
     * @param payloadMessage Message text
     * @param messageid      notification id
     * @param title          title
     * @param subtitle       subtitle
     */
    protected void showHomeNotificationWithId(Context context, String payloadMessage, String messageid, String title, String subtitle) {
        // CLEAR_TOP with SINGLE_TOP makes an existing home activity instance at the top of the
        // stack receive the intent rather than a new copy being stacked.
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Default id: the millisecond time cast to int keeps only its low 32 bits, so it may be
        // negative.
        int notificationId = (int) System.currentTimeMillis();
        if (messageid != null) {
            try {
                // A numeric message id replaces the time-based one; null or non-numeric text keeps
                // the default.
                notificationId = Integer.parseInt(messageid);
            } catch (Exception ex) {
                // keep the time based id
            }
        }
        showNotification(context, payloadMessage, intent, notificationId, title, subtitle);
    }

    /**
     * Saves checkin push model to SharedPref
     *
     * @param context
     * @param userId
     * @param checkinId
     * @param checkinLocation
     * @param points
     * @param firstGalberiaAtBusiness
     */
    protected void saveCheckinDetails(Context context, String payloadMessage, String userId, String checkinId, String checkinLocation, String points, Boolean firstGalberiaAtBusiness) {
        // The location is kept on the application object, while the rest of the model is
        // serialized into shared preferences below.
        GalberiaApplication.getAppliation().setCheckinLocation(checkinLocation);
        CheckinDetails checkinDetails = new CheckinDetails();
        checkinDetails.setUserId(userId);
        checkinDetails.setCheckinId(checkinId);
        // Integer.parseInt throws on a null or non-numeric "p", and this method catches nothing.
        checkinDetails.setPointsEarned(Integer.parseInt(points));
        checkinDetails.setFirstGalberiaAtBusiness(firstGalberiaAtBusiness);
        checkinDetails.setPayloadMessage(payloadMessage);
        DeviceResourceHandler deviceResources = DeviceResourceHandler.getInstance(context);
        deviceResources.addToSharedPref(Constants.SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED, true);
        // The flag and the serialized model are written together. Unlike saveTransactionPushState,
        // this does not clear the transaction flag.
        deviceResources.addToSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL, Serializer.serialize(checkinDetails));
    }

    /**
     * Fetch the user asynchronously
     *
     * @param remoteMessage
     */
    protected void fetchUserForMessage(final RemoteMessage remoteMessage) {
        Response.Listener<User> userResponseListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                // Saves the refreshed user first, so the news and offers fetch and the later
                // user-id comparison use the server's copy.
                User.saveUpdatedUser(response);
                fetchNewsAndOffers(remoteMessage, response);
            }
        };

        // The error handler does nothing, so if the user request fails the message is not
        // processed any further: no news fetch and no notification.
        Response.ErrorListener userResponseError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        // The anonymous TypeToken subclass keeps the generic User type at runtime for the request
        // to deserialize into.
        Type userType = new TypeToken<User>() {
        }.getType();
        GetUserRequest<User> userReq = new GetUserRequest<User>(GalberiaFirebaseMessagingService.this,
                userType, userResponseListener, userResponseError, String.valueOf(System.currentTimeMillis()));
        requestQueue.add(userReq);
    }

    /**
     * Updates the app icon badge count
     *
     * @param remoteMessage
     * @param badgeCount
     */
    protected void updateBadgeCount(RemoteMessage remoteMessage, int badgeCount) {
        // The user id comes from the push's "u" key and may be null.
        String userId = remoteMessage.getData().get("u");
        try {
            User.saveBadgeCount(GalberiaFirebaseMessagingService.this, badgeCount, userId);
        } catch (Exception e) {
            // If saving the computed count throws, the count is saved again as 0; an exception
            // from this second call propagates.
            User.saveBadgeCount(GalberiaFirebaseMessagingService.this, 0, userId);
        }
    }

    /**
     * Handles a push on behalf of user
     * @param remoteMessage
     * @param user
     */
    protected void handleMessageForUser(RemoteMessage remoteMessage, User user) {
        String message = remoteMessage.getData().get("payload");
        String userId = remoteMessage.getData().get("u");
        String title = remoteMessage.getData().get("title");
        String subtitle = remoteMessage.getData().get("subtitle");

        // A push addressed to a different user than the fetched one only stores checkin or
        // transaction state for that id; no notification is shown and no per-push broadcast is
        // sent.
        if (userId != null && (user != null && !user.getUserId().equals(userId.trim()))) {
            String checkinId = remoteMessage.getData().get("i");
            String transactionId = remoteMessage.getData().get("t");

            // With neither "i" nor "t" present, a push for another user stores nothing.
            if (checkinId != null || transactionId != null) {

                if (transactionId == null) {

                    String points = remoteMessage.getData().get("p");
                    String firstGalberiaAtBusiness = remoteMessage.getData().get("f");
                    String checkinLocation = remoteMessage.getData().get("l");

                    saveCheckinDetails(this, message, userId, checkinId, checkinLocation, points, Boolean.valueOf(firstGalberiaAtBusiness));
                } else {

                    saveTransactionPushState(this, transactionId, userId);
                }

            }
        } else if (user != null) {
            // Handled as the current user when "u" is absent or matches after trimming. The
            // pos_checkin_enabled resource then decides whether a push without "rd" goes through
            // checkin and transaction handling or becomes a plain news notification; a push with
            // "rd" always opens home.
            if (userId == null || userId.trim().equals(user.getUserId().trim())) {
                if (getResources().getBoolean(R.bool.pos_checkin_enabled) == true) {
                    if (remoteMessage.getData().get("rd") == null) {
                        handleCheckinOrTransactionPush(this, remoteMessage, message);
                    } else {
                        handleHomePush(this, message, title, subtitle);
                    }
                    //Handles simple push without an "rd" value
                } else if (remoteMessage.getData().get("rd") == null) {
                    //If push does not have message payload
                    if (!TextUtils.isEmpty(message)) {
                        showNewsNotification(this, message, title, subtitle);
                    }

                } else { //Push with an "rd" value opens the home screen
                    handleHomePush(this, message, title, subtitle);
                }
            }
        }   //Refresh home page etc.
        // Runs on every path, including a null user or a push for another user, so listeners on
        // the push filter are always told.
        GalberiaApplication.getAppliation().setCheckinDirty(true);
        sendBroadcast(new Intent(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
    }

    /**
     * Shows notification with news payload
     *
     */
    protected void showNewsNotification(Context context, String payloadMessage, String title, String subtitle) {
        Intent intent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Records how and what was read in shared preferences before the notification shows, so
        // these values are in place when the news screen opens.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE, getResources().getString(R.string.str_read_via_push));
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_READ_MARK_MESSAGE, payloadMessage);
        showNotification(context, payloadMessage, intent, (int) System.currentTimeMillis(), title, subtitle);
    }

    /**
     * Fetches news and offers asynchronously
     *
     * @param remoteMessage
     * @param user
     */
    protected void fetchNewsAndOffers(final RemoteMessage remoteMessage, final User user) {

        // Without a user or user id nothing is fetched, so no badge update, notification or
        // broadcast happens for this message.
        if (user != null && user.getUserId() != null) {

            // Index 0 marks offers as received and index 1 marks news. The array lets the
            // anonymous callbacks change shared flags from a final local.
            final boolean[] isHavingNews = new boolean[2];
            NewsOfferRequestHandler newsOfferRequestHandler;
            final Context mContext = getApplicationContext();

            newsOfferRequestHandler = new NewsOfferRequestHandler(mContext, new NewsOfferRequestHandler.NewsOfferResponseCallback() {

                //Fetch user news
                @Override
                public void onNewsSuccess(ArrayList<UserNotification> newsList) {
                    int userNotificationCount = 0;
                    for (UserNotification userNotification : newsList) {
                        if (userNotification.getReadAt() == null) {
                            userNotificationCount++;
                        }
                    }
                    // The news-only count is saved on its own before being added to the combined
                    // badgeCount.
                    BadgeUtils.setUserNewsBadgeCount(getApplicationContext(), userNotificationCount);
                    badgeCount += userNotificationCount;
                    isHavingNews[1] = true;
                    if (isHavingNews[0]) {
                        // The combined news-plus-rewards badge is saved only when
                        // allowBadgeforOtherTab is false; the message is handled either way.
                        if (!getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
                            updateBadgeCount(remoteMessage, badgeCount);
                        }
                        handleMessageForUser(remoteMessage, user);
                    }

                }

                //Fetch user rewards
                @Override
                public void onOfferSuccess(ArrayList<UserReward> rewardList) {
                    // With 5 rewards of which 2 are read, this is 3 if the current card asks for
                    // decreaseBadgeCount, otherwise 5. With 4 unread news items the badge becomes
                    // 7 or 9.
                    int rewardsCount = 0;
                    //Count only unread rewards when the current card asks for it
                    if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentCard() != null
                            && GalberiaApplication.getAppliation().getCurrentCard().decreaseBadgeCount()) {
                        rewardsCount = countUnreadRewards(rewardList);
                    } else {
                        rewardsCount = rewardList.size();
                    }
                    badgeCount += rewardsCount;
                    isHavingNews[0] = true;
                    //Handle message if message received after user News
                    if (isHavingNews[1]) {
                        if (!getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
                            updateBadgeCount(remoteMessage, badgeCount);
                        }
                        handleMessageForUser(remoteMessage, user);
                    }

                }
            });
            // Starts both requests; the message is handled only after both success callbacks have
            // run.
            newsOfferRequestHandler.fetchNewsOffer();
        }

    }

    /**
     * Show notification that opens the home screen
     *
     */
    protected void showHomeNotification(Context context, String payloadMessage, String title, String subtitle) {
        Intent intent = new Intent(context
                .getString(R.string.INTENT_HOME))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each call gets a new time-based id, so repeated home pushes are not merged by id here.
        showNotification(context, payloadMessage, intent, (int) System.currentTimeMillis(), title, subtitle);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs the sender for debugging; the payload is not logged.
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.i(TAG, "Received message");

        // Returns at once when the application instance is not available, since every later step
        // reads the current user or state from it.
        if (GalberiaApplication.getAppliation() == null) {
            return;
        }

        User user = GalberiaApplication.getAppliation().getCurrentUser();
        // Reset here so counts from an earlier message are not carried into this one.
        badgeCount = 0;
        //Fetch the user first and then find message related details
        if (user != null && user.getAuthToken() != null && user.getAuthToken().contains("Basic")) {
            // Basic-token users are refreshed from the server first; fetchNewsAndOffers is then
            // reached from the response listener.
            fetchUserForMessage(remoteMessage);
        } else {
            fetchNewsAndOffers(remoteMessage, user);
        }

    }

    /**
     * Called when the FCM registration token is updated.
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token is always stored locally, even when no user is signed in.
        DeviceResourceHandler.getInstance(GalberiaFirebaseMessagingService.this).addToSharedPref("GCM_TOKEN", token);

        User user = ((GalberiaApplication) getApplicationContext()).getCurrentUser();

        // Without a user or auth token, the token is only stored and nothing is sent.
        if (user != null && user.getAuthToken() != null) {

            if (user.getAuthToken().contains("Basic")) {
                // For a Basic auth token the token is not sent; a hold flag is stored instead.
                DeviceResourceHandler.getInstance(GalberiaFirebaseMessagingService.this).addToSharedPref("IS_GCM_TOKEN_HOLD",
                        true);

            } else {
                sendRegistrationToServer(token);
            }

        }
    }

    /**
     * Called when message failed to deliver
     * @param msgId
     * @param exception
     */
    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        // Only the message id is logged; the exception is passed to the superclass but not logged
        // here.
        Log.i(TAG, "Received error: " + msgId);
    }

}
