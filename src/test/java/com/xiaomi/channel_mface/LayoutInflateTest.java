package com.xiaomi.channel_mface;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class LayoutInflateTest {

    /**
     * Inflates every layout in R.layout. Rule: a failure is tolerated only when its cause is that a
     * view class the layout names can't be loaded (not yet in the build); any other failure fails.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<String>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                inflated++;
            } catch (Throwable t) {
                if (!classNotLoadable(t)) {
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

    private static boolean classNotLoadable(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ClassNotFoundException || c instanceof NoClassDefFoundError) {
                return true;
            }
        }
        return false;
    }
}
