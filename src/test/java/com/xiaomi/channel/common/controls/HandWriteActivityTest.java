/*
 * Drives HandWriteActivity through the fields of AbstractHandWriteActivity: the start mode and the
 * switch to drawing, the brush panel's paper choice surviving a close and reopen, and the back key
 * with typed text asking before the screen finishes. After clicks that queue work, the main looper
 * is idled so that posted tasks run before the assertions.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.channel.ui.HandWriteActivity;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class HandWriteActivityTest {

    @Test
    public void opensOnTheWritingPadAndSwitchesToDrawing() {
        // as the chat screen's handwriting button sends it
        AbstractHandWriteActivity activity = Robolectric.buildActivity(HandWriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandWriteActivity.class)).setup().get();
        // The writing pad's gesture overlay is shown by default.
        assertEquals(View.VISIBLE, activity.gestureOverlay.getVisibility());

        // MODE_GESTURE swaps the overlay for the drawing view.
        activity.setMode(AbstractHandWriteActivity.MODE_GESTURE);
        assertEquals(View.GONE, activity.gestureOverlay.getVisibility());
        assertEquals(View.VISIBLE, activity.graffitiView.getVisibility());
    }

    @Test
    public void theDrawingsPaperListMarksThePaperChosenForTheDrawing() {
        AbstractHandWriteActivity activity = Robolectric.buildActivity(HandWriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandWriteActivity.class)).setup().get();
        activity.setMode(AbstractHandWriteActivity.MODE_GESTURE);
        activity.toggleBrushPanelButton.performClick();
        // Idling runs the work that opening the panel posted, so stampSizeEntries is filled before
        // the entry at index 2 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) activity.stampSizeEntries.get(2).view.getParent()).performClick();

        // the panel closed and opened again lists the papers anew
        activity.toggleBrushPanelButton.performClick();
        // Two clicks close and reopen the panel, which rebuilds the entries; the idle below lets
        // that finish.
        activity.toggleBrushPanelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt list still marks entry 2 and not the first entry.
        assertTrue(activity.stampSizeEntries.get(2).selected);
        assertFalse(activity.stampSizeEntries.get(0).selected);
    }

    @Test
    public void backWithWrittenTextAsksBeforeDiscardingIt() {
        AbstractHandWriteActivity activity = Robolectric.buildActivity(HandWriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandWriteActivity.class)).setup().get();
        activity.textInput.setText("Hello");

        // Both halves of the key press are sent, as a real back press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With text present, back does not finish the screen but shows a confirm dialog.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The positive button discards the text; idling runs the finish it triggers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
