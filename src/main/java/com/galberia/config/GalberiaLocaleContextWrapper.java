/*
 * Wraps a context so that its resources resolve against the app's chosen locale. wrap asks the
 * application for that locale, sets it as the JVM default and on the configuration, and builds a
 * new configuration context.
 */
package com.galberia.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.galberia.application.GalberiaApplication;

import java.util.Locale;

public class GalberiaLocaleContextWrapper extends ContextWrapper {
    public GalberiaLocaleContextWrapper(Context base) {
        super(base);
    }

    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    public static ContextWrapper wrap(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale set = GalberiaApplication.getAppliation().getLocal(context);
        // With no chosen locale, the original context is wrapped unchanged.
        if (set != null) {
            Locale.setDefault(set);
            setSystemLocale(config, set);
            context = context.createConfigurationContext(config);
        }
        return new GalberiaLocaleContextWrapper(context);
    }
}
