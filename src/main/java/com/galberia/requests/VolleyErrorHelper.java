/*
 * Turns Volley failures into text and dialogs for the user. getMessage checks the error's type in
 * a fixed order: timeout, then server or auth failure, then network failure, then device
 * connectivity. Only server and auth failures have their HTTP response read, through
 * handleServerError, where 401, 404 and 422 pass the raw response body through as the message.
 * getErrorCode pulls out the status alone, and authorizationFailure shows a blocking dialog whose
 * default action logs the user out.
 */
package com.galberia.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

/**
 * Class is used for parsing server errors to user friendly errors
 */
public class VolleyErrorHelper {

    /**
     * Shows a non-cancelable error dialog on the given activity. When listener is null, the OK
     * button logs out through the application object, finishes the activity and dismisses the
     * dialog; otherwise the caller's listener replaces all of that.
     */
    public static void authorizationFailure(final Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.str_Error));
        builder.setMessage(activity.getString(R.string.str_authorization_error));
        DialogInterface.OnClickListener forceLogoutListener = listener == null ? new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    GalberiaApplication.getAppliation().logout(activity);
                    activity.finish();
                    dialog.dismiss();
                } catch (Exception e) {
                    // Failures in the logout path are swallowed, and the stack trace is printed
                    // only in non-release builds.
                    if (!GalberiaApplication.getAppliation().isRelease())
                        e.printStackTrace();
                }
            }
        } : listener;
        // With this off, the back key cannot close the dialog, so the OK button is the only way
        // out.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.ok), forceLogoutListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns the HTTP status, or 0 when the error carries no response: a NoConnectionError with a
     * null networkResponse throws inside the try and falls through to 0.
     */
    public static int getErrorCode(VolleyError error) {
        try {
            return error.networkResponse.statusCode;
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return 0;
    }

    /**
     * Determines and returns what type of error has occurred
     */
    public static String getMessage(Object error, Context context) {
        // Timeout is tested first, so it yields the server-down text before the server and network
        // branches are tried.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {

            return context.getResources().getString(R.string.no_internet);

        } else if (!Util.hasInternetAccess(context)) {

            return context.getResources().getString(R.string.internet_connection_failed);
        } else
            return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Handles server errors based on code and response from the server. For status codes
     * 401, 404 and 422 the response body is returned as the message.
     */
    private static String handleServerError(Object error, final Context context) {
        VolleyError err = (VolleyError) error;
        NetworkResponse response = err.networkResponse;
        if (response != null) {
            // For example, a 422 whose body is {"error":"x"} returns that body text verbatim,
            // while a 500 returns the generic server-down string.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    String errMessage;
                    try {
                        // Decodes with the platform default charset. A null body throws here, and
                        // the error's own message, which may be null, is used instead.
                        errMessage = new String(response.data);
                    } catch (Exception e) {
                        errMessage = err.getMessage();
                        if (!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                    }
                    return errMessage;
                default:
                    return context.getResources().getString(R.string.generic_server_down);
            }
        } else
            return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isNetworkProblem(Object error) {
        // NoConnectionError is a subclass of NetworkError in Volley, so the first test already
        // matches it.
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

}
