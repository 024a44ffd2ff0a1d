/*
 * Android bound service that takes command messages from clients through a Messenger and routes
 * them to a per-client ConnectionManager, a shared AudioTapeManager, or process-wide settings in
 * SdkConfig, Encoder and AudioPlayer. Each message names its client by an index in its Bundle
 * under CONTENT_VALUE_INDEX. MEDIA_REGISTER_CLIENT must come first to create the Connector that
 * pairs the client's reply Messenger with its ConnectionManager; per-client commands for an index
 * without one are ignored. Speaker lists, connection events and statistics from the managers flow
 * through three shared listener objects into sendMessage, which posts them to the client's
 * Messenger. onCreate builds the connector map, the audio manager and a background HandlerThread
 * whose Handler each manager receives, and onDestroy releases them.
 */
package com.duowan.mobile.xiaomi.media;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YYMediaService extends Service {
    /** Command to the service to register a client, receiving callbacks */
    static final int MEDIA_REGISTER_CLIENT = 1;
    /** Command to the service to unregister a client. */
    static final int MEDIA_UNREGISTER_CLIENT = 2;

    /**
     * Single recorder manager shared by every client; it stays null if its constructor throws in
     * onCreate, which onDestroy checks before releasing it.
     */
    AudioTapeManager mAudioTapeManager = null;
    /** Keeps track of all current registered clients. */
    Map<Integer, Connector> mConnectors = null;

    /**
     * Service-wide flag last set by any client's OP_RESET_CODEC_TYPE; OP_START_RECORDER reads it
     * to choose between the split and plain encoded-data handlers.
     */
    boolean isVoiceSplit = false;

    /**
     * Background thread created in onCreate; its Handler is handed to every ConnectionManager
     * built on registration, and both are null after onDestroy.
     */
    private HandlerThread mHandlerThread = null;
    Handler mHandler = null;

    /** Target we publish for clients to send messages to IncomingHandler. */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /**
     * One listener of each kind serves all clients; each callback carries the client index, which
     * routes the reply to that client's Messenger.
     */
    final PlayerChangeHandler mPlayerChangeHandler = new PlayerChangeHandler(this);
    final ConnectionEvent mConnectionEventHandler = new ConnectionEvent(this);
    final ReportStat mReportStatHandler = new ReportStat(this);

    /**
     * Holds a client's messenger and connection manager.
     */
    final static class Connector {
        /**
         * Reply channel taken from the registering message's replyTo; if the client sent none it
         * is null and sendMessage skips this client.
         */
        Messenger messenger = null;
        ConnectionManager cm = null;
        public Connector(Messenger mes, ConnectionManager rec) {
            messenger = mes;
            cm = rec;
        }
    }

    /**
     * Handle incoming messages from clients.
     */
    static class IncomingHandler extends Handler {
        final YYMediaService service;

        IncomingHandler(YYMediaService service) {
            this.service = service;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Every message must carry its client index under CONTENT_VALUE_INDEX; Bundle.getInt
            // yields 0 when the key is absent, so such a message acts on client 0.
            Bundle bundle = msg.getData();
            int clientIndex = bundle.getInt(YMessage.CONTENT_VALUE_INDEX);
            // Looked up once before the switch: for a first registration this is null, and for an
            // unregistered index it stays null, so per-client commands from that index do nothing.
            Connector conn = service.mConnectors.get(clientIndex);
            switch (msg.what) {
                case MEDIA_REGISTER_CLIENT:
                    // The check and the insert share one lock, so a second registration for the
                    // same index keeps the existing Connector, its replyTo and its working mode
                    // unchanged.
                    synchronized (service.mConnectors) {
                        if(service.mConnectors.containsKey(clientIndex)) {
                            MediaLog.logDebug(this, "Already binded, skip");
                            return;
                        } else {
                            // Each manager receives the three shared listeners, the service and
                            // the background Handler, so its callbacks reach sendMessage tagged
                            // with its own index.
                            ConnectionManager cm = new ConnectionManager(clientIndex, bundle.getInt("workingMode"), 
                                    service.mPlayerChangeHandler, service.mConnectionEventHandler, 
                                    service.mReportStatHandler, service, service.mHandler);
                            Connector newConnector = new Connector(msg.replyTo, cm);
                            service.mConnectors.put(clientIndex, newConnector);
                        }
                    }
                    MediaLog.logInfo(this, "register from client " + clientIndex + " in mode " + bundle.getInt("workingMode"));
                    break;
                case MEDIA_UNREGISTER_CLIENT:
                    // Ping is stopped before the manager is released, and the map entry is removed
                    // even when no Connector was found.
                    synchronized (service.mConnectors) {
                        if(conn != null && conn.cm != null) {
                            MediaLog.logDebug(this, "Send StopVoice Proto");
                            conn.cm.stopSendP2pPing3();
                        }
                    }
                    synchronized (service.mConnectors) {
                        if(conn != null && conn.cm != null) {
                            conn.cm.release();
                        }
                        service.mConnectors.remove(clientIndex);
                    }
                    MediaLog.logInfo(this, "unRegister from client " + clientIndex);
                    break;
                // Missing integers read as 0 and a missing cookie as null; only a registered
                // client is prepared.
                case YMessage.OP_PREPARE:
                    synchronized (service.mConnectors) {
                        if(conn != null) {
                            MediaLog.logDebug(this, "prepare");
                            conn.cm.prepare(bundle.getInt("uid"), bundle.getInt("sid"), bundle.getInt("subSid"),
                                    bundle.getByteArray("cookie"), bundle.getInt("loginstamp"), bundle.getInt("cookiekeyVer"));
                        }
                    }
                    break;
                case YMessage.OP_CONNECT:
                    MediaLog.logDebug(this, "connect conn=" + conn + ", conn.cm=" + (conn != null ? conn.cm : null));
                    if(conn != null && conn.cm != null) {
                        conn.cm.connect();
                    }
                    break;
                case YMessage.OP_DISCONNECT:
                    if(conn != null && conn.cm!=null) {
                        MediaLog.logDebug(this, "disconnect");
                        conn.cm.disconnect();
                    }
                    break;
                // Recorder 101 is borrowed and started for this client, then the client's ping
                // starts and its handlers are attached; because the handler type follows
                // isVoiceSplit, OP_RESET_CODEC_TYPE has to arrive first for split mode to take
                // effect.
                case YMessage.OP_START_RECORDER:
                    if(conn!=null && conn.cm!=null) {
                        service.mAudioTapeManager.borrowRecorder(101, clientIndex);
                        service.mAudioTapeManager.start(101, clientIndex, null, -1);
                        synchronized (service.mConnectors) {
                            if(conn != null && conn.cm!=null) {
                                conn.cm.startSendP2pPing3();
                            }
                        }
                        if (service.isVoiceSplit) {
                            service.mAudioTapeManager.setEncodedDataExHandler(conn.cm.EncodedVoiceExHandler);
                        } else {
                          service.mAudioTapeManager.setEncodedDataHandler(conn.cm.EncodedVoiceHandler);
                        }
                        service.mAudioTapeManager.setRecordDeviceListener(conn.cm.mRecordDevListener);
                    }
                    break;
                // Runs whether or not the client is registered: the recorder is returned and every
                // handler detached before stop is called, then ping stops for a registered client.
                case YMessage.OP_STOP_RECORDER:
                    service.mAudioTapeManager.returnRecorder(101, clientIndex);
                    service.mAudioTapeManager.setEncodedDataHandler(null);
                    service.mAudioTapeManager.setEncodedDataExHandler(null);
                    service.mAudioTapeManager.setRecordDeviceListener(null);
                    service.mAudioTapeManager.stop(101, clientIndex);
                    synchronized (service.mConnectors) {
                        if(conn != null && conn.cm!=null) {
                            MediaLog.logDebug(this, "Send StopVoice Proto");
                            conn.cm.stopSendP2pPing3();
                        }
                    }
                    break;
                case YMessage.OP_PAUSE_MEDIA:
                    MediaLog.logDebug(this, "Pause Media");
                    if(conn != null && conn.cm!=null) {
                        conn.cm.pause();
                    }
                    break;
                case YMessage.OP_RESUME_MEDIA:
                    if(conn != null && conn.cm!=null) {
                        conn.cm.resume();
                    }
                    break;
                // prefetch and capacity go to the client's jitter buffer, followed by the same
                // pause that OP_PAUSE_MEDIA performs.
                case YMessage.OP_SET_JITTERBUFFER:
                    int preListLength = bundle.getInt("prefetch");
                    int capacity = bundle.getInt("capacity");
                    synchronized (service.mConnectors) {
                        if(conn!=null && conn.cm!=null) {
                            MediaLog.logDebug(this, "set JB");
                            conn.cm.setJB(preListLength, capacity);
                        }
                    }
                    // Setting the jitter buffer also pauses media.
                    MediaLog.logDebug(this, "Pause Media");
                    if(conn != null && conn.cm!=null) {
                        conn.cm.pause();
                    }
                    break;
                // The value under sampleRate is passed as the encoder size argument; the split
                // flag becomes service-wide, and frameNum is stored only when split is on, so
                // turning split off leaves the previous frame count in SdkConfig.
                case YMessage.OP_RESET_CODEC_TYPE:
                    int codectype = bundle.getInt("codecType");
                    int size = bundle.getInt("sampleRate");
                    boolean v = bundle.getBoolean("voiceSplit");
                    int frameNum = bundle.getInt("frameNum");
                    service.isVoiceSplit = v;
                    service.mAudioTapeManager.setEncoderType(101,clientIndex, codectype, size, v);
                    if(v){
                      YYLogger.debug("yy-media","YYMediaService->setFrameNumInVoiceEx="+frameNum);
                      SdkConfig.getInstance().setFrameNumInVoiceEx(frameNum);
                    }
                    break;
                case YMessage.OP_SET_CONNECTION_NUMBER:
                    int num = bundle.getInt("number");
                    if(conn!=null && conn.cm!=null)
                        conn.cm.setConnectionNumber(num);
                    break;
                // AGC, voice detect, mic type, file recording, AECM and AEC settings act on shared
                // or static objects, so a change sent by one client affects every client.
                case YMessage.OP_ENABLE_AGC:
                    boolean enableAgc = bundle.getBoolean("enable");
                    int maxGain = bundle.getInt("val");
                    service.mAudioTapeManager.setAGC(enableAgc, maxGain);
                    break;
                case YMessage.OP_ENABLE_VOICE_DETECT:
                    service.mAudioTapeManager.setVoiceDetect(bundle.getBoolean("enable"));
                    break;
                case YMessage.OP_SET_VOL_LEVEL:
                    int volLevel = bundle.getInt("vol");
                    synchronized (service.mConnectors) {
                        if(conn != null && conn.cm!=null) {
                            MediaLog.logDebug(this, "Set vol level");
                            conn.cm.setVolLevel(volLevel);
                        }
                    }
                    break;
                case YMessage.OP_SET_MIC_TYPE:
                    int micType = bundle.getInt("type");
                    service.mAudioTapeManager.setMicType(micType);
                    break;
                case YMessage.OP_ENABLE_REC_TO_FILE:
                    boolean enable = bundle.getBoolean("enable");
                    AudioPlayer.enableRecFile(enable);
                    break;
                case YMessage.OP_SET_VAD_CONFIG:
                    int muteThreshold = bundle.getInt("mute");
                    int voiceThreshold = bundle.getInt("voice");
                    if(conn!=null && conn.cm!=null)
                        conn.cm.setVadConfig(muteThreshold, voiceThreshold);
                    break;
                case YMessage.OP_ENABLE_AECM:
                    Encoder.enableAecM(bundle.getBoolean("enable"));
                    break;
                // The SdkConfig setter paired with each of these ops is fixed by this switch and
                // does not follow the op name; keep each pairing when renaming either side.
                case YMessage.OP_MUTE_ME:
                    boolean mute = bundle.getBoolean("mute");
                    YYLogger.debug("yy-media", "YYMediaService->setImMute=" + mute);
                    SdkConfig.getInstance().setDisabled(mute);
                    break;
                    
                case YMessage.OP_GROUP_CHAT:
                    boolean first = bundle.getBoolean("enable");
                    YYLogger.debug("yy-media", "YYMediaService->setGroupChat=" + first);
                    SdkConfig.getInstance().setSecondEnabled(first);
                    break;
                case YMessage.OP_STEREO_PLAYER:
                    boolean second = bundle.getBoolean("enable");
                    YYLogger.debug("yy-media", "YYMediaService->setStereoPlayer=" + second);
                    SdkConfig.getInstance().setFirstEnabled(second);
                    break;
                case YMessage.OP_JB_MAX_PREFETCH:
                    int maxPrefetch =  bundle.getInt("count");
                    YYLogger.debug("yy-media", "YYMediaService->JbMaxPrefetch=" + maxPrefetch);
                    SdkConfig.getInstance().setJbMaxPrefetchCount( maxPrefetch);
                    break;
                case YMessage.OP_PLAYER_MAX_COUNT:
                    int maxCount =  bundle.getInt("count");
                    YYLogger.debug("yy-media", "YYMediaService->maxPlayerCount=" + maxCount);
                    SdkConfig.getInstance().setMinCount( maxCount);
                    break;
                case YMessage.OP_JB_DISCARD_FRAME_THRESHOLD:
                    int discardFrameThreshold =  bundle.getInt("discardFrameThreshold");
                    YYLogger.debug("yy-media", "YYMediaService->discardFrameThreshold=" + discardFrameThreshold);
                    SdkConfig.getInstance().setPendingCount(discardFrameThreshold);
                    break;
                case YMessage.OP_ENABLE_MIXER:
                    boolean mixerEnabled = bundle.getBoolean("mixerEnabled");
                    YYLogger.debug("yy-media", "YYMediaService->mixerEnabled=" + mixerEnabled);
                    SdkConfig.getInstance().setDefaultEnabled(mixerEnabled);
                    break;
                case YMessage.OP_AEC_VAR:
                    double aecVar = bundle.getDouble("aecVar");
                    Encoder.setAecMParam(aecVar);
                    break;
                case YMessage.OP_SET_RECOVER_COUNT_THRESHOLD:
                    int recoverCount = bundle.getInt("threshold");
                    AudioPlayer.setRecoverCountThreshold(recoverCount);
                    break;
                case YMessage.OP_MUTE_PLAYER:
                    boolean muteAll = bundle.getBoolean("mute");
                    YYLogger.debug("yy-media", "YYMediaService->setPlayerMute=" + muteAll);
                    SdkConfig.getInstance().setThirdEnabled(muteAll);
                    break;
                // Besides setting the global flag, a registered sender also has its peer ping
                // count reset.
                case YMessage.OP_ENABLE_PEER_ALIVE:
                    boolean enablePing = bundle.getBoolean("enable");
                    SdkConfig.getInstance().setForced(enablePing);
                    if(conn!=null && conn.cm!=null)
                            conn.cm.resetPeerPingCount();
                    break;
                case YMessage.OP_IP:
                    // Server entries sit under the keys "0" to SIZE-1, and bundle.size() also
                    // counts the other keys; for example, a Bundle holding INDEX_VALUE, OP, SIZE,
                    // "0" and "1" has size 5, so SIZE 2 gives len 2 while SIZE 9 is cut to 5.
                    // Missing or non-IPInfo entries are skipped, and a negative SIZE builds an
                    // empty list.
                    ArrayList<IPInfo> ipList = new ArrayList<IPInfo>();
                    int len = Math.min(bundle.getInt("SIZE"), bundle.size());
                    for(int i=0;i<len;i++){
                        Object entry = bundle.getSerializable(String.valueOf(i));
                        if (entry instanceof IPInfo) {
                            ipList.add((IPInfo) entry);
                        }
                    }
                    synchronized (service.mConnectors) {
                        if(conn != null && conn.cm != null){
                            ConnectionManager manager = conn.cm;
                            // Sub-operation codes: 301 adds the list, 302 adds one server, 303
                            // removes one, 304 removes the list and 305 resets it; 302 and 303 use
                            // only the first entry and do nothing on an empty list.
                            switch(bundle.getInt("OP")){
                                case 301:
                                    MediaLog.logDebug(this, "add server list");
                                    manager.addServerList(ipList);
                                    break;
                                case 302:
                                    MediaLog.logDebug(this, "add server");
                                    if (!ipList.isEmpty()) {
                                        manager.addServer(ipList.get(0));
                                    }
                                    break;
                                case 303:
                                    MediaLog.logDebug(this, "remove server");
                                    if (!ipList.isEmpty()) {
                                        manager.removeServer(ipList.get(0));
                                    }
                                    break;
                                case 304:
                                    MediaLog.logDebug(this, "remove server list");
                                    manager.removeServerList(ipList);
                                    break;
                                case 305:
                                    MediaLog.logDebug(this, "reset IP");
                                    manager.resetServerList(ipList);
                                    break;
                                default:
                                    MediaLog.logErrorWithSource(this,"Unknow network OP");
                            }
                        }
                    }
                    break;
                default:
                    // Unknown codes, including MODE_1ON1 and the outgoing event codes, fall
                    // through to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    }

    final static class PlayerChangeHandler implements UidListListener {
        final YYMediaService service;

        PlayerChangeHandler(YYMediaService service) {
            this.service = service;
        }
        
        @Override
        public void onChange(int clientIndex, int[] uids) {
            service.sendSpeakerList(clientIndex, uids);
        }
    }
    
    /**
     * Speaker uids are sent as an int array under the speaker key, with both message arguments
     * zero.
     */
    final void sendSpeakerList(int clientIndex, int[] uids) {
        Message m = Message.obtain(null, YMessage.MEDIA_SPEAKER, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putIntArray("speaker", uids);
        m.setData(bundle);
        sendMessage(clientIndex, m);
    }

    final static class ReportStat implements StatsResultListener {
        final YYMediaService service;

        ReportStat(YYMediaService service) {
            this.service = service;
        }
        
        @Override
        public void onResult(int clientIndex, MediaStatsItem stats) {
            // Flattens the stats object into the primitive values that sendStatisticsData packs
            // into the reply Bundle.
            service.sendStatisticsData(clientIndex, stats.timespan, stats.getAvgRttMS(), stats.getAvgRTTRS(), stats.getMissingPackage(),
                    stats.getNormalPackage(), stats.getBytesRead(), stats.getBytesWrite(), stats.getIpList(),
                    stats.getULVoiceSentCount(), stats.getULVoiceRecvCount(), stats.getVoicePeroidSentCount(), stats.getVoicePeroidResentCount());
        }
    }

    final void sendStatisticsData(int clientIndex, long timespan, int avgRttMS, int avgRTTRS, int missingPct,
            int normalPct, int bytesRead, int bytesWrite, String ipList, int ulVoiceSentCount, int ulVoiceRecvCount, int voicePeroidSentCount, int voicePeroidResentCount) {
        // Bundle keys differ from parameter names in places, for example missingPct goes under
        // missingPackage and avgRttMS under rttMS; clients read these keys.
        Message m = Message.obtain(null, YMessage.MEDIA_STATISTICS, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putLong("timespan", timespan);
        bundle.putInt("rttMS", avgRttMS);
        bundle.putInt("rttRS", avgRTTRS);
        bundle.putInt("missingPackage", missingPct);
        bundle.putInt("normalPackage", normalPct);
        bundle.putInt("bytesRead", bytesRead);
        bundle.putInt("bytesWrite", bytesWrite);
        bundle.putString("iplist", ipList);
        bundle.putInt("ulVoiceSentCount", ulVoiceSentCount);
        bundle.putInt("ulVoiceRecvCount", ulVoiceRecvCount);
        bundle.putInt("voicePeroidSentCount", voicePeroidSentCount);
        bundle.putInt("voicePeroidResentCount", voicePeroidResentCount);
        m.setData(bundle);
        sendMessage(clientIndex, m);
    }

    final static class ConnectionEvent implements LayoutListener {
        final YYMediaService service;

        ConnectionEvent(YYMediaService service) {
            this.service = service;
        }
        
        @Override
        public void onChange(int clientIndex, int status, int wParam, int lParam) {
            service.sendMediaConnectionEvent(clientIndex, status, wParam, lParam);
        }
    }

    final void sendMediaConnectionEvent(int clientIndex, int status, int wParam, int lParam) {
        Message m = Message.obtain(null, YMessage.MEDIA_CONNECTION_EVENT, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("mediastatus", status);
        bundle.putInt("wparam", wParam);
        bundle.putInt("lparam", lParam);
        m.setData(bundle);
        sendMessage(clientIndex, m);
    }
        
    /**
     * Does nothing before onCreate creates the map. The lookup runs under the map lock, so it
     * cannot interleave with registration or removal. If the index has no Connector or the
     * client's process has gone, the resulting exception is caught and printed, and the message is
     * dropped.
     */
    private void sendMessage(int clientIndex, Message m) {
        try {
            if(mConnectors != null) {
                synchronized (mConnectors) {
                    Connector conn= mConnectors.get(clientIndex);
                    if (conn.messenger != null) {
                        try {
                            conn.messenger.send(m);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reports the service-wide split flag last set by OP_RESET_CODEC_TYPE.
     */
    public boolean isVoiceSplited() {
        return isVoiceSplit;
    }

    /**
     * When binding to the service, we return an interface to our messenger for
     * sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same Messenger, so clients are told apart only by the index
        // inside each message.
        MediaLog.logInfo(this, "Bind by YYMedia " + System.currentTimeMillis());
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SdkConfig is initialised before anything can read it and is reset again in onDestroy.
        SdkConfig.init();
        MediaLog.logInfo(this, "YYMediaService created");
        mConnectors = new HashMap<Integer, Connector>();
        MediaLog.logInfo(this, "YYMediaHandler thread created");
 
        try{
            // On failure the exception is only logged, leaving mAudioTapeManager null.
            mAudioTapeManager = new AudioTapeManager();
        }catch(Exception e){
            MediaLog.logDebug(this,"Init AudioTapeManager fail");
        }
        MediaLog.logDebug(this,"Init AudioTapeManager");

        // The thread is started before getLooper, which waits until the looper exists, so mHandler
        // is bound to the background thread.
        mHandlerThread = new HandlerThread("YYMediaService Handler Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkConfig.reset();
        // Both encoded-data handlers are detached before the recorder is released, so none stays
        // attached to it.
        if (mAudioTapeManager != null) {
            mAudioTapeManager.setEncodedDataHandler(null);
            mAudioTapeManager.setEncodedDataExHandler(null);
            mAudioTapeManager.release();
            mAudioTapeManager = null;
        }
        // Each registered manager is released; the entries remain in the map.
        for(int i : mConnectors.keySet()) {
            Connector conn = mConnectors.get(i);
            if (conn != null) conn.cm.release();
        }

        // quit stops the background looper that every ConnectionManager's Handler posts to.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        mHandler = null;

        MediaLog.logInfo(this, "YYMediaService destory");
    }
}
