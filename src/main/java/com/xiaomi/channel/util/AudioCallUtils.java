/*
 * Coordinates one-to-one and group VoIP calls around the shared VoipDataModel held in voipData.
 * Incoming signalling strings of the form "<session>;<payload>" are checked against the stored
 * sessionId. Replies go out on background SendVoipMessageTask threads, and accepted messages
 * become media engine configuration or call screens. A call normally runs from
 * onRequestSessionReceived, which stores the session and peer, sends a ringing ack and arms a
 * 25-second timeout. It continues to onInviteReceived, which parses the relay session, configures
 * the codec and connects the engine, and ends in launchAudioCallActivity, which cancels the
 * timeout. The remaining helpers set audio routing, mute and speaker state, device quirks and user
 * hints from the same shared state.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.duowan.mobile.xiaomi.media.IntArrayListener;
import com.duowan.mobile.xiaomi.media.ValueListener;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.VoipSessionManager;
import com.xiaomi.channel.ui.AudioCallActivity;
import com.xiaomi.channel.ui.GVoIPRemindActivity;
import com.xiaomi.channel_mface.R;

import java.io.InputStream;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioCallUtils {
    public static final int LOW_CPU_FREQ_KHZ = 1000000;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_NORMAL = 0;
    /**
     * Status prefixes for ack payloads: getRingingSession builds "180;<session>", while
     * buildTryingInfo and getAckPrefix build "100;<session>".
     */
    public static final String RINGING_STATUS = "180";
    public static final String TRYING_STATUS = "100";
    /**
     * Matches the 25000 ms delay passed to the timer in onRequestSessionReceived.
     */
    private static final int CALLER_TIMEOUT_MS = 25000;
    /**
     * Armed by onRequestSessionReceived and cancelled by launchAudioCallActivity; only one timer
     * reference is held, so a newer request replaces it.
     */
    private static Timer timeoutTimer = null;
    /**
     * Shared call state read and written by nearly every method here: session id, peer, relay
     * session, flags and the media engine.
     */
    static VoipDataModel voipData = VoipDataModel.getInstance();
    private static MediaPlayer joinGroupPlayer = null;
    private static MediaPlayer leaveGroupPlayer = null;
    /**
     * -1 means the frequency has not been read yet; getMaxCpuFrequency replaces it with the value
     * read, or with 0.
     */
    private static int cachedMaxCpuFreq = -1;

    public static boolean isNoopFeature() {
        return false;
    }

    /**
     * When pendingReset is set, the relay session's peerId must be a JSON object. It is returned
     * with videoEnabled and the default display's width and height added, e.g.
     * {...,"videoEnabled":true,"width":720,"height":1280}. A JSON error returns null; otherwise
     * peerId is returned as stored.
     */
    public static String getRemoteVideoInfo() {
        String ret = "";
        if (voipData.pendingReset) {
            try {
                JSONObject info = new JSONObject(voipData.relaySession.peerId);
                info.put("videoEnabled", voipData.pendingReset);
                WindowManager wm = (WindowManager) AppGlobals.getApplication().getSystemService("window");
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                info.put("width", width);
                info.put("height", height);
                ret = info.toString();
            } catch (JSONException e) {
                ret = null;
                MyLog.error("VOIP: remoteVideoInfo failed: " + e.getMessage());
            }
        } else {
            ret = voipData.relaySession.peerId;
        }
        return ret;
    }

    /**
     * Turns the speakerphone off and sets mode 0, the value this class names MODE_NORMAL.
     */
    public static void resetAudioRoute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(0);
        }
    }

    public static void setSpeakerAndAudioMode(Context context, boolean isSpeaker) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (audioManager != null) {
            // Samsung-branded devices switch to mode 2 and back to 0 before the speaker is set, so
            // they always end in mode 0; other brands keep their current mode.
            if (Build.BRAND.equalsIgnoreCase("samsung")) {
                audioManager.setMode(2);
                audioManager.setMode(0);
            }
            audioManager.setSpeakerphoneOn(isSpeaker);
            return;
        }
        MyLog.error("VOIP: Failed to get the AudioManager from system");
    }

    public static void setSpeakerphoneOnly(Context context, boolean isSpeaker) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(isSpeaker);
        } else {
            MyLog.error("GVOIP: Failed to get the AudioManager from system");
        }
    }

    /**
     * Matches Build.BRAND case-insensitively against a one-entry list and logs the model on a
     * match.
     */
    private static boolean isSamsungDevice() {
        String[] samsungDevices = {"samsung"};
        for (String dev : samsungDevices) {
            if (dev.equalsIgnoreCase(Build.BRAND)) {
                MyLog.info("VOIP: The device " + Build.MODEL + " should use MIC.");
                return true;
            }
        }
        return false;
    }

    /**
     * True on MIUI, or when Build.MODEL exactly equals a listed model; the model check is
     * case-sensitive. setAudioMode uses this result to choose mode 2.
     */
    public static boolean needsSetMode() {
        if (CommonUtils.isMiui()) {
            return true;
        }
        String[] devList = {"ZTE-U V880", "Lenovo A60", "3GW101", "GT-I9000"};
        for (String dev : devList) {
            if (dev.equals(Build.MODEL)) {
                MyLog.info("VOIP: The device " + Build.MODEL + " should use set mode.");
                return true;
            }
        }
        return false;
    }

    /**
     * Requires both the peer flag from voipData and the model MI 2, ignoring case; configureCodec
     * passes the result to enableMixer.
     */
    public static boolean isMi2Device() {
        return voipData.isPeerSpecial() && Build.MODEL.equalsIgnoreCase("MI 2");
    }

    public static boolean isStereoDevice() {
        String modelName = Build.MODEL.toLowerCase();
        // The model is lowercased first, so both "MI-ONE Plus" and "Mi 1S" select stereo;
        // configureCodec passes the result to setStereoPlayer.
        if (modelName.startsWith("mi-one") || modelName.equalsIgnoreCase("mi 1s")) {
            MyLog.info("The model is " + modelName + ", it should use stero mode");
            return true;
        }
        MyLog.info("The model is " + modelName + ", it should use mono mode");
        return false;
    }

    /**
     * Devices from needsSetMode get mode 2. Otherwise mode 3, AudioManager.MODE_IN_COMMUNICATION,
     * is set only from API 11, where that mode exists; older releases keep their mode.
     */
    public static void setAudioMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (needsSetMode()) {
            audioManager.setMode(2);
            return;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            audioManager.setMode(3);
        }
    }

    public static void setMediaListeners(ValueListener notifyListener, IntArrayListener hintListener) {
        // Initialises voipData lazily so that mediaEngine exists before listeners are attached.
        // The capture, mute and codec methods below use mediaEngine without this check, so this
        // initialisation must come first.
        if (voipData.mediaEngine == null) {
            voipData.init(AppGlobals.getApplication());
        }
        voipData.mediaEngine.setMediaReadyListener(notifyListener);
        voipData.mediaEngine.setOnSpeakerChangeListener(hintListener);
    }

    // Accepts "<session>;{json}" when the session matches and "S" is "ok"; an unparsable body still counts as accepted.
    public static boolean isResponseOk(String response) {
        if (!TextUtils.isEmpty(response)) {
            // sep points at the ';' before the JSON, so substring(sep + 1) starts at '{'. For
            // abc;{"S":"ok"}, the session is abc and the body is {"S":"ok"}.
            int sep = response.indexOf(";{");
            if (sep >= 0 && isSessionValid(response.substring(0, sep))) {
                try {
                    if (!"ok".equalsIgnoreCase(new JSONObject(response.substring(sep + 1)).getString("S"))) {
                        return false;
                    }
                } catch (JSONException e) {
                    MyLog.error(e.getMessage());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same framing as isResponseOk, but a reply with S ok must also carry the member list in "R".
     * That list goes to voipData.setGroupMembers, whose result is returned; if parsing fails,
     * members stays null and is still passed on.
     */
    public static boolean isValidResponse(String session) {
        if (!TextUtils.isEmpty(session)) {
            int sep = session.indexOf(";{");
            if (sep >= 0 && isSessionValid(session.substring(0, sep))) {
                JSONObject resultObj = null;
                String members = null;
                try {
                    resultObj = new JSONObject(session.substring(sep + 1));
                    String status = resultObj.getString("S");
                    if (!"ok".equalsIgnoreCase(status)) {
                        return false;
                    }
                    members = resultObj.getString("R");
                } catch (JSONException e) {
                    MyLog.error(e.getMessage());
                }
                return voipData.setGroupMembers(members);
            }
        }
        return false;
    }

    public static boolean isSessionValid(String session) {
        // False whenever no local session has been stored, even for a non-empty incoming id;
        // otherwise the comparison is exact and case-sensitive.
        if (!TextUtils.isEmpty(voipData.sessionId) && !TextUtils.isEmpty(session)) {
            boolean res = session.equals(voipData.sessionId);
            MyLog.info("VOIP: Check session result:" + res + ", current local session id is:" + getLocalSessionId() + ", the coming session id is:" + session);
            return res;
        }
        return false;
    }

    public static int codecFor(String codecs) {
        // Maps a peer codec list to the value configureCodec expects. It returns 2 only when silk
        // is listed and spx is not: "spx,silk" gives 23, "silk" gives 2, and empty or null gives
        // 23.
        if (TextUtils.isEmpty(codecs) || codecs.contains("spx") || !codecs.contains("silk")) {
            return 23;
        }
        return 2;
    }

    public static int videoCodecFor(String codecs) {
        // Same pattern for video: 1 only when vp8 is listed without h264, so "h264,vp8" gives 0
        // and "vp8" gives 1.
        if (TextUtils.isEmpty(codecs) || codecs.contains("h264") || !codecs.contains("vp8")) {
            return 0;
        }
        return 1;
    }

    /**
     * Lines are numbered only when both hints apply. A CPU hint without Wi-Fi gives "1.<cpu
     * hint>\n2.<no wifi hint>\n", while with Wi-Fi it is just "<cpu hint>\n". The continue prompt
     * is added only after some hint and only when pendingReset is true, so no hints always yields
     * an empty string.
     */
    public static String buildHintText(Context context, int cpuFreq, boolean pendingReset) {
        int resId = getCpuHintResId(cpuFreq);
        StringBuilder hint = new StringBuilder();
        if (resId != 0 && !CommonUtils.isWifiConnected(context)) {
            hint.append("1.").append(context.getString(resId)).append("\n");
            hint.append("2.").append(context.getString(R.string.video_nowifi_hint)).append("\n");
        } else if (resId != 0) {
            hint.append(context.getString(resId)).append("\n");
        } else if (!CommonUtils.isWifiConnected(context)) {
            hint.append(context.getString(R.string.video_nowifi_hint)).append("\n");
        }
        if (!TextUtils.isEmpty(hint) && pendingReset) {
            hint.append(context.getString(R.string.video_continue));
        }
        return hint.toString();
    }

    public static int getCpuHintResId(int cpuFreq) {
        // A positive cpuFreq at or below 1,000,000 selects video_call_low_cpu_hint. Otherwise the
        // device's max frequency times its core count decides: 600000 × 1 gives the local hint,
        // while 1200000 × 2 = 2400000 gives 0. An unreadable frequency is cached as 0, which
        // always gives the local hint.
        if (cpuFreq > 0 && cpuFreq <= 1000000) {
            return R.string.video_call_low_cpu_hint;
        }
        int maxFreq = getMaxCpuFrequency();
        int num = Runtime.getRuntime().availableProcessors();
        if (maxFreq * num <= 1000000) {
            return R.string.video_local_low_cpu_hint;
        }
        return 0;
    }

    private static boolean isInCall(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService("phone");
        // True only when the telephony service exists and its call state is not 0,
        // TelephonyManager's idle state.
        return (telephonyMgr == null || telephonyMgr.getCallState() == 0) ? false : true;
    }

    public static void startVoiceCapture() {
        // Mic type 7 is used only from API 11, 1 on older releases. One-to-one capture starts
        // unmuted, with group chat off and AGC enabled at level 255.
        if (Build.VERSION.SDK_INT >= 11) {
            voipData.mediaEngine.setMicType(7);
        } else {
            voipData.mediaEngine.setMicType(1);
        }
        voipData.mediaEngine.enableGroupChat(false);
        voipData.mediaEngine.muteMe(false);
        voipData.mediaEngine.startRecord();
        voipData.mediaEngine.enableAGC(true, 255);
    }

    // Group calls start recording muted.
    public static void startGroupVoiceCapture() {
        if (Build.VERSION.SDK_INT >= 11) {
            voipData.mediaEngine.setMicType(7);
        } else {
            voipData.mediaEngine.setMicType(1);
        }
        // Group mode is switched on before recording starts; unmuteMicrophone later opens the mic.
        voipData.mediaEngine.enableGroupChat(true);
        voipData.mediaEngine.muteMe(true);
        voipData.mediaEngine.startRecord();
        voipData.mediaEngine.enableAGC(true, 255);
    }

    public static void stopRecord() {
        voipData.mediaEngine.stopRecord();
    }

    /**
     * Sends a trying ack for the stored session and stores the same busy record that
     * onRequestSessionReceived writes, keyed by the stored peer with its resource removed.
     */
    private static void sendBusyReply(Context context) {
        startCallTask(voipData.peerId, "ack", AudioCallUtils.buildTryingInfo(voipData.sessionId), context);
        MessageData busyMsg = new MessageData("false;false;0", true, false, 2, System.currentTimeMillis(), System.currentTimeMillis(), BuddyCache.getIdByAccount(JIDUtils.removeResource(voipData.peerId), context), null, 0L, 21, null, 0L, 0L, null);
        WifiMessage$Sms.insertMessage(busyMsg, context);
    }

    public static void endCallIfActive() {
        // Clears voipData only when a session exists; otherwise the state is left untouched.
        if (!voipData.hasSession()) {
            return;
        }
        voipData.clear();
    }

    public static void configureCodec(int codecShort, boolean supportH264) {
        // Does nothing until handleMediaChannel has stored a relay session.
        if (voipData.relaySession != null) {
            // Codec 2 is used only when the network also passes VoipSupportHelper; otherwise the
            // codec-23 settings at 8000 Hz apply even if 2 was requested. supportH264 only picks
            // which setEncoderType overload is called.
            if (codecShort == 2 && VoipSupportHelper.isNetworkSupported(AppGlobals.getApplication())) {
                if (supportH264) {
                    voipData.mediaEngine.setEncoderType(2, 16000, true, 1);
                } else {
                    voipData.mediaEngine.setEncoderType(2, 16000, true);
                }
                voipData.mediaEngine.setBufferSize(6, 20);
                voipData.mediaEngine.setJBMaxPrefetch(6);
                voipData.mediaEngine.setConnectionNumber(2);
                MyLog.info("VOIP: set the the codec to silk");
            } else {
                MyLog.info("VOIP: set the the codec to speex");
                voipData.mediaEngine.setEncoderType(23, 8000, false);
                voipData.mediaEngine.setBufferSize(3, 20);
                voipData.mediaEngine.setJBMaxPrefetch(15);
                // The second connection is used only when pendingReset is set, and
                // handleMediaChannel assigns that flag before calling this method.
                int connectionNumber = !voipData.pendingReset ? 1 : 2;
                voipData.mediaEngine.setConnectionNumber(connectionNumber);
            }
            // On both paths the shared settings are applied after the codec choice and before
            // prepare, networkOP and connect; prepare receives the relay cid in two argument
            // positions.
            voipData.mediaEngine.enableAEC(true);
            voipData.mediaEngine.enableMixer(isMi2Device());
            voipData.mediaEngine.setStereoPlayer(isStereoDevice());
            voipData.mediaEngine.setVadConfig(1200, 400);
            voipData.mediaEngine.prepare(voipData.relaySession.ttl, voipData.relaySession.cid, voipData.relaySession.cid, voipData.relaySession.authToken, voipData.relaySession.subSid, -1);
            voipData.mediaEngine.networkOP(305, voipData.relaySession.tcpIpInfos);
            voipData.mediaEngine.connect();
        }
    }

    public static String getLocalSessionId() {
        return voipData.sessionId;
    }

    /**
     * Same string as buildTryingInfo(getLocalSessionId()).
     */
    public static String getAckPrefix() {
        return "100;" + getLocalSessionId();
    }

    /**
     * Joins the local session and getRemoteVideoInfo with ';'.
     */
    public static String getSessionInfo() {
        return getLocalSessionId() + ";" + getRemoteVideoInfo();
    }

    /**
     * segments[0] must equal the stored session, so an invite whose session does not match is
     * ignored; segments[1] is the media channel description. For "s1;<channel>" with s1 stored, a
     * VoipMediaListener for the caller is installed before the channel is parsed and connected.
     */
    public static void onInviteReceived(Context context, String incomingMessage, String peerId) {
        MyLog.info("VOIP: Got the invite msg from:" + peerId + ", the inviteInfo is: " + incomingMessage);
        if (!TextUtils.isEmpty(incomingMessage)) {
            String[] segments = incomingMessage.split(";");
            if (segments.length < 2) {
                MyLog.error("VOIP: invite infomation is not correct!");
                return;
            }
            String caller = JIDUtils.removeResource(peerId);
            String response = segments[0];
            if (isSessionValid(response)) {
                setMediaListeners(new VoipMediaListener(context, caller), null);
                handleMediaChannel(peerId, segments[1], context);
            }
        }
    }

    public static void onGroupInviteReceived(Context context, String incomingMessage, String peerId) {
        MyLog.info("GVOIP: Got the group invite msg from:" + peerId + ", the inviteInfo is: " + incomingMessage);
        if (!TextUtils.isEmpty(incomingMessage)) {
            String[] segments = incomingMessage.split(";");
            if (segments.length < 2) {
                MyLog.error("GVOIP: invite infomation is not correct!");
                return;
            }
            String caller = JIDUtils.removeResource(peerId);
            // A group invite is offered only when no VoIP session exists and the phone is idle.
            // segments[0] is stored as the session id before the reminder screen starts with flag
            // 0x10000000, FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
            if (!voipData.hasSession() && !isInCall(context) && !isInCall(context)) {
                String groupJid = segments[1];
                voipData.sessionId = segments[0];
                Intent intent = new Intent(context, GVoIPRemindActivity.class);
                intent.setFlags(268435456);
                intent.putExtra("buddy_account", caller);
                intent.putExtra("group_account", groupJid);
                context.startActivity(intent);
            }
        }
    }

    public static void onInviteIgnored(Context context, String incomingMessage, String peerId) {
    }

    /**
     * Both checks must pass: the group prefix of session must equal voipData.peerId, and
     * groupAccount must be JSON whose "cid" equals the relay session's cid. A parse error, a
     * missing "cid" or no relay session gives false.
     */
    public static boolean isSameGroupCall(String session, String groupAccount) {
        if (!TextUtils.isEmpty(session) && !TextUtils.isEmpty(groupAccount)) {
            MyLog.info("GVOIP: updateGroupMemebers with data: groupAccount: " + session + ", groupVoIPInfo: " + groupAccount);
            String groupId = JIDUtils.getGroupPrefix(session);
            if (!groupId.equals(voipData.peerId)) {
                return false;
            }
            try {
                JSONObject roomInfo = new JSONObject(groupAccount);
                int conf = roomInfo.getInt("cid");
                if (voipData.relaySession != null && conf == voipData.relaySession.cid) {
                    return true;
                }
                return false;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * true moves voipData into its group call state; false resets the session state.
     */
    public static void setRecording(boolean isGroupCall) {
        if (isGroupCall) {
            voipData.enterGroupCallState();
        } else {
            voipData.resetSessionState();
        }
    }

    /**
     * Joins the display names of group members whose yyId is in activeYyIds, in activeYyIds order
     * and separated by commas. Active [5, 9] with members 9→Bob and 5→Ann gives "Ann,Bob". No
     * match gives an empty string, and a yyId shared by two members adds both names.
     */
    public static String getGroupMemberNames() {
        StringBuilder sb = null;
        if (voipData.activeYyIds != null) {
            for (int yyId : voipData.activeYyIds) {
                for (VoipDataModel.GroupMemeberEntry entry : voipData.groupMembers) {
                    if (entry.yyId == yyId) {
                        BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(entry.uid), AppGlobals.getApplication());
                        if (sb == null) {
                            sb = new StringBuilder(buddy.getDisplayName());
                        } else {
                            sb.append(",");
                            sb.append(buddy.getDisplayName());
                        }
                    }
                }
            }
        }
        return sb == null ? "" : sb.toString();
    }

    /**
     * Sends without the pendingReset flag; each send runs on its own new thread, so the caller
     * does not wait and separate sends may complete in any order.
     */
    public static void startCallTask(String peerJid, String type, String info, Context context) {
        startCallThread(peerJid, type, info, false, context);
    }

    public static void playJoinSound() {
        playSound(joinGroupPlayer, R.raw.join_group);
    }

    public static void playLeaveSound() {
        playSound(leaveGroupPlayer, R.raw.leave_group);
    }

    /**
     * A null player causes a fresh MediaPlayer to be created for the raw resource and started
     * without storing it in the field; if creation fails, nothing plays and no error is raised.
     */
    private static void playSound(MediaPlayer mediaPlayer, int resId) {
        if (mediaPlayer == null) {
            MediaPlayer newPlayer = MediaPlayer.create(AppGlobals.getApplication(), resId);
            if (newPlayer != null) {
                newPlayer.start();
                return;
            }
            return;
        }
        mediaPlayer.start();
    }

    // Reads the maximum CPU frequency once and caches it; 0 when it cannot be read.
    public static int getMaxCpuFrequency() {
        if (cachedMaxCpuFreq != -1) {
            return cachedMaxCpuFreq;
        }
        cachedMaxCpuFreq = 0;
        try {
            // Runs cat on cpu0's cpuinfo_max_freq, a value in kHz. All lines are concatenated and
            // parsed as one integer; any exception, including a parse failure, leaves the 0 set
            // above.
            Process process = new ProcessBuilder("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").start();
            InputStream inputStream = process.getInputStream();
            Scanner sc = new Scanner(inputStream);
            StringBuilder freqText = new StringBuilder();
            while (sc.hasNextLine()) {
                freqText.append(sc.nextLine());
            }
            cachedMaxCpuFreq = Integer.parseInt(freqText.toString());
        } catch (Exception e) {
        }
        MyLog.info("Current device's max frequency is: " + cachedMaxCpuFreq);
        return cachedMaxCpuFreq;
    }

    private static void handleMediaChannel(String xmJid, String mediaChannel, Context context) {
        // Passes the relay session's maxRetry and fullDuplex to configureCodec as the codec value
        // and the H264 flag. pendingReset is copied from audioOnly first because configureCodec
        // reads it. An unparsable channel sends a reject to the peer's node and clears the local
        // session.
        voipData.relaySession = VoipSessionManager.parseRelaySession(mediaChannel);
        voipData.pendingReset = voipData.relaySession != null && voipData.relaySession.audioOnly;
        if (voipData.relaySession != null) {
            configureCodec(voipData.relaySession.maxRetry, voipData.relaySession.fullDuplex);
        } else {
            MyLog.error("VOIP:获取media channel资源失败！");
            startCallTask(JIDUtils.getNode(xmJid), "reject", getLocalSessionId(), context);
            MyLog.info("VOIP: drop call because failing to request media channel");
            endCallIfActive();
        }
    }

    public static String buildTryingInfo(String sessionId) {
        return "100;" + sessionId;
    }

    public static String getRingingSession() {
        return "180;" + getLocalSessionId();
    }

    /**
     * Chooses the message according to whether voipData reports an ongoing call.
     */
    public static int getNoAudioRecordMessage() {
        return voipData.isInCall() ? R.string.voip_no_audio_record : R.string.recording_error;
    }

    public static void applyMute() {
        voipData.mediaEngine.muteMe(voipData.muted);
    }

    public static void onPingReceived(Context context, String session, String peerid) {
        // The first ';' segment must match the local session; a ping_ack carrying the local
        // session then goes to the sender without its resource. An input of just ";" splits to an
        // empty array, which the length check catches.
        if (TextUtils.isEmpty(session)) {
            MyLog.error("VOIP: It's not valid session or content, ignore the message.");
            return;
        }
        String[] segments = session.split(";");
        if (segments.length < 1) {
            MyLog.info("VOIP: It's not valid session or content, ignore the message.");
            return;
        }
        String caller = JIDUtils.removeResource(peerid);
        if (isSessionValid(segments[0])) {
            startCallTask(caller, "ping_ack", getLocalSessionId(), context);
        }
    }

    public static void unmuteMicrophone(Context context) {
        // groupCall acts here as the unmuted flag. With three or more active speakers the mic
        // stays closed, and the toast appears only while still muted. Otherwise the mic is unmuted
        // once and the flag set, so repeated calls do nothing.
        if (voipData.activeYyIds != null && voipData.activeYyIds.length >= 3) {
            if (!voipData.groupCall) {
                Toast.makeText(context, R.string.group_voip_too_many_speaker_hint, 0).show();
                return;
            }
            return;
        }
        if (!voipData.groupCall) {
            voipData.mediaEngine.muteMe(false);
            voipData.groupCall = true;
        }
    }

    public static void muteMicrophone(Context context) {
        // Always mutes and clears the flag, so a later unmuteMicrophone can open the mic again.
        voipData.mediaEngine.muteMe(true);
        voipData.groupCall = false;
    }

    public static void toggleSpeakerRouteAgain(Context context) {
        // videoEnabled acts as the speaker flag: each call flips it and routes audio to the
        // speaker when it becomes true. toggleSpeakerRoute does the same.
        voipData.videoEnabled = !voipData.videoEnabled;
        setSpeakerAndAudioMode(context, voipData.videoEnabled);
    }

    public static void toggleSpeakerRoute(Context context) {
        voipData.videoEnabled = !voipData.videoEnabled;
        setSpeakerAndAudioMode(context, voipData.videoEnabled);
    }

    public static void toggleMute() {
        // The flag is flipped before applyMute reads it, so the engine receives the new value.
        voipData.muted = !voipData.muted;
        applyMute();
    }

    public static String getSessionIdForUi() {
        return getLocalSessionId();
    }

    public static String getSessionIdForLog() {
        return getLocalSessionId();
    }

    public static void onRequestSessionReceived(Context context, String incomingMessage, String peerId) {
        MyLog.info("VOIP: Got the request session msg from:" + peerId + ", the requestInfo is: " + incomingMessage);
        if (!TextUtils.isEmpty(incomingMessage)) {
            String[] segments = incomingMessage.split(";");
            // A message of just ";" splits to an empty array and is rejected here.
            if (segments.length < 1) {
                MyLog.error("VOIP: request Infomation is not correct!");
                return;
            }
            String caller = JIDUtils.removeResource(peerId);
            String session = segments[0];
            // When busy, the caller gets a trying ack echoing its own session and a busy record is
            // stored; voipData is not changed, so the current call continues.
            if (voipData.hasSession() || AudioCallUtils.isInCall(context)) {
                MyLog.info("VOIP: already in the call");
                AudioCallUtils.startCallTask(caller, "ack", AudioCallUtils.buildTryingInfo(session), context);
                MessageData busyMsg = new MessageData("false;false;0", true, false, 2, System.currentTimeMillis(), System.currentTimeMillis(), BuddyCache.getIdByAccount(caller, context), null, 0L, 21, null, 0L, 0L, null);
                WifiMessage$Sms.insertMessage(busyMsg, context);
                return;
            }
            // Session and full peer id are stored before the ringing ack, whose payload reads the
            // session back as "180;<session>". The timeout task fires after 25 s unless
            // launchAudioCallActivity cancels it first.
            voipData.sessionId = session;
            voipData.peerId = peerId;
            AudioCallUtils.startCallTask(caller, "ack", AudioCallUtils.getRingingSession(), context);
            TimerTask timerTask = new SessionTimeoutTask(peerId, context);
            MyLog.info("VOIP: Start to try the caller, and schedule the timer task, it will timeout in 25 seconds.");
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timerTask, 25000L);
        }
    }

    // Lets VoipMediaListener open the call screen once the media server is connected.
    static void access$4100(Context context, String voipInfo) {
        launchAudioCallActivity(context, voipInfo);
    }

    private static void launchAudioCallActivity(Context context, String voipInfo) {
        // Cancels the pending answer timeout first so it cannot fire after the call screen has
        // opened.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // relaySession must already be set, because its fields fill the extras; the screen size
        // extras are added only for video. During a phone call the peer instead gets a busy reply
        // and the session is cleared.
        if (!AudioCallUtils.isInCall(context)) {
            Intent intent = new Intent(context, AudioCallActivity.class);
            intent.setFlags(268435456);
            intent.putExtra("buddy_account", JIDUtils.removeResource(voipInfo));
            intent.putExtra("is_caller_mode", false);
            intent.putExtra("is_enable_video", voipData.pendingReset);
            intent.putExtra("remote_freq", voipData.relaySession.retryCount);
            intent.putExtra("is_remote_peer_alive_detected_supported", voipData.relaySession.muted);
            if (voipData.pendingReset) {
                intent.putExtra("remote_screen_height", voipData.relaySession.codec);
                intent.putExtra("remote_screen_width", voipData.relaySession.serverType);
            }
            context.startActivity(intent);
            return;
        }
        sendBusyReply(context);
        endCallIfActive();
    }

    public static void startCallThread(String peerJid, String type, String info, boolean pendingReset, Context context) {
        // One new thread per message; nothing joins or waits for it.
        Thread t = new Thread(new SendVoipMessageTask(peerJid, type, info, pendingReset, context));
        t.start();
    }

    public static String buildSessionMessage(String fromString) {
        // Produces "<local session>;<fromString>", the framing that isResponseOk and
        // isValidResponse parse.
        return getLocalSessionId() + ";" + fromString;
    }
}
