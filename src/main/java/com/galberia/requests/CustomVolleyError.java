/*
 * Wraps a Volley error in a Serializable holder that exposes its HTTP code, a readable message,
 * and a 401 check that logs the user out.
 */
package com.galberia.requests;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

import java.io.Serializable;

public class CustomVolleyError implements Serializable {

    private static final long serialVersionUID = -8604774880615594403L;

    private VolleyError volleyError;

    public CustomVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public int getErrorCode() {
        try {
            return VolleyErrorHelper.getErrorCode(getVolleyError());
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            // Zero stands for any failure to read a code.
            return 0;
        }
    }

    public String getErrorMessage() {
        String errorMessage = null;
        try {
            // This throws when the error has no network response; errorMessage then stays null and
            // the helper's generic message is used instead.
            errorMessage = new String(volleyError.networkResponse.data, "utf-8");
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        if (errorMessage == null) {
            errorMessage = VolleyErrorHelper.getMessage(volleyError, GalberiaApplication.getAppliation());
        }
        return Util.getErrorMsg(errorMessage);
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public boolean isAuthorizationFailure(Activity activity) {
        int errorCode = getErrorCode();
        // The logout happens here as a side effect before returning true, so every call on a 401
        // error triggers a logout.
        if (errorCode == 401) {
            GalberiaApplication.getAppliation().logout(activity);
            return true;
        }
        return false;
    }
}
