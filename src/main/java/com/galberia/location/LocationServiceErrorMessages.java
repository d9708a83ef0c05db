package com.galberia.location;

import android.content.Context;
import android.content.res.Resources;

import com.galberia.R;

/**
 * Localized error messages
 */
public class LocationServiceErrorMessages {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Gets an error string for a Location client result code, localized for the user's locale.
     * @param context A Context
     * @param errorCode A result code defined by a Location client.
     * @return An error string in the current locale
     */
    public static String getErrorString(Context context, int errorCode) {

        // The context must be non-null, because its resources supply every returned string.
        Resources mResources = context.getResources();

        // Codes 1 to 11 each map to their own string; zero, negative or larger codes fall through
        // to the unknown-error string, so this never returns null for a code.
        switch (errorCode) {
            case 1:
                return mResources.getString(R.string.connection_error_missing);
            case 2:
                return mResources.getString(R.string.connection_error_outdated);
            case 3:
                return mResources.getString(R.string.connection_error_disabled);
            case 4:
                return mResources.getString(R.string.connection_error_sign_in_required);
            case 5:
                return mResources.getString(R.string.connection_error_invalid_account);
            case 6:
                return mResources.getString(R.string.connection_error_needs_resolution);
            case 7:
                return mResources.getString(R.string.connection_error_network);
            case 8:
                return mResources.getString(R.string.connection_error_internal);
            case 9:
                return mResources.getString(R.string.connection_error_invalid);
            case 10:
                return mResources.getString(R.string.connection_error_misconfigured);
            case 11:
                return mResources.getString(R.string.connection_error_license_check_failed);
            default:
                return mResources.getString(R.string.connection_error_unknown);
        }
    }
}
