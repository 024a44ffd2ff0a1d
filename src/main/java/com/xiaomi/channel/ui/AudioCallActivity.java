/*
 * Runs one voice or video call with a single buddy, from start to hang-up. onCreate checks the
 * intent and the session, then takes audio focus, locks and receivers. It starts a one-second
 * CallTickTimerTask and takes either the caller or the callee path. The peer's messages and the
 * relay manager's answer come in through the handle methods, and both paths meet in
 * onCallConnected, which stops the tones and starts voice capture. Every way out goes through
 * cleanupCall, whose callEnded flag makes it run once, and then finish.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.data.VoipYYRelaySessionEntity;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.VoipMsgReceiverService;
import com.xiaomi.channel.sync.VoipSessionManager;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.VoipStatisticsUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.Timer;

/**
 * Screen of a one-to-one voice or video call. As caller it sends the call request, asks the relay
 * manager for a channel and invites the callee into it; as callee it opens once the media channel
 * is connected and rings until the call is accepted or rejected. The call messages of the peer
 * arrive through VoipMessageReceiver; a once-a-second tick counts waiting and talking time and the
 * heartbeat.
 */
public class AudioCallActivity extends Activity {

    /**
     * Period of the call tick, and the delay before its first run.
     */
    private static final long TICK_MS = 1000L;
    private static final long ONLINE_ACK_TIMEOUT_MS = 5000L;
    private static final long CHANNEL_TIMEOUT_MS = 20000L;

    Context context;
    /**
     * The VoipDataModel singleton. Its session, relay session, media engine and video flags live
     * beyond this screen.
     */
    final VoipDataModel dataModel = VoipDataModel.getInstance();
    BuddyEntry buddyEntry;
    private String buddyAccount;

    // what the intent tells of the call and of the peer
    boolean callerMode = true;
    String callParams;
    String remoteScreenVideoCodec;
    private boolean remoteSplitVoice;
    private boolean remotePeerAliveSupported;
    int remoteFreq;
    int remoteScreenWidth;
    int remoteScreenHeight;
    int screenWidth;
    int screenHeight;

    // call state
    boolean talking = false;
    /**
     * Set first thing in cleanupCall. The handlers that end or change the call check it, so a
     * message that arrives after hang-up does nothing.
     */
    boolean callEnded = false;
    boolean remoteReplied = false;
    boolean remoteRinging = false;
    /**
     * For a caller, true once the relay channel is known, after which handleClientInfo ignores
     * later answers. A callee has it from the start.
     */
    boolean channelReady = false;
    long pendingDuration = 0;
    long talkingSeconds = 0;

    // UI
    View callLayout;
    TextView titleText;
    private TextView statusText;
    private View incomingPanel;
    private View talkingPanel;
    private View videoLayout;
    View videoCallPanel;
    ImageView transImage;
    ImageView transImage2;
    ImageView miImage;
    TextView muteButton;
    TextView videoMuteButton;
    TextView handsFreeButton;
    float proximityValue = -1.0F;

    // video
    VideoCallController videoCallController;
    GLSurfaceView localPreview;
    GLSurfaceView remoteView;
    SurfaceView dummySurfaceView;
    /**
     * Stays 0 when no camera faces the front. detectFrontCamera sets both values.
     */
    int frontCameraId = 0;
    int cameraCount = 1;
    boolean surfaceReady = false;
    /**
     * Set when the call connects before the video surface is ready, so that video is started later
     * instead.
     */
    boolean deferredVideoStart = false;
    /**
     * Records whether the two GL views were resumed, so each is resumed once and onPause only
     * pauses what onResume started.
     */
    boolean glSurfaceResumed = false;
    // the drag of the local preview: last touch point, press origin and largest distance
    int lastRemoteWidth = Integer.MIN_VALUE;
    int lastRemoteHeight = Integer.MIN_VALUE;
    int retryCount = 0;
    int tickCount = 0;
    int ackCount = 0;
    int errorCount = 0;

    // media
    MediaPlayer dialPlayer;
    MediaPlayer ringtonePlayer;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private VoipStatisticsUtils statistics;
    private Timer timer;

    private final VoipMessageReceiver voipMessageReceiver;
    private final PhoneCallReceiver phoneCallReceiver;
    private final AudioCallBuddyChangeListener buddyChangeListener;
    private final ProximitySensorListener proximitySensorListener;
    private final AudioFocusListener audioFocusListener;
    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered, so
     * cleanupCall unregisters only once.
     */
    private boolean receiversRegistered = false;

    /**
     * The listeners are made here so the fields can be final and already exist when onCreate
     * registers them. Each keeps this activity.
     */
    public AudioCallActivity() {
        voipMessageReceiver = new VoipMessageReceiver(this);
        phoneCallReceiver = new PhoneCallReceiver(this);
        buddyChangeListener = new AudioCallBuddyChangeListener(this);
        proximitySensorListener = new ProximitySensorListener(this);
        audioFocusListener = new AudioFocusListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are added before the content is set, so the call shows over the lock
        // screen and keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        context = this;
        readIntentExtras();
        // Without a buddy there is nothing to call. Finishing here leaves timer and sensorManager
        // null, which onDestroy and onResume both check.
        if (buddyEntry == null) {
            MyLog.error("VOIP: no buddy entry for the account " + buddyAccount + ", close the call screen.");
            finish();
            return;
        }
        // a caller needs a free line, a callee the session that its invite opened
        if (callerMode == dataModel.hasSession()) {
            MyLog.error("VOIP: the call can't start, caller mode: " + callerMode + ", session: " + dataModel.sessionId);
            finish();
            return;
        }
        setContentView(R.layout.audio_call);
        initViews();
        dataModel.init(getApplicationContext());
        dataModel.inCall = true;
        // pendingReset holds the is_enable_video extra and marks the call as video for the rest of
        // the screen.
        dataModel.pendingReset = getIntent().getBooleanExtra("is_enable_video", false);
        dataModel.resetSessionState();
        AudioCallUtils.setMediaListeners(new MediaEventListener(this), new AudioLevelListener(this));
        statistics = new VoipStatisticsUtils(getApplicationContext());
        statistics.calleeId = buddyAccount;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Voice-call focus is held until cleanupCall abandons it, and AudioFocusListener receives
        // the focus changes.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        acquireLocks();

        // The receivers and the buddy listener are registered as one group, and
        // receiversRegistered records that, so cleanupCall undoes them as one group.
        registerReceiver(voipMessageReceiver, new IntentFilter(VoipMsgReceiverService.ACTION_VOIP_MSG_RECEIVED));
        registerReceiver(phoneCallReceiver, new IntentFilter("com.xiaomi.channel.phone_state_received"));
        BuddyCache.addListener(buddyChangeListener);
        receiversRegistered = true;

        videoCallController = new VideoCallController(this);
        // Video is prepared only for a video call, and before either path starts.
        if (dataModel.pendingReset) {
            videoCallController.initVideo(context);
        }
        timer = new Timer();
        // The tick first runs one second after onCreate and repeats every second until cleanupCall
        // cancels the timer.
        timer.schedule(new CallTickTimerTask(this), TICK_MS, TICK_MS);
        // The timer must exist before startOutgoingCall, which schedules its deadlines on it.
        if (callerMode) {
            startOutgoingCall();
        } else {
            startIncomingCall();
        }
        initAnimations();
        // The notification reopens this screen with the same account and mode. REORDER_TO_FRONT
        // brings an instance already in the task forward instead of stacking a new one.
        Intent notifyIntent = new Intent(getBaseContext(), AudioCallActivity.class);
        notifyIntent.putExtra("buddy_account", buddyAccount);
        notifyIntent.putExtra("is_caller_mode", callerMode);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        MLNotificationUtils.showNotification(notifyIntent, context, R.drawable.phone_notification_icon,
                getString(R.string.phone_calling_msg), getString(R.string.phone_calling_msg), buddyEntry.getDisplayName(),
                false, false, buddyEntry.rowId, MLNotificationUtils.ID_VOIP);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The account goes through JIDUtils.removeResource before the BuddyCache lookup. With no
        // account, buddyEntry stays null and onCreate closes the screen.
        buddyAccount = JIDUtils.removeResource(intent.getStringExtra("buddy_account"));
        if (!TextUtils.isEmpty(buddyAccount)) {
            buddyEntry = BuddyCache.getByAccount(buddyAccount, this);
        }
        callerMode = intent.getBooleanExtra("is_caller_mode", true);
        callParams = intent.getStringExtra("remote_public_ip");
        remoteScreenVideoCodec = intent.getStringExtra("remote_codec");
        remoteSplitVoice = intent.getBooleanExtra("extra_remote_is_split_voice", false);
        remotePeerAliveSupported = intent.getBooleanExtra("is_remote_peer_alive_detected_supported", false);
        remoteFreq = intent.getIntExtra("remote_freq", 0);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // A missing remote size falls back to this device's own size; for example, a 720 by 1280
        // screen gives 720 and 1280.
        remoteScreenWidth = intent.getIntExtra("remote_screen_width", screenWidth);
        remoteScreenHeight = intent.getIntExtra("remote_screen_height", screenHeight);
    }

    private void initViews() {
        callLayout = findViewById(R.id.call_layout);
        ((TextView) findViewById(R.id.callee_name)).setText(WifiMessage$Buddy.getBuddyLabelOrAccount(buddyAccount, this));
        statusText = (TextView) findViewById(R.id.call_status);
        incomingPanel = findViewById(R.id.incoming_panel);
        talkingPanel = findViewById(R.id.talking_panel);
        ((ImageView) findViewById(R.id.callee_image)).setImageResource(R.drawable.voip_caller_icon);
        transImage = (ImageView) findViewById(R.id.trans_image);
        transImage2 = (ImageView) findViewById(R.id.trans_image2);
        miImage = (ImageView) findViewById(R.id.mi_image);
        muteButton = (TextView) findViewById(R.id.call_mute);
        muteButton.setOnClickListener(new MuteToggleListener(this));
        handsFreeButton = (TextView) findViewById(R.id.call_hands_free);
        handsFreeButton.setOnClickListener(new SpeakerToggleListener(this));
        findViewById(R.id.call_send_message).setOnClickListener(new ComposeMessageClickListener(this));
        findViewById(R.id.call_hangup).setOnClickListener(new HangupClickListener(this));
        findViewById(R.id.phone_accept_calling).setOnClickListener(new HandsFreeClickListener(this));
        findViewById(R.id.phone_reject_calling).setOnClickListener(new MicMuteClickListener(this));

        videoLayout = findViewById(R.id.video_layout);
        remoteView = (GLSurfaceView) findViewById(R.id.remote_view);
        localPreview = (GLSurfaceView) findViewById(R.id.local_preview);
        dummySurfaceView = (SurfaceView) findViewById(R.id.dummy_surface_view);
        titleText = (TextView) findViewById(R.id.video_title);
        videoCallPanel = findViewById(R.id.video_call_panel);
        videoMuteButton = (TextView) findViewById(R.id.video_mute);
        // The voice and video layouts each have a mute button, and each gets its own
        // MuteToggleListener.
        videoMuteButton.setOnClickListener(new MuteToggleListener(this));
        findViewById(R.id.video_switch_camera).setOnClickListener(new SwitchCameraListener(this));
        findViewById(R.id.video_hangup).setOnClickListener(new StatisticHangupClickListener(this));
        // the mute buttons work once the call is connected
        new MuteButtonUpdateRunnable(this, false).run();
    }

    /**
     * The ring animation loops: the line runs on transImage, the mi pulses, the second line runs
     * on transImage2 and the first starts again, until talking starts.
     */
    private void initAnimations() {
        Animation lineAnim = AnimationUtils.loadAnimation(this, R.anim.voip_line_translate);
        Animation lineAnim2 = AnimationUtils.loadAnimation(this, R.anim.voip_line_translate2);
        Animation pulseAnim = AnimationUtils.loadAnimation(this, R.anim.voip_mi_alpha_animation);
        // fillAfter keeps the first line at its end position between rounds.
        lineAnim.setFillAfter(true);
        // The second line stays hidden until its own animation runs.
        transImage2.setVisibility(View.INVISIBLE);
        lineAnim.setAnimationListener(new AvatarPulseAnimationListener(this, pulseAnim));
        pulseAnim.setAnimationListener(new RingPulseAnimationListener(this, lineAnim2));
        lineAnim2.setAnimationListener(new RingSwitchAnimationListener(this, lineAnim));
        transImage.startAnimation(lineAnim);
    }

    private void acquireLocks() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The high-performance Wi-Fi lock keeps the radio awake during the call. The full wake
        // lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as the call opens.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MILIAO-VOIP");
        wifiLock.acquire();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "VOIP");
        wakeLock.acquire();
    }

    private void releaseLocks() {
        // The isHeld checks make a second call do nothing, since releasing a lock that is not held
        // throws.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Sends the call request and asks for the relay channel; the callee must ack within 5 seconds
     * and the channel must be ready within 20.
     */
    private void startOutgoingCall() {
        // The session id and peerId are set before the request is sent.
        dataModel.generateSessionId();
        dataModel.peerId = buddyAccount;
        statusText.setText(R.string.voip_calling);
        incomingPanel.setVisibility(View.GONE);
        talkingPanel.setVisibility(View.VISIBLE);
        AudioCallUtils.startCallTask(buddyAccount, "request", AudioCallUtils.getLocalSessionId(), context);
        // The deadlines use the tick timer, so timer.cancel in cleanupCall also drops any deadline
        // still pending.
        timer.schedule(new OnlineAck5sTimerTask(this), ONLINE_ACK_TIMEOUT_MS);
        timer.schedule(new OnlineAck20sTimerTask(this), CHANNEL_TIMEOUT_MS);
        // The relay manager's answer to this request arrives in handleClientInfo, which then
        // invites the callee.
        new RequestRelayChannelTask(this).execute(new Void[0]);
        if (dataModel.pendingReset) {
            // For a video call a hint is built from remoteFreq, and an empty hint shows no dialog.
            String hint = AudioCallUtils.buildHintText(context, remoteFreq, false);
            if (!TextUtils.isEmpty(hint)) {
                runOnUiThread(new ShowDialogRunnable(this, hint));
            }
        }
        // The dial tone starts last, after the request and the timers are under way.
        startDialTone();
    }

    /**
     * The media channel was connected before this screen opened, so its first connect event is
     * already past; the screen rings until the user answers.
     */
    private void startIncomingCall() {
        remoteReplied = true;
        remoteRinging = true;
        channelReady = true;
        statusText.setText(dataModel.pendingReset ? R.string.voip_incoming_video_call : R.string.voip_incoming_call);
        incomingPanel.setVisibility(View.VISIBLE);
        talkingPanel.setVisibility(View.GONE);
        startRingtone();
    }

    private void startDialTone() {
        // The player prepares asynchronously, so the UI thread does not wait. A failure is only
        // logged, and the call goes on without a tone.
        dialPlayer = new MediaPlayer();
        try {
            dialPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            dialPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dudu));
            dialPlayer.setOnPreparedListener(new LoopingMediaPreparedListener(this));
            dialPlayer.prepareAsync();
        } catch (IOException e) {
            MyLog.error("VOIP: failed to play the dial tone: " + e.getMessage());
        } catch (IllegalStateException e) {
            MyLog.error("VOIP: failed to play the dial tone: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            MyLog.error("VOIP: failed to play the dial tone: " + e.getMessage());
        }
    }

    private void stopDialTone() {
        if (dialPlayer != null) {
            // Releasing and nulling the player makes a second stop do nothing; onCallConnected and
            // then cleanupCall both call this.
            dialPlayer.release();
            dialPlayer = null;
        }
    }

    /**
     * With the ring volume at 0 the phone only vibrates; otherwise ringing and vibration start
     * together once the player is prepared.
     */
    private void startRingtone() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
            startVibration();
            return;
        }
        ringtonePlayer = new MediaPlayer();
        try {
            // The default ringtone plays looping on the ring stream. Any setup failure falls back
            // to vibration.
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringtonePlayer.setLooping(true);
            ringtonePlayer.setOnPreparedListener(new MediaPreparedStartListener(this));
            ringtonePlayer.prepareAsync();
        } catch (IOException e) {
            MyLog.error("VOIP: failed to play the ringtone: " + e.getMessage());
            startVibration();
        } catch (IllegalStateException e) {
            MyLog.error("VOIP: failed to play the ringtone: " + e.getMessage());
            startVibration();
        } catch (IllegalArgumentException e) {
            MyLog.error("VOIP: failed to play the ringtone: " + e.getMessage());
            startVibration();
        }
    }

    final void startVibration() {
        // Vibrates only when the ringer settings allow it. The pattern waits 0 ms, vibrates 1000
        // ms, pauses 1000 ms and repeats from index 0 until stopRingtone cancels it.
        if (audioManager != null && audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
            long pattern[] = { 0, 1000, 1000 };
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, 0);
        }
    }

    private void stopRingtone() {
        // The vibrator is cancelled even when there is no player, which ends a vibration-only
        // ring.
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * The callee answers: the caller is told and the call is connected.
     */
    final void acceptCall() {
        // Ignores a second tap, or a tap after hang-up. The accept message goes out before the
        // local side connects.
        if (talking || callEnded) {
            return;
        }
        AudioCallUtils.startCallTask(buddyAccount, "accept", AudioCallUtils.getLocalSessionId(), context);
        onCallConnected();
    }

    final void onCallConnected() {
        // Both acceptCall and handleInviteReply lead here, and talking makes a repeated call do
        // nothing.
        if (talking || callEnded) {
            return;
        }
        MyLog.info("VOIP: the call is connected.");
        talking = true;
        remoteReplied = true;
        stopDialTone();
        stopRingtone();
        transImage.clearAnimation();
        transImage2.clearAnimation();
        miImage.clearAnimation();
        // callStartTime marks the start of talking time in the shared model.
        dataModel.callStartTime = System.currentTimeMillis();
        AudioCallUtils.setAudioMode(context);
        AudioCallUtils.startVoiceCapture();
        incomingPanel.setVisibility(View.GONE);
        talkingPanel.setVisibility(View.VISIBLE);
        new MuteButtonUpdateRunnable(this, true).run();
        // The status shows 00:00 at once instead of waiting for the first tick.
        updateCallTimer(0);
        if (dataModel.pendingReset) {
            // video starts when the video service is bound; until then it waits
            if (surfaceReady) {
                videoCallController.connectVideoServer();
                switchToVideoLayout(true);
            } else {
                deferredVideoStart = true;
            }
        }
    }

    final void updateCallTimer(long seconds) {
        // Minutes are not wrapped into hours: 125 seconds shows 02:05, and 3725 shows 62:05.
        statusText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    final void updateNetworkStatus() {
        // The media engine's loss rate and round-trip time go into the statistics that cleanupCall
        // reports.
        statistics.updateStatistics(dataModel.mediaEngine.getMissingRate(), dataModel.mediaEngine.getRTT());
    }

    /**
     * Shows the video views; while waitingForRemote the title says so, after the first frame it
     * names the peer.
     */
    final void switchToVideoLayout(boolean waitingForRemote) {
        callLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        titleText.setText(waitingForRemote ? getString(R.string.voip_waiting_video) : buddyEntry.getDisplayName());
    }

    /**
     * Video is heard on the loudspeaker; voice goes back to the earpiece.
     */
    final void postSetVideoMode(final boolean videoMode) {
        // View.post runs the change on the UI thread, whichever thread calls this method.
        callLayout.post(new Runnable() {
            @Override
            public void run() {
                dataModel.videoEnabled = videoMode;
                AudioCallUtils.setSpeakerAndAudioMode(context, videoMode);
                handsFreeButton.setCompoundDrawablesWithIntrinsicBounds(0, videoMode
                        ? R.drawable.phone_icon_hands_free_02 : R.drawable.phone_icon_hands_free_01, 0, 0);
            }
        });
    }

    final void detectFrontCamera() {
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first front-facing camera is used; without one, frontCameraId keeps its earlier
        // value.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
                return;
            }
        }
    }

    final boolean isBuddyAvailable() {
        // The cache is read again on each call, so a buddy removed during the call gives false.
        return BuddyCache.getByAccount(buddyAccount, context) != null;
    }

    private boolean isCurrentSession(String msg) {
        // The session is the text before the first semicolon, and an empty message is never
        // current.
        return !TextUtils.isEmpty(msg) && AudioCallUtils.isSessionValid(msg.split(";")[0]);
    }

    /**
     * The callee's "100" (trying) or "180" (ringing) ack, "status;session".
     */
    final void handleAck(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String[] segments = msg.split(";");
        // A message with fewer than two parts, or for another session, is dropped. Any other ack
        // marks the reply, but only RINGING_STATUS changes the text, and never once talking has
        // started.
        if (segments.length < 2 || !AudioCallUtils.isSessionValid(segments[1])) {
            return;
        }
        remoteReplied = true;
        if (!talking && AudioCallUtils.RINGING_STATUS.equals(segments[0])) {
            statusText.setText(R.string.voip_ringing);
        }
    }

    /**
     * The relay manager's answer to the channel request, "session;{response}": the caller keeps its
     * side of the channel, connects to it and invites the callee with the other side.
     */
    final void handleClientInfo(String msg) {
        // Only a caller still waiting for its first channel acts; repeats and answers that arrive
        // after hang-up are ignored.
        if (!callerMode || channelReady || callEnded || TextUtils.isEmpty(msg)) {
            return;
        }
        // Example: "s1;{...}" gives sep 2, session "s1" and response "{...}", keeping the brace
        // for the parser.
        int sep = msg.indexOf(";{");
        if (sep < 0 || !AudioCallUtils.isSessionValid(msg.substring(0, sep))) {
            return;
        }
        VoipYYRelaySessionEntity session = VoipSessionManager.parseCreateChannelResponse(msg.substring(sep + 1));
        // A response that cannot be parsed ends the call, and dropCall sends a drop to the callee.
        if (session == null) {
            Toast.makeText(context, getString(R.string.phone_connect_relay_mananger_failed), Toast.LENGTH_SHORT).show();
            dropCall();
            return;
        }
        dataModel.relaySession = session;
        channelReady = true;
        // Codec, voice split and peer-alive check follow what the intent said about the remote
        // side. They are set before the invite goes out.
        AudioCallUtils.configureCodec(AudioCallUtils.codecFor(remoteScreenVideoCodec), remoteSplitVoice);
        dataModel.mediaEngine.enablePeerAliveCheck(remotePeerAliveSupported);
        AudioCallUtils.startCallTask(buddyAccount, "invite", AudioCallUtils.getSessionInfo(), context);
    }

    final void handleInviteReply(String msg, String account) {
        // Only a reply for this session connects, and onCallConnected ignores repeats.
        if (!isCurrentSession(msg)) {
            return;
        }
        MyLog.info("VOIP: " + account + " accepted the call.");
        onCallConnected();
    }

    final void handleRejectReply(String msg, String account) {
        if (!isCurrentSession(msg) || callEnded) {
            return;
        }
        MyLog.info("VOIP: " + account + " rejected the call.");
        Toast.makeText(context, getString(R.string.voip_callee_rejected), Toast.LENGTH_SHORT).show();
        // Nothing is sent back, since the peer ended the call itself; dropCall would send a drop.
        cleanupCall();
        finish();
    }

    final void onDrop(String msg) {
        if (!isCurrentSession(msg) || callEnded) {
            return;
        }
        MyLog.info("VOIP: the peer hung up.");
        Toast.makeText(context, getString(R.string.voip_call_ended), Toast.LENGTH_SHORT).show();
        cleanupCall();
        finish();
    }

    // a ping of the caller or the ack of ours renews the heartbeat
    final void handlePing(String msg) {
        if (isCurrentSession(msg)) {
            dataModel.resetSessionState();
        }
    }

    final void sendHangupAsync() {
        // Sends drop for the local session and leaves the teardown to whoever called it.
        AudioCallUtils.startCallTask(buddyAccount, "drop", AudioCallUtils.getLocalSessionId(), context);
    }

    final void dropCall() {
        if (callEnded) {
            return;
        }
        // The peer is told before cleanupCall tears down the call.
        sendHangupAsync();
        cleanupCall();
        finish();
    }

    final void rejectCallAndFinish() {
        if (callEnded) {
            return;
        }
        // Unlike dropCall this sends reject, which a caller's handleRejectReply shows as a
        // rejection rather than a hang-up.
        AudioCallUtils.startCallTask(buddyAccount, "reject", AudioCallUtils.getLocalSessionId(), context);
        cleanupCall();
        finish();
    }

    /**
     * Stops everything the call holds, writes the call into the conversation and leaves the relay
     * channel; the call state is cleared once the channel is left.
     */
    final void cleanupCall() {
        if (callEnded) {
            return;
        }
        // Set before any teardown, so dropCall, onDestroy and late messages get through here at
        // most once.
        callEnded = true;
        // Cancelling the timer stops the tick and any pending ack or channel deadline.
        timer.cancel();
        stopDialTone();
        stopRingtone();
        if (receiversRegistered) {
            unregisterReceiver(voipMessageReceiver);
            unregisterReceiver(phoneCallReceiver);
            BuddyCache.removeListener(buddyChangeListener);
            receiversRegistered = false;
        }
        sensorManager.unregisterListener(proximitySensorListener);
        audioManager.abandonAudioFocus(audioFocusListener);
        MLNotificationUtils.cancelNotification(context, MLNotificationUtils.ID_VOIP);
        releaseLocks();
        videoCallController.cleanUp();
        AudioCallUtils.resetAudioRoute(context);
        // Statistics are handled only for a call that reached talking, with talkingSeconds as the
        // talk time. A call that was never answered skips them.
        if (talking) {
            statistics.talkTime = talkingSeconds;
            if (PreferenceUtils.getBoolean(context, VoIPFeedbackActivity.PREF_SHOW_FEEDBACK_KEY, true)) {
                // the feedback screen reports the statistics, with the user's rating when given
                startActivity(new Intent(context, VoIPFeedbackActivity.class)
                        .putExtra(VoIPFeedbackActivity.EXTRA_STATISTIC_OBJECT_KEY, statistics));
            } else {
                statistics.reportStatistics();
            }
        }
        // The record is written for every ended call, answered or not.
        insertCallRecord();
        new CallStatusTask(this) {
            @Override
            protected void onPostExecute(Boolean result) {
                AudioCallUtils.endCallIfActive();
            }
        }.execute();
    }

    /**
     * The call goes into the conversation as "outgoing;answered;seconds;video"; an unanswered
     * call counts its ringing time.
     */
    private void insertCallRecord() {
        long now = System.currentTimeMillis();
        // Example: an answered outgoing voice call of 65 seconds gives "true;true;65;false". An
        // unanswered incoming video call that rang for 12 seconds gives "false;false;12;true".
        String record = callerMode + ";" + talking + ";" + (talking ? talkingSeconds : pendingDuration) + ";" + dataModel.pendingReset;
        MessageData callMsg = new MessageData(record, !callerMode, true, 2, now, now, buddyEntry.rowId, null, 0L, 21, null, 0L, 0L, null);
        WifiMessage$Sms.insertMessage(callMsg, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a screen that closed in onCreate holds no call and no sensor
        if (callEnded || sensorManager == null) {
            return;
        }
        // A voice call registers the proximity sensor, if the device has one. A video call resumes
        // the GL views once the video SDK exists, and only if they are not already resumed.
        if (!dataModel.pendingReset) {
            Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximity != null) {
                sensorManager.registerListener(proximitySensorListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else if (videoCallController.videoSdk != null && !glSurfaceResumed) {
            localPreview.onResume();
            remoteView.onResume();
            glSurfaceResumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sensorManager is null when onCreate closed the screen early.
        if (sensorManager != null) {
            sensorManager.unregisterListener(proximitySensorListener);
        }
        if (glSurfaceResumed) {
            localPreview.onPause();
            remoteView.onPause();
            glSurfaceResumed = false;
        }
    }

    @Override
    public void onBackPressed() {
        // the call screen is left by hanging up
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that closed in onCreate has no timer, so nothing is dropped. Otherwise,
        // destroying the screen while the call is live hangs it up.
        if (!callEnded && timer != null) {
            dropCall();
        }
    }
}
