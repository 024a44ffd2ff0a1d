package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;

import java.io.InputStream;
import java.util.Properties;

/**
 * Replaces microlog4android's PropertyConfigurator, as MiLiaoDebugLog uses it: configuring gives
 * the root logger its file appender (appender 0), named by the key
 * microlog.appender.FileAppender.File of the properties resource when it has one; callers may name
 * another file before opening it.
 */
public class PropertyConfigurator {
    private static final String FILE_KEY = "microlog.appender.FileAppender.File";
    private static boolean configured = false;
    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure(int resourceId) {
        synchronized (PropertyConfigurator.class) {
            if (configured) {
                return;
            }
            FileAppender appender = new FileAppender();
            Properties properties = new Properties();
            try {
                InputStream in = context.getResources().openRawResource(resourceId);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // no properties resource: the appender keeps its default file
            }
            if (properties.getProperty(FILE_KEY) != null) {
                appender.setFileName(properties.getProperty(FILE_KEY));
            }
            LoggerFactory.getLogger().addAppender(appender);
            configured = true;
        }
    }
}
