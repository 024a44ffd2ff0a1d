package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;

/**
 * Replaces microlog4android's PropertyConfigurator, as MiLiaoDebugLog uses it: configuring gives
 * the root logger its file appender (appender 0), whose file the caller names before opening it.
 */
public class PropertyConfigurator {
    private static boolean configured = false;

    private PropertyConfigurator() {
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator();
    }

    public void configure(int resourceId) {
        synchronized (PropertyConfigurator.class) {
            if (!configured) {
                LoggerFactory.getLogger().addAppender(new FileAppender());
                configured = true;
            }
        }
    }
}
