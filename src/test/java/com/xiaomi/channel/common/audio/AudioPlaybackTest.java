/*
 * Drives voice clip playback on Robolectric's shadow MediaPlayer through three entry points: the
 * shared AudioSession, a RecordingThread run on its own, and SpxAudioManager. Each test checks the
 * state sequence reported to an Observer. A media info provider set per test gives each clip its
 * duration, and the main looper's clock is advanced by hand to make playback end. States arrive
 * from other threads or from posted messages, so the tests poll with waitFor and waitUntil, which
 * idle the main looper between checks. tearDown clears the shadow's static state so that providers
 * and exceptions set in one test do not reach the next.
 */
package com.xiaomi.channel.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    /** Keeps the states that playback reports, in order, progress left out. */
    static class StateLog implements Observer {
        /**
         * Written by the reporting side and read by the test thread, so every access goes through
         * the synchronized methods.
         */
        final List<Integer> states = new ArrayList<Integer>();

        @Override
        public synchronized void update(Observable observable, Object data) {
            int state = ((AudioPlayEvent) data).state;
            if (state != 4) {
                states.add(state);
            }
        }

        synchronized boolean has(int state) {
            return states.contains(state);
        }

        synchronized String text() {
            return states.toString();
        }
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * The 64 zero bytes only make the file exist; the shadow player takes the clip's length from
     * the media info provider, not from its contents.
     */
    private static File clip(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        return file;
    }

    /**
     * Polls every 10 ms for up to 10 seconds, running whatever is queued on the main looper each
     * round so posted callbacks can deliver the state. If the state never comes, the final
     * assertion prints the states that were seen.
     */
    private static void waitFor(StateLog log, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!log.has(state) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no state " + state + " in " + log.text(), log.has(state));
    }

    /** The playback thread reports a state before it sets what the getters read: wait for both. */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void playAVoiceClipToItsEnd() throws Exception {
        // MediaInfo(1000, 0) is a one-second clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String path = clip("play.amr").getAbsolutePath();
        StateLog log = new StateLog();

        AudioSession.getInstance().play(RuntimeEnvironment.getApplication(), path, log);
        waitFor(log, 2);
        waitUntil(() -> AudioSession.getInstance().isPlayingSource(path));
        assertFalse(AudioSession.getInstance().isPlayingSource("other.amr"));

        // Advancing the main looper's clock by two seconds runs past the one-second duration, so
        // the shadow player completes the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(log, 3);
        assertEquals("[1, 2, 3]", log.text());
        waitUntil(() -> !AudioSession.getInstance().isPlaying());
    }

    @Test
    public void clipThatCannotBeOpenedReportsAnError() throws Exception {
        String path = clip("broken.amr").getAbsolutePath();
        // The shadow player throws this IOException when it is given this path, so opening the
        // clip fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("bad clip"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StateLog log = new StateLog();

        RecordingThread thread = new RecordingThread(RuntimeEnvironment.getApplication(), path,
                RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), log,
                AudioManager.STREAM_MUSIC);
        // The thread runs on its own rather than through AudioSession. Joining it for up to 10
        // seconds lets isFinished and the log be checked without polling.
        thread.start();
        thread.join(10000);
        assertTrue(thread.isFinished());
        assertEquals("[1, 0]", log.text());
    }

    @Test
    public void recordedClipStopsWhenAsked() throws Exception {
        // A sixty-second clip, so within the test playback can only end through stopRecording.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        String path = clip("voice.spx").getAbsolutePath();
        StateLog log = new StateLog();
        SpxAudioManager manager = SpxAudioManager.getInstance(RuntimeEnvironment.getApplication());

        // The observer is built on a Handler for the main looper and forwards each update to log;
        // waitFor idles that same looper while it waits.
        manager.startRecording(new File(path), new HandlerObserver(new android.os.Handler(Looper.getMainLooper())) {
            @Override
            public void update(Observable observable, Object data) {
                log.update(observable, data);
            }
        });
        waitFor(log, 2);
        assertTrue(manager.isPlayingFile(path));

        manager.stopRecording();
        waitFor(log, 3);
        waitUntil(() -> !manager.isPlayingFile(path));
        assertEquals("[1, 2, 3]", log.text());
    }
}
