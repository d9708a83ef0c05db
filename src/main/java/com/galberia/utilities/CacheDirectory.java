package com.galberia.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirectory {

    /**
     * Get the internal(in case external not available) cache directory
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        boolean mediaAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        // Non-removable external storage counts as usable even when not mounted; removable,
        // unmounted media or an unavailable external cache dir falls back to internal cache.
        if (mediaAvailable || !Environment.isExternalStorageRemovable()) {
            cacheDir = getExternalCacheDir(context);
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        final String cachePath = cacheDir.getPath();
        // Returns a path only; the subdirectory is not created here.
        return new File(cachePath + File.separator + uniqueName);
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
