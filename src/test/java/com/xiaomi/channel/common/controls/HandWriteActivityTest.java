/*
 * Opens the handwriting screen and checks that it starts on the writing pad, then that
 * setMode(MODE_GESTURE) hides the gesture overlay and shows the drawing view.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.ui.HandWriteActivity;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class HandWriteActivityTest {

    @Test
    public void opensOnTheWritingPadAndSwitchesToDrawing() {
        // as the chat screen's handwriting button sends it
        AbstractHandWriteActivity activity = Robolectric.buildActivity(HandWriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandWriteActivity.class)).setup().get();
        assertEquals(View.VISIBLE, activity.gestureOverlay.getVisibility());

        activity.setMode(AbstractHandWriteActivity.MODE_GESTURE);
        assertEquals(View.GONE, activity.gestureOverlay.getVisibility());
        assertEquals(View.VISIBLE, activity.graffitiView.getVisibility());
    }
}
