package com.galberia.vinovolo;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.vinovolo.state.VinoVoloApplication;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application for tests and runs: before the app starts, it points the app at the
 * replacement of the loyalty server through the app's own server setting, the GALBERIA_ADMIN_URL
 * preference (stored the way DeviceResourceHandler.addToSharedPref stores it: a preferences file
 * named after the key).
 */
public class TestVinoVoloApplication extends VinoVoloApplication {

    /** The server's base address, e.g. "http://loyalty.example.org:40893/"; set before the app is created. */
    public static String serverUrl;

    public TestVinoVoloApplication() throws Throwable {
    }

    @Override
    public void onCreate() {
        // With no address set, the app keeps its own server setting.
        if (serverUrl != null) {
            // commit writes before returning, so the setting is in place when super.onCreate()
            // runs.
            getSharedPreferences("GALBERIA_ADMIN_URL", Context.MODE_PRIVATE).edit()
                    .putString("GALBERIA_ADMIN_URL", serverUrl).commit();
        }
        // Must run before super.onCreate(), so the app sets up these singletons afresh for this
        // Application.
        forgetEarlierApplication();
        super.onCreate();
    }

    /**
     * Robolectric creates the Application again for each test in the same process, but some
     * singletons keep what the first one set up: TrustKit refuses to be set up twice, and
     * DeviceResourceHandler would keep the first Application as its Context, and with it the
     * preferences (signed-in member, server address) of an earlier test, and FileProvider the file
     * roots of an earlier test.
     */
    private static void forgetEarlierApplication() {
        try {
            clear(TrustKit.class, "trustKitInstance");
            clear(TrustManagerBuilder.class, "baselineTrustManager");
            clear(DeviceResourceHandler.class, "INSTANCE");
            // FileProvider keeps each authority's roots, which lie under the earlier test's directories.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the run rather than letting a test continue with an earlier
            // test's state.
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String staticField) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
