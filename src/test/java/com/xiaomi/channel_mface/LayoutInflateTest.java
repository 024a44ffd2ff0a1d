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
     * Layouts whose custom view is a class of the screens (ui.* or a view that waits for them) still
     * left out of the build. Only these may fail, and only because that class can't be loaded.
     */
    private static final Set<String> WAITING_FOR_UI_CLASSES = new HashSet<String>(Arrays.asList(
            "audio_record", "bubble_area_audio", "bubble_area_openapp", "bubble_area_remind",
            "pop_remind_activity", "ppl_complete_info_activity", "remind_list_item",
            "remind_set_time_activity", // control.SoundPlayLayout
            "conversation_list_item", // ui.ConversationListItem
            "float_input_activity", "ppl_conversation_list_item", "sixin_conversation_item", // ui.ScaleableAudioPlayLayout
            "message_list_item", // ui.MessageListItem
            "msg_item_show_more", "ppl_compose_list_item", // ppl.PPLComposeListItemLL
            "mucmessage_list_item", // ui.bigGroup.MucMsgListItem
            "sinasmsitem", // sinasixin.SinaSixinMessageListItem
            "sixin_list_item", // ui.SixinMessageListItem
            "wall_detail_list_header", "wall_list_item" // ui.WallAudioPlayLayout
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

    /** True when the class that can't be loaded is one of the program's, outside the common library. */
    private static boolean uiClassNotLoadable(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            String name = String.valueOf(c.getMessage()).replace('/', '.');
            if ((c instanceof ClassNotFoundException || c instanceof NoClassDefFoundError)
                    && name.contains("com.xiaomi.channel.") && !name.contains("com.xiaomi.channel.common.")) {
                return true;
            }
        }
        return false;
    }
}
