/*
 * Runs one media session. It holds the login credentials, one MediaChannel, the listeners, the
 * counters and two HandlerThreads, one for TCP work and one for UDP work. The Runnable tasks it
 * creates run on these threads. The constructor registers a data handler for each protocol number
 * and starts both threads. connect() posts the UDP login, which falls back to TcpConnectTask once
 * every UDP port has failed. Handlers and tasks read and write the package-private fields
 * directly, so these fields are state shared by both threads. The statistics getters either query
 * the channel or read and reset a counter.
 */
package com.duowan.mobile.xiaomi.media;

import android.os.Handler;
import android.os.HandlerThread;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.channel.BrokenListener;
import com.duowan.mobile.xiaomi.media.channel.MediaChannel;
import com.duowan.mobile.xiaomi.media.fec.FecSender;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.util.concurrent.TimeUnit;

public class MediaConnector{

    /** 连接上MS S SLAVE的心跳，连续丢包个数 */
    int mTcpHeartBeatCount = 0;

    /** 上行线程MS M SLAVE的心跳，连续丢包个数 */
    int mUdpHeartBeatCount = 0;

    /**
     * Set only in the constructor in the code here. It is passed with every status change and
     * voice callback, and it tracks which ports have been used.
     */
    IPInfo mCurrentAddress = null;

    /**
     * The one channel used by every task and handler on both threads for logins, pings and voice.
     */
    MediaChannel mClient = null;

    /**
     * Becomes the channel's broken listener only after TcpConnectTask logs in; the constructor
     * sets the listener to null.
     */
    MediaClientBrokenMonitor mBrokenMonitor = new MediaClientBrokenMonitor(this);

    private HandlerThread mTcpHandlerThread = null;
    /**
     * Runs voice sending, packet requests, TCP login, the TCP heartbeat and P2pPing3 sends.
     */
    Handler mTcpHandler = null;

    private HandlerThread mUdpHandlerThread = null;
    /**
     * Runs UDP login, the UDP heartbeat, the start check and SlaveMSCheckTask.
     */
    Handler mUdpHandler = null;

    int uid = 0;
    int sid = 0;
    int subSid = 0;
    byte[] cookie = null;
    int timestamp = 0;
    int cookiekeyver = 0;
    boolean audioEnable = true;
    boolean isVoiceSplited = false;
    VoiceListener mVoiceDataHandler = null;
    /**
     * Receives status codes 901 login success, 902 TCP login start, 903 connection failure and 904
     * TCP ports used up.
     */
    ConnStatusListener mConnectStatusChangeHandler = null;

    PingListener mPeerAliveListener = null;

    /**
     * Cleared by disconnect and stopCheckTask. Most tasks and public senders check it first and do
     * nothing once it is false.
     */
    public boolean running = false;

    public int tcpPort = 0;

    public int udpPort = 0;

    /**
     * Set true by a UDP login success and false when UDP breaks.
     */
    public boolean udpConnected = false;

    /** 到MS的往返时延累计值及次数 */
    public int rttMS = 0;
    public int rttMSCount = 0;

    /** P2pPing3的往返时延累计值及次数 */
    public int rttRS = 0;
    public int rttRSCount = 0;

    /** 上行语音发送个数 */
    public int ulVoiceSendCount = 0;

    /** 上行语音接收个数 */
    public int ulVoiceRecvCount = 0;

    private static final int SENDNOTIFYPKGNUMINTERVAL = 60000;

    public final static int TCP_MODE = 1;
    public final static int UDP_MODE = 2;
    public int mConnMode = UDP_MODE;
    public boolean connectTcp = true;//udp登录全部失败后是否改用tcp登录

    private static int SPEEX_MODE2_DATA_LENGTH = 60;
    private static int SPEEX_MODE8_DATA_LENGTH = 152;

    /**
     * Posted on the TCP thread by UdpLoginTask once all UDP ports have failed.
     */
    TcpConnectTask mTcpConnectTask = new TcpConnectTask(this);

    /**
     * Incremented before each P2pPing3 send, so the first ping carries 1.
     */
    public int serial = 0;

    private static final int UDP_RETRY_INTERVAL_TIME = (int)TimeUnit.SECONDS.toMillis(60);

    private StartCheckTask mStartCheckTask = new StartCheckTask(this);

    UdpLoginTask mUdploginTask = new UdpLoginTask(this);

    /**
     * Consecutive UDP login failures. It is reset to 0 on success and only used in log lines.
     */
    int udpRetryTimes = 0;

    private TcpHBTask mTcpHBTask = new TcpHBTask(this);

    UdpHBTask mUdpHBTask = new UdpHBTask(this);

    /**
     * Scheduled 60 s after a login succeeds, then reposts itself every 60 s.
     */
    MediaStaticTask mMediaStaticTask = new MediaStaticTask(this);

    /**
     * Delay between slave checks: 20000 ms in TCP mode and 3000 ms in UDP mode.
     */
    static final int TCP_CHECK_INTERVAL = (int)TimeUnit.SECONDS.toMillis(20);//20s
    static final int UDP_CHECK_INTERVAL = (int)TimeUnit.SECONDS.toMillis(3);  //3s
    /** slave media server优质线路监控 */
    SlaveMSCheckTask mSlaveMSCheckTask = new SlaveMSCheckTask(this);
    /** 连续未收到回应的check次数 */
    int mCheckCount = 0;

    /** Slave Media Server的check往返时延累计值及次数 */
    int slaveMSCount = 0;
    int slaveMSRtt = 0;

    private FecSender sender;

    /**
     * One reusable instance of each send task. Senders load new data into it and post it to the
     * TCP thread.
     */
    SendVoiceTask mSendVoiceTask;
    SendVoiceExTask mSendVoiceExTask;
    private SendFecTask mSendFecTask;

    /**
     * running is set to true before anything is posted. The channel must exist before the send
     * tasks and data handlers take it, and both threads are started before any task can be posted.
     */
    public MediaConnector(int uid, int sid, int subSid, byte[] cookie, int timestamp, int cookiekeyver, IPInfo curIp, VoiceListener voiceListener, ConnStatusListener connHandler, boolean isVoiceSplited, boolean connectTcp) {
        this.uid = uid;
        this.sid = sid;
        this.subSid = subSid;
        this.cookie = cookie;
        this.timestamp = timestamp;
        this.cookiekeyver = cookiekeyver;
        this.isVoiceSplited = isVoiceSplited;
        this.connectTcp = connectTcp;
        this.mVoiceDataHandler = voiceListener;
        this.mConnectStatusChangeHandler = connHandler;
        this.running = true;
        this.mCurrentAddress = curIp;

        this.mClient = new MediaChannel();
        // No broken listener is set until TcpConnectTask installs mBrokenMonitor after a TCP
        // login.
        this.mClient.setBrokenListener((BrokenListener) null);
        this.sender = new FecSender();
        this.mSendVoiceTask = new SendVoiceTask(this.mClient, uid, this.subSid);
        this.mSendVoiceExTask = new SendVoiceExTask(this.mClient, uid, this.subSid);
        this.mSendFecTask = new SendFecTask(this.mClient);

        prepareDataHandler();

        mTcpHandlerThread = new HandlerThread("MediaConnector Tcp Working Thread");
        mTcpHandlerThread.start();
        // HandlerThread.getLooper waits until the started thread has its looper, so the Handler is
        // bound to a running queue.
        mTcpHandler = new Handler(mTcpHandlerThread.getLooper());

        mUdpHandlerThread = new HandlerThread("MediaConnector Udp Working Thread");
        mUdpHandlerThread.start();
        mUdpHandler = new Handler(mUdpHandlerThread.getLooper());

        printLog("CREATE MediaConnector");
    }

    private String getCurIpAdr() {
        return Utils.intToIpString(this.mCurrentAddress.getIP());
    }

    private void leaveUdp() {
        if (this.running) {
            if (this.running) {
                printLog("Leave udp");
                this.mClient.sendLeaveUdp(this.uid, this.sid, this.timestamp);
            }
        }
    }

    // 按协议类型号注册各数据包的处理器
    private void prepareDataHandler() {
        // Each number is a protocol type id. A packet with that id goes to the handler given with
        // it.
        this.mClient.registerHandler(46082, new ChatQualityVoiceDataHandler(this));
        this.mClient.registerHandler(9730, new ChatVoiceDataHandler(this));
        this.mClient.registerHandler(208642, new PingResDataHandler(this));
        this.mClient.registerHandler(5120258, new MobileVoiceTextSwitchDataHandler(this));
        this.mClient.registerHandler(41218, new P2pPing3DataHandler(this));
        this.mClient.registerHandler(220930, new NotifyVoicePkgLoss2Handler(this));
        this.mClient.registerHandler(18690, new ResendVoiceHandler(this));
        this.mClient.registerHandler(71682, new ChatQualityVoiceExDataHandler(this));
        this.mClient.registerHandler(592386, new VoiceFecDataHandler(this));
        this.mClient.registerHandler(220162, new NotifyVoicePkgNumHandler(this));
        this.mClient.registerHandler(16898, new StopVoiceHandler(this));
        // HeartBeatHandler is added as a general callback rather than bound to one type id.
        this.mClient.addCallback(new HeartBeatHandler(this));
        this.mClient.registerHandler(209154, new CheckResDataHandler(this));

    }

    /**
     * Empty body; every printLog message is dropped. Use MediaLog or YYLogger for output that must
     * appear.
     */
    final void printLog(String message) {
    }

    /**
     * Removing the pending run first means only one heartbeat chain exists. The miss counter
     * restarts at 0, and the first ping waits one channel TCP interval.
     */
    final void startTcpHB(){
        if (this.running) {
            this.mTcpHandler.removeCallbacks(this.mTcpHBTask);
            this.mTcpHeartBeatCount = 0;
            this.mTcpHandler.postDelayed(this.mTcpHBTask, this.mClient.getTcpTimestamp());
        }
    }

    /**
     * The UDP counterpart of startTcpHB: it drops any pending run, zeroes the misses and schedules
     * the first ping after the channel's UDP interval.
     */
    final void startUdpHB(){
        if (this.running) {
            this.mUdpHandler.removeCallbacks(this.mUdpHBTask);
            this.mUdpHeartBeatCount = 0;
            this.mUdpHandler.postDelayed(this.mUdpHBTask, this.mClient.getUdpTimestamp());
        }
    }

    /**
     * Only posts the UDP login. The result arrives later through the status listener, as 901 or
     * 903, or as 902 when TCP takes over.
     */
    public void connect() {
        this.mUdpHandler.post(this.mUdploginTask);
    }

    /**
     * Clears running first, so tasks already queued see it and stop. It then removes the pending
     * tasks and quits both threads. Posts to either Handler after this are dropped, because their
     * loopers have quit.
     */
    public void disconnect() {
        YYLogger.info("yy-debug", "MediaConnector->disconnect()");
        this.running = false;
        this.mClient.switchDataChannel(this.uid, this.sid, false);
        this.mClient.switchDataChannel(this.uid, this.sid, true);
        this.mTcpHandler.removeCallbacks(this.mSendVoiceTask);
        this.mTcpHandler.removeCallbacks(this.mTcpConnectTask);
        this.mTcpHandler.removeCallbacks(this.mTcpHBTask);
        this.mTcpHandler.removeCallbacks(this.mMediaStaticTask);
        this.mTcpHandler.removeCallbacks(this.mSendFecTask);
        this.mUdpHandler.removeCallbacks(this.mUdploginTask);
        this.mUdpHandler.removeCallbacks(this.mUdpHBTask);
        if (this.mTcpHandlerThread != null) {
            this.mTcpHandlerThread.quit();
            this.mTcpHandlerThread = null;
        }
        if (this.mUdpHandlerThread != null) {
            this.mUdpHandlerThread.quit();
            this.mUdpHandlerThread = null;
        }
        MediaLog.logDebug(this, "DISCONNECT");
    }

    public IPInfo getCurrentAddr() {
        return this.mCurrentAddress;
    }

    /**
     * Average P2pPing3 round trip in ms, or -1 before any sample. For example, rttRS 300 over 3
     * samples gives 100.
     */
    public int getRTTRS() {
        if (this.rttRS <= 0 || this.rttRSCount <= 0) {
            return -1;
        }
        return this.rttRS / this.rttRSCount;
    }

    /**
     * Average media server round trip from ping replies, or -1 before any sample. For example, 450
     * over 3 gives 150.
     */
    public int getRttMS() {
        if (this.rttMS <= 0 || this.rttMSCount <= 0) {
            return -1;
        }
        return this.rttMS / this.rttMSCount;
    }

    public int getTcpPort() {
        return this.tcpPort;
    }

    public int getTcpReadBytes() {
        return this.mClient.getReceivedCount();
    }

    public int getTcpReadBytesTotal() {
        return this.mClient.getBufferedCount();
    }

    public int getTcpWriteBytes() {
        return this.mClient.getPendingCount();
    }

    public int getTcpWriteBytesTotal() {
        return this.mClient.getRtt();
    }

    /**
     * Reads and resets: it returns the count last stored by PingResDataHandler and zeroes it. A
     * second call before the next UDP ping reply returns 0.
     */
    public int getULVoiceRecvCount() {
        int recvCount = this.ulVoiceRecvCount;
        this.ulVoiceRecvCount = 0;
        return recvCount;
    }

    /**
     * Same read-and-reset as getULVoiceRecvCount, for the uplink send count.
     */
    public int getULVoiceSendCount() {
        int sendCount = this.ulVoiceSendCount;
        this.ulVoiceSendCount = 0;
        return sendCount;
    }

    public boolean getUdpConnectionStat() {
        return this.udpConnected;
    }

    public int getUdpPort() {
        return this.udpPort;
    }

    public int getUdpReadBytes() {
        return this.mClient.getAvailableCount();
    }

    public int getUdpReadBytesTotal() {
        return this.mClient.getWaitingCount();
    }

    public int getUdpWriteBytes() {
        return this.mClient.getSentBytes();
    }

    public int getUdpWriteBytesTotal() {
        return this.mClient.getDataCount();
    }

    public int getVoicePeroidResentCount() {
        if (this.mClient == null) {
            return 0;
        }
        return this.mClient.takeByteDelta();
    }

    public int getVoicePeroidSentCount() {
        if (this.mClient == null) {
            return 0;
        }
        return this.mClient.takeSentPacketDelta();
    }

    public void reqPacket(int seqBegin, int seqEnd) {
        if (this.running) {
            this.mTcpHandler.post(new ReqPacketTask(this, seqEnd, seqBegin));
        }
    }

    public void reqPacketEx(int seqBegin, int seqEnd) {
        if (this.running) {
            this.mTcpHandler.post(new ReqPacketExTask(this, seqEnd, seqBegin));
        }
    }

    public void resetSubSid(int newSub) {
        if (this.running) {
            printLog("RESET subSid to " + newSub);
            this.subSid = newSub;
        }
    }

    /**
     * Sends only after at least one media server round trip has been measured, and carries that
     * average. For example, rttMS 450 over 3 replies sends 150.
     */
    public void sendP2pPing3() {
        if (this.running) {
            this.mTcpHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (MediaConnector.this.rttMS > 0 && MediaConnector.this.rttMSCount > 0) {
                        MediaConnector.this.serial++;
                        MediaConnector.this.mClient.sendP2pPing(MediaConnector.this.rttMS / MediaConnector.this.rttMSCount, MediaConnector.this.serial, MediaConnector.this.uid, MediaConnector.this.sid);
                    }
                }
            });
        }
    }

    /**
     * uid and subSid are copied into the task on every send, so a resetSubSid takes effect with
     * the next packet.
     */
    public void sendVoiceData(byte[] data, int codec, int quality, int encodeFrameSize, int seq, int timestamp, boolean silence) {
        if (this.running) {
            this.mSendVoiceTask.setData(data, codec, quality, encodeFrameSize, seq, timestamp, silence);
            this.mSendVoiceTask.updateUidSid(this.uid, this.subSid);
            this.mTcpHandler.post(this.mSendVoiceTask);
        }
    }

    public void sendVoiceExData(byte[] data1, int data1Length, byte[] data2, int data2Length, int codec, int quality, int seq, int timestamp, boolean silence) {
        if (this.running) {
            this.mSendVoiceExTask.setData(data1, data1Length, data2, data2Length, codec, quality, seq, timestamp, silence);
            this.mSendVoiceExTask.updateUidSid(this.uid, this.subSid);
            this.mTcpHandler.post(this.mSendVoiceExTask);
        }
    }

    /**
     * The FEC packet is added to the task before the task is posted to the TCP thread.
     */
    public void sendVoiceFec(final MediaProto.VoiceFecData dataToSend) {
        if (this.running) {
            MediaLog.logInfo(this, "[network send] " + String.format("voice fec data: sequence: %d, type: %d", dataToSend.seq, dataToSend.type));
            this.mSendFecTask.addData(dataToSend);
            this.mTcpHandler.post(this.mSendFecTask);
        }
    }

    public void setPeerAliveListener(PingListener peerAliveListener) {
        this.mPeerAliveListener = peerAliveListener;
    }

    /**
     * Does not check running. It posts the start check on the UDP thread and sets UDP mode, which
     * SlaveMSCheckTask reads.
     */
    public void startCheck() {
        this.mUdpHandler.post(this.mStartCheckTask);
        this.mConnMode = UDP_MODE;
    }

    /**
     * The same kind of teardown as disconnect, but the only task it removes is SlaveMSCheckTask.
     * It switches the channel in the opposite order.
     */
    public void stopCheckTask() {
        this.running = false;
        this.mClient.switchDataChannel(this.uid, this.sid, true);
        this.mClient.switchDataChannel(this.uid, this.sid, false);
        this.mUdpHandler.removeCallbacks(this.mSlaveMSCheckTask);
        if (this.mTcpHandlerThread != null) {
            this.mTcpHandlerThread.quit();
            this.mTcpHandlerThread = null;
        }
        if (this.mUdpHandlerThread != null) {
            this.mUdpHandlerThread.quit();
            this.mUdpHandlerThread = null;
        }
    }

    /**
     * The flag is captured when the method is called; audioEnable is not read at run time.
     */
    public void switchAudio(final boolean isAudioEnable) {
        if (this.running) {
            this.mTcpHandler.post(new Runnable() {
                @Override
                public void run() {
                    printLog("Switch audio " + isAudioEnable);
                    mClient.sendSwitchAudio(isAudioEnable, uid);
                }
            });
        }
    }
}
