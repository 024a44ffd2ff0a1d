/*
 * Keeps one process-wide queue of voice-message playback requests and plays them one at a time.
 * Types 10 and 11 play through a RecordingThread that streams into a cache file, and other types
 * play through the shared AudioSession. Callers queue requests with addOrUpdateRequest and pull
 * the head with playNext. Each playback reports its events to a PlaybackObserver, which stores the
 * latest event back here as status. While a RecordingThread plays, a ProximitySensorListener may
 * reroute its stream between call and music output as readings change; stop and some playback
 * events unregister that listener.
 */
package com.xiaomi.channel.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.AudioSession;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.audio.RecordingThread;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.io.File;
import java.util.LinkedList;

public class PlaybackManager {
    private static PlaybackManager instance;
    Context context;
    private LinkedList<PlaybackRequest> queue;
    /**
     * Player for types 10 and 11 only; other types play through AudioSession, so applyOutputRoute
     * and setPlayMode affect only this thread.
     */
    private RecordingThread mediaPlayer;
    private boolean paused = false;
    /**
     * Holds the latest event reported by a PlaybackObserver; getStatusFor exposes it only for the
     * source that is currently playing.
     */
    private AudioPlayEvent status = new AudioPlayEvent(3);
    private SensorEventListener sensorListener;

    private String cachePath;

    private PlaybackManager(Context context){
        queue = new LinkedList<PlaybackRequest>();
        this.context = context;
        initCachePath();
        AudioSession.getInstance();
    }

    /**
     * Creates the singleton from the application context on the first call, and later calls ignore
     * their argument. It is synchronized so concurrent first calls build a single manager.
     */
    public static synchronized PlaybackManager getInstance(Context context){
        if(instance != null){
            return instance;
        }else{
            instance = new PlaybackManager(context.getApplicationContext());
            return instance;
        }
    }

    /**
     * Switches the live RecordingThread between the voice-call stream and the music stream. It
     * does nothing before a player exists or once the player has finished.
     */
    void applyOutputRoute(boolean isCallStream) {
        if (mediaPlayer == null || mediaPlayer.isFinished()) {
            return;
        }
        if (isCallStream) {
            mediaPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            mediaPlayer.setStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Leaves cachePath null when no media directory is available; playNext calls this again before
     * each cached playback.
     */
    private void initCachePath() {
        File dir = MediaTypes.getMediaDirectory(3);
        if (dir != null) {
            cachePath = new File(dir, "PlayingCache").getAbsolutePath();
        }
    }

    // switches to the earpiece while the phone is held to the ear, unless the earpiece is already the chosen output
    private void registerProximitySensor() {
        if (CommonUtils.isProximitySensorDisabled()
                || MLCommonUtils.isMotorolaDevice()) {
            return;
        }

        // Reads the same play_mode key that playNext uses for the player's starting stream,
        // defaulting to music.
        int playMode = MLPreferenceUtils.getSettingInt(context, "play_mode", AudioManager.STREAM_MUSIC);
        if (playMode != AudioManager.STREAM_VOICE_CALL) {
            SensorManager sensorManager = (SensorManager) context.
                    getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(sensor != null) {
                // Registers at most one listener. Resetting lastSensorValue to -1 makes the next
                // reading count as the first one.
                if (sensorListener == null) {
                    lastSensorValue = -1;
                    sensorListener = new ProximitySensorListener(this);
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    /**
     * Music output needs the proximity listener so it can reroute near the ear, and any other
     * stream drops the listener. The call is ignored when no RecordingThread is live.
     */
    public void setPlayMode(int streamType) {
        if (mediaPlayer == null || mediaPlayer.isFinished()) {
            return;
        }

        mediaPlayer.setStreamType(streamType);
        if (streamType == AudioManager.STREAM_MUSIC) {
            registerProximitySensor();
        } else {
            unregisterProximitySensor();
        }
    }

    /**
     * Matches by id alone, because PlaybackRequest.equals compares only ids, so the other probe
     * fields do not matter.
     */
    public synchronized void removeRequest(long id) {
        queue.remove(new PlaybackRequest(id, 0, 100, null, null, null, false));
    }

    /**
     * When the id is already queued, only its source is replaced, so a request queued before its
     * URL was known can be filled in later; the other arguments are then ignored. New ids are
     * appended at the tail.
     */
    public synchronized void addOrUpdateRequest(long id, long timestamp, int messageType, String mediaUrl, String meta, HandlerObserver listener, boolean displayMessage) {
        for (PlaybackRequest r : queue) {
            if (r.id == id) {
                r.source = mediaUrl;
                return;
            }
        }

        queue.add(new PlaybackRequest(id, timestamp, messageType, mediaUrl, meta, listener, displayMessage));
    }

    public void setStatus(AudioPlayEvent status) {
        this.status = status;
    }

    public synchronized boolean hasQueuedRequests() {
        return !queue.isEmpty();
    }

    /**
     * Checks both playback paths, since a source plays through either AudioSession or the
     * RecordingThread.
     */
    public boolean isCurrentSource(String source) {
        return AudioSession.getInstance().isPlayingSource(source) || (mediaPlayer != null && mediaPlayer.isPlayingSource(source));
    }

    public AudioPlayEvent getStatusFor(String source) {
        if (isCurrentSource(source)) {
            return status;
        }
        return new AudioPlayEvent(3);
    }

    /**
     * Returns without dequeuing while paused or while the head still has no source. Otherwise it
     * polls the head; for type 10 or 11 with no cache directory, the request is dequeued and
     * nothing plays. With notifyOnDone set, a SmsCheckTask is queued after playback starts.
     */
    public synchronized void playNext() {
        if (paused || queue.peek().source == null) {
            return;
        }
        PlaybackRequest playbackRequest = queue.poll();
        PlaybackObserver observer = new PlaybackObserver(this, null, playbackRequest);
        if(playbackRequest.type == 10 || playbackRequest.type == 11){
            if(cachePath == null){
                initCachePath();
            }
            if(cachePath != null){
                registerProximitySensor();
                // The player starts on the stream saved under play_mode, with music as the
                // default.
                mediaPlayer = new RecordingThread(context, playbackRequest.source, cachePath, observer, PreferenceUtils.getInt2(context, "play_mode", AudioManager.STREAM_MUSIC));
                mediaPlayer.start();
            }
        }else{
            AudioSession.getInstance().play(context, playbackRequest.source, observer);
        }
        if (playbackRequest.notifyOnDone) {
            ChannelApplication.queueTask(new SmsCheckTask(this, playbackRequest));
        }
    }

    public synchronized void clearQueue() {
        queue.clear();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    /**
     * Stops both playback paths and drops the proximity listener; the queue and the paused flag
     * are kept.
     */
    public void stop() {
        if (mediaPlayer != null && !mediaPlayer.isFinished()) {
            mediaPlayer.stopPlayback();
            mediaPlayer = null;
        }

        AudioSession.getInstance().stop();
        unregisterProximitySensor();
    }

    public boolean isPlaying() {
        return AudioSession.getInstance().isPlaying() || (mediaPlayer != null && mediaPlayer.isAlive());
    }

    public void unregisterProximitySensor() {
        SensorManager sensorManager = (SensorManager) context.
                getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
        }
    }

    // used to distinguish the status between onSnesorChanged calling
    float lastSensorValue = -1;
}
