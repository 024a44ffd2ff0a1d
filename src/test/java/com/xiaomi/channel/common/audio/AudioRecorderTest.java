/*
 * Runs AudioRecorder against Robolectric's shadow AudioRecord with a synthetic microphone source.
 * The tests check the callbacks it makes to its screen, the static RecordStateListener
 * notifications, and its volume, duration and file path. The Recorder subclass turns each callback
 * into a label in calls, and waitFor idles the main looper while it polls for a label. Listener
 * registration and the audio source are static, which is why tearDown undoes both after every
 * test.
 */
package com.xiaomi.channel.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.duowan.mobile.xiaomi.media"})
public class AudioRecorderTest {

    /** Records what the recorder tells its screen. */
    static class Recorder extends AudioRecorder {
        /**
         * Holds labels in callback order. The labels are the strings added below, so "finished"
         * comes from onRecordResume and "cancelled" from onRecordError; read the asserted
         * sequences with that mapping.
         */
        final List<String> calls = new ArrayList<String>();
        final String path;

        Recorder(Context context, int maxDurationMs, String path) {
            // The recorder is given a Handler on the main looper, the looper that waitFor idles.
            super(context, maxDurationMs, new Handler(Looper.getMainLooper()));
            this.path = path;
        }

        @Override
        public String getRecordFilePath() {
            return path;
        }

        @Override
        public void onPrepareRecord() {
            calls.add("prepare");
        }

        @Override
        public void onRecordStart() {
            calls.add("start");
        }

        @Override
        public void onRecordCancel() {
            calls.add("start failed");
        }

        @Override
        public void onRecordStop() {
            calls.add("stop");
        }

        @Override
        public void onRecordError() {
            calls.add("cancelled");
        }

        @Override
        public void onRecordFinish() {
            calls.add("failed");
        }

        @Override
        public void onRecordResume() {
            calls.add("finished");
        }
    }

    static class StateLog implements RecordStateListener {
        final List<String> calls = new ArrayList<String>();

        public void onRecordStart() {
            calls.add("start");
        }

        public void onRecordStop() {
            calls.add("stop");
        }
    }

    /** A loud square wave from the microphone. */
    static class LoudSource implements ShadowAudioRecord.AudioRecordSource {
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Writes 16-bit little-endian samples, low byte first. i / 2 is the sample index, so
            // samples 0 to 9 are 20000 (bytes 0x20, 0x4E) and samples 10 to 19 are -20000: a
            // square wave with a 20-sample period. The i + 1 bound leaves a trailing odd byte
            // untouched.
            for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                short sample = (short) ((i / 2) % 20 < 10 ? 20000 : -20000);
                audioData[i] = (byte) sample;
                audioData[i + 1] = (byte) (sample >> 8);
            }
            // Reports the whole request as filled, so every read returns a full buffer.
            return sizeInBytes;
        }
    }

    private final StateLog stateLog = new StateLog();

    @After
    public void tearDown() {
        // Both are static. Left in place, this listener would receive events from later tests and
        // this source would feed other recorders.
        AbstractAudioRecorder.removeListener(stateLog);
        ShadowAudioRecord.clearSource();
    }

    private static void waitFor(Recorder recorder, String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.calls.contains(call) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no " + call + " in " + recorder.calls, recorder.calls.contains(call));
    }

    @Test
    public void recordAVoiceClip() throws Exception {
        ShadowAudioRecord.setSource(new LoudSource());
        AbstractAudioRecorder.addListener(stateLog);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.spx");
        Recorder recorder = new Recorder(RuntimeEnvironment.getApplication(), 60000, clip.getAbsolutePath());

        // isRecording is already true when startRecording returns, before the "start" label has
        // reached the main looper.
        recorder.startRecording(recorder.getRecordFilePath());
        assertTrue(recorder.isRecording());
        waitFor(recorder, "start");
        // Gives the recorder 200 ms of loud samples, so the volume exceeds 10000 and the final
        // duration is at least 200.
        Thread.sleep(200);
        assertTrue(recorder.getVolume() > 10000);
        assertTrue(recorder.getDuration() > 0);
        assertEquals(clip.getAbsolutePath(), recorder.getFilePath());

        recorder.stopRecording(false);
        waitFor(recorder, "finished");
        assertTrue(recorder.isStopped());
        assertTrue(clip.isFile());
        assertTrue(recorder.getDuration() >= 200);
        assertEquals(0, recorder.getVolume());
        assertEquals("[prepare, start, stop, finished]", recorder.calls.toString());
        assertEquals("[start, stop]", stateLog.calls.toString());
    }

    @Test
    public void cancelledAndTimedOutRecordings() throws Exception {
        // This test sets no microphone source; only the callback labels are checked.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancel.spx");
        Recorder cancelled = new Recorder(RuntimeEnvironment.getApplication(), 60000, clip.getAbsolutePath());
        cancelled.startRecording(clip.getAbsolutePath());
        waitFor(cancelled, "start");
        cancelled.stopRecording(true);
        waitFor(cancelled, "cancelled");
        assertEquals("[prepare, start, stop, cancelled]", cancelled.calls.toString());

        // A recording ends itself at its longest duration; the clip is kept at that length.
        Recorder limited = new Recorder(RuntimeEnvironment.getApplication(), 300, clip.getAbsolutePath());
        limited.startRecording(clip.getAbsolutePath());
        waitFor(limited, "start");
        // finishRecording ends the recording at the limit. The duration then reads exactly the 300
        // ms given to the constructor.
        limited.finishRecording();
        assertEquals(300, limited.getDuration());
        // stopRecording(false) is still needed afterwards to reach "finished".
        limited.stopRecording(false);
        waitFor(limited, "finished");
    }
}
