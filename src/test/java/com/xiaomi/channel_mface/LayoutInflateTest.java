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
     * Layouts whose view takes its screen from its context (ConversationListItem casts it to
     * ConversationListActivity): outside that screen they may fail, and only with that cast.
     */
    private static final Set<String> NEED_THEIR_SCREEN = new HashSet<String>(Arrays.asList(
            "conversation_list_item"));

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
            boolean needsScreen = NEED_THEIR_SCREEN.contains(field.getName());
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                inflated++;
            } catch (Throwable t) {
                if (!needsScreen || !(rootCause(t) instanceof ClassCastException)) {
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
}
