package com.xiaomi.channel_mface;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class LayoutInflateTest {

    /**
     * Layouts whose custom view is a ui.* class still left out of the build. Only these may fail,
     * and only because that class can't be loaded; a listed layout that inflates must leave the list.
     */
    private static final Set<String> WAITING_FOR_UI_CLASSES = new HashSet<String>(Arrays.asList(
    ));

    /**
     * Inflates every layout in R.layout: each must inflate, but for the layouts listed above.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<String>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            boolean waiting = WAITING_FOR_UI_CLASSES.contains(field.getName());
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                inflated++;
                if (waiting) {
                    failures.add(field.getName() + ": inflates now, drop it from the list");
                }
            } catch (Throwable t) {
                if (!waiting || !uiClassNotLoadable(t)) {
                    failures.add(field.getName() + ": " + rootCause(t));
                }
            }
        }
        assertTrue("inflated none", inflated > 0);
        assertTrue(failures.size() + " layouts failed: " + failures, failures.isEmpty());
    }

    private static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    private static boolean uiClassNotLoadable(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if ((c instanceof ClassNotFoundException || c instanceof NoClassDefFoundError)
                    && String.valueOf(c.getMessage()).replace('/', '.').contains("com.xiaomi.channel.ui.")) {
                return true;
            }
        }
        return false;
    }
}
