/*
 * Opens the record screen with a target clip path and a 30-second limit, then presses and releases
 * its status text to run one short recording through the real recorder. The test reads the
 * screen's recorder, status text, ring views and hint directly. waitUntil idles the main looper
 * between checks because some changes only appear after queued work runs. Storage is faked as
 * mounted with free space before the screen starts.
 */
package com.xiaomi.channel.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * instrumentedPackages makes Robolectric instrument the classes of that package, so its shadows
 * also take effect there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class,
        instrumentedPackages = {"com.duowan.mobile.xiaomi.media"})
public class AudioRecordActivityTest {

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void holdToRecordOnTheRecordScreen() throws Exception {
        // the screen refuses to record without a card that has room, as on a phone without one
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks for the external storage directory, 50000 of them free and 50000
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "desc.spx");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class);
        intent.putExtra(AudioRecordActivity.EXTRA_AUDIO_PATH, clip.getAbsolutePath());
        intent.putExtra(AudioRecordActivity.EXTRA_MAX_AUDIO_IN_S, 30);
        final AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();

        // Nothing has been recorded yet, so there is nothing to confirm.
        assertFalse(activity.findViewById(DrawableIds.confirmButton).isEnabled());
        assertFalse(activity.recorder.isRecording());

        long now = SystemClock.uptimeMillis();
        // The touch goes straight to statusText, and recording has started by the time dispatch
        // returns, before any looper idling.
        activity.statusText.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(activity.recorder.isRecording());
        assertEquals(View.VISIBLE, activity.ringContainer.getVisibility());
        // The preparing hint shows first; the recording hint replaces it only once the ring has
        // become visible.
        assertEquals(activity.getString(StringIds.prepareRecordHint), activity.ringHint.getText().toString());
        waitUntil(() -> activity.audioRing.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(StringIds.recordingHint), activity.ringHint.getText().toString());

        // let go at once: a clip under a second is dropped and the screen records again
        activity.statusText.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        // The up event is stamped 100 ms after the down. The stop completes asynchronously, hence
        // the wait before checking that the ring is hidden, the status text is reset and no clip
        // file is left.
        waitUntil(() -> activity.recorder.isStopped());
        assertEquals(View.GONE, activity.ringContainer.getVisibility());
        assertEquals(activity.getString(StringIds.recordStatus), activity.statusText.getText().toString());
        assertFalse(clip.exists());
    }
}
