package com.galberia.location;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {
    // Debugging tag for the application
    public static final String APPTAG = "LocationActivity";
    // For storing location updates request
    public static final String KEY_UPDATES_REQUESTED = "com.galberia.location.KEY_UPDATES_REQUESTED";
    /**
     * Request code that identifies the result coming back from a connection-failure resolution
     * screen.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 19000;
    // Shared preferences file name
    public static final String SHARED_PREFERENCES = "com.galberia.location.SHARED_PREFERENCES";
    // Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;
    // The update interval
    public static final int UPDATE_INTERVAL_IN_SECONDS = 10;
    // A fast interval ceiling
    public static final int FAST_CEILING_IN_SECONDS = 1;
    // Update interval in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
            * UPDATE_INTERVAL_IN_SECONDS;
    // A fast ceiling of update intervals, used when the app is visible
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
            * FAST_CEILING_IN_SECONDS;
}
