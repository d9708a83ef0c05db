/*
 * Gson model of the server's version reply: a note, a force-upgrade flag and a notification style.
 * getServerVersion builds a VersionRequest for it, adds it to the shared MyVolley queue at high
 * priority and returns it, and the result arrives later through the listeners.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.MyVolley;
import com.galberia.requests.VersionRequest;

import java.io.Serializable;

/**
 * Stores version and associated notes for user
 */
public class Version_Notes implements Serializable {

    /**
     * Passes the plain class literal, which suffices because the target type is not generic,
     * unlike the list fetched in UserNotification.
     */
    public static VersionRequest<Version_Notes> getServerVersion(
            Context context,
            Response.Listener<Version_Notes> responseListner,
            Response.ErrorListener errorListener) {

        RequestQueue queue = MyVolley.getRequestQueue();
        VersionRequest<Version_Notes> request = new VersionRequest<Version_Notes>(
                context, Version_Notes.class, responseListner,
                errorListener, Request.Priority.HIGH,
                String.valueOf(System.currentTimeMillis()));
        queue.add(request);
        return request;
    }

    private static final long serialVersionUID = 1733938274974231539L;
    @SerializedName("note")
    private String versionNote;
    /**
     * A primitive boolean, so a reply without this key reads as false.
     */
    @SerializedName("force_upgrade")
    private boolean forceUpgrade;
    @SerializedName("notification_style")
    private String notificationStyle;

    public String getNotificationStyle() {
        return notificationStyle;
    }

    public String getVersionNote() {
        return versionNote;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setNotificationStyle(String notificationStyle) {
        this.notificationStyle = notificationStyle;
    }

    public void setVersionNote(String versionNote) {
        this.versionNote = versionNote;
    }
}
