/*
 * Drives a video call session. It connects to a primary server through a ConnectionManager, starts
 * and stops the video stream as the primary link comes and goes, and can add a peer-to-peer
 * channel by hole punching. Every send, bitrate, window and statistics method picks its route the
 * same way: the peer channel is used only when P2P is enabled, a peer session exists and it
 * reports a connected state; otherwise the call goes to ConnectionHub's active connection. Events
 * reach the app as numeric commands through eventSink. startClient must run before the primary
 * link connects, and stopClient tears down the stream, server link, audio and peer channel.
 */
package com.duowan.mobile.ipc;

import static com.duowan.mobile.util.YYLogger.BIZ_TAG;

import android.os.Messenger;

import com.duowan.mobile.connect.ConnectionBreakListener;
import com.duowan.mobile.connect.PrimaryConnectionListener;
import com.duowan.mobile.connect.ConnectionManager;
import com.duowan.mobile.fec.FecEncoder;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.p2p.HolePuncher;
import com.duowan.mobile.p2p.PunchListener;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.player.VideoPlayer;
import com.duowan.mobile.stats.StatRunner;
import com.duowan.mobile.transport.PacketNetChannel;
import com.duowan.mobile.transport.PeerChannel;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.videosdk.IPInfo;
import com.duowan.mobile.xiaomi.videosdk.RawVideoMemory;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.List;

public class VideoClient implements PrimaryConnectionListener, PunchListener {
	
    /**
     * Passed to the hole puncher in connectTo, so setCaller must run before connectTo.
     */
    private boolean caller = false;

	private boolean p2pEnabled = false;
	
	boolean p2pConnected = false;

    /**
     * Set by onPunchStarted and cleared on success or failure; while it is set, onDataReceived
     * forwards peer address data to it.
     */
    private HolePuncher holePunchListener = null;
    
    private PeerChannel p2pSession = null;
    private FecEncoder streamSession = null;

	/**
	 * Package-private so P2pStateHandler can send its break event through it.
	 */
	VideoCallbackSender eventSink = new VideoCallbackSender();

	private StatRunner videoStream;

	private FrameInfo videoDecoder = new FrameInfo();
	
	/**
	 * Stamped in startClient; startVideoStream hands the elapsed milliseconds to the stats runner.
	 */
	private long startTime;
	
	private boolean codeRateSwitch = false;

	private boolean relayMode = false;
	
	private ConnectionManager sessionManager = new ConnectionManager();
	
	/**
	 * Registers both this client and the stats runner with the connection manager, so both hear
	 * primary-link events; the runner reports through the same event sink.
	 */
	public VideoClient() {
		sessionManager.addListener(this);
		videoStream = new StatRunner(eventSink);
		sessionManager.addListener(videoStream);
	}
//--------------------------------------------------------------------------------主链路连接成功,send video
	private void startVideoStream() {
		// The running check turns a repeated primary connection into a no-op, so the type-5
		// handler is not registered twice and the stats runner is not restarted.
		if (!ConnectionHub.connManager.isRunning()) {
			ConnectionHub.connManager.startShow(80);
			
			YYLogger.debug(BIZ_TAG, "[PPackVideoStreamData]register proto handler.");
			
			ConnectionHub.getParserHolder().addRawHandler(5 /* video stream data */, new VideoDataReceiver(this));
			// With startClient at 1000 ms and the primary link up at 1800 ms, the runner starts
			// with 800.
			videoStream.start(System.currentTimeMillis()-startTime);
		}
	}
    /**
     * Reached from both onPrimaryEmpty and stopClient; besides dropping the handler and stats, it
     * disables the hub and releases the shared raw video memory.
     */
    private void stopVideoStream() {
		YYLogger.debug(BIZ_TAG, "[PPackVideoStreamData]remove proto handler.");
	
		videoStream.stop();

		ConnectionHub.getParserHolder().removeRawHandler(5 /* video stream data */);
        if (ConnectionHub.connManager.isRunning()) {
            ConnectionHub.connManager.stopShow();
		}

        ConnectionHub.setEnabled(false);
        RawVideoMemory.inst().release();
	}
	
	@Override
	public void onPrimaryChange() {
		YYLogger.info(BIZ_TAG, "onServerChange");
	}

	public void setBitrate(int bps) {
		// The peer channel gets the bitrate only when P2P is enabled, a session is held and it is
		// connected; every other case goes to the server connection.
		if ((!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState())
			ConnectionHub.getActiveConnection().setBitrate(bps);
		else
			p2pSession.setBitrate(bps);
	}
	
	public void setResolution(int width, int height) {
		YYLogger.info(BIZ_TAG, "setResolution: width=" + width + ", height=" + height);
	}
	
	public void prepare(int uid, int sid, int localMid, int remoteMid, int loginStamp, byte[] authInfo) {
		YYLogger.info(BIZ_TAG, "prepare: uid=" + uid + ", sid=" + sid + ", localMid=" + localMid + ", remoteMid=" + remoteMid + ", " +
				"loginStamp=" + loginStamp);
		videoDecoder.setFrameData(uid, sid, localMid, remoteMid, loginStamp, authInfo);
	}
	
	public void handleNetworkOp(int netStatus, List<IPInfo> ipList) {
		YYLogger.info(BIZ_TAG, "networkOP");
		sessionManager.updateIpList(netStatus, ipList);
	}

	public void setMessenger(Messenger messenger) {
		this.eventSink.setMessenger(messenger);
	}
//---------------------------------------------------------------------------连接 or 发送
	public void sendBuffer(VideoPlayer player, ByteBuffer buffer, int offset, int length) {
		eventSink.sendImage(buffer, offset, length);
	}

    @Override
    public void onPunchStarted(HolePuncher punchListener) {
        this.holePunchListener = punchListener;
        YYLogger.error(BIZ_TAG, "##p2p hole punch started...");
    }
    
    public void sendPacket(TransportPacket data) {
		// Queues the packet, unlike sendData, which writes it and returns the write result.
		if ((!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState())
			ConnectionHub.getActiveConnection().enqueue(data);
		else
			p2pSession.enqueue(data);
    }

	@Override
	public void onConnected(PeerChannel p2pSession) {
		// Clearing the puncher stops onDataReceived from forwarding; the new session's
		// P2pStateHandler later clears p2pConnected and sends 9001 on a break.
		this.holePunchListener = null;
		this.p2pSession = p2pSession;
		
		p2pSession.setListener(new P2pStateHandler(this));
		
		YYLogger.info(BIZ_TAG, "##p2p hole punch succeed!!!");
		// p2p connected event
		eventSink.sendCommand(9000);
		p2pConnected = true;
    }

	public void startClient(String config, int option1, int option2, int option3, int option4, int option5, int option6) {
		YYLogger.info(BIZ_TAG, "video-client start");
		// Must run before primary events arrive: it creates the encoder that getStreamSession
		// returns and stamps startTime before connect() opens the server link.
		streamSession = new FecEncoder();
		startTime = System.currentTimeMillis();
		ConnectionHub.getAudioSender().start();
		sessionManager.connect();
	}
	
    public void connectTo(SocketAddress peer) {
        // A fresh puncher reports back through onPunchStarted, onConnected or onPunchFailed on
        // this client.
        new HolePuncher(this).start(caller, peer, ConnectionHub.getConnProber());
    }

	public void onDataReceived(ByteBuffer buffer) {
		// Data that arrives while no punch is in progress is dropped.
		if (holePunchListener != null)
			holePunchListener.onPeerAddrInfo(buffer);
	}

	public void enableCodeRateSwitch(boolean bEnable) {
		YYLogger.info(BIZ_TAG, "enableCodeRateSwitch: bEnable=" + bEnable);
	}
    
//---------------------------------------------------------------------------------------连接成功
    @Override
    public void onPrimaryConnected() {/*primary connected */
		YYLogger.info(BIZ_TAG, "onVSConnected");
		// video server connected event
		eventSink.sendCommand(5003);
		
		// Runs after the 5003 event is sent.
		startVideoStream();
	}

	public void setP2pEnabled(boolean enableP2p) {
		YYLogger.info(BIZ_TAG, "enableP2p = " + enableP2p);
		p2pEnabled = enableP2p;
	}

	public boolean sendData(ByteBuffer data) {
		if ((!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState())
			return ConnectionHub.getActiveConnection().write(data);
		
		return p2pSession.write(data);
	}


	@Override
	public void onPrimaryEmpty() {
		YYLogger.info(BIZ_TAG, "onVSDisconnected");
		// video server disconnected event
		eventSink.sendCommand(5004);
		
		stopVideoStream();
	}

	public void setCodeRateSwitch(boolean bOpen) {
		codeRateSwitch = bOpen;
		
	}

    @Override
    public void onPunchFailed() {
        // Clears the puncher and session but leaves p2pConnected as it was.
        holePunchListener = null;
        p2pSession = null;

        YYLogger.error(BIZ_TAG, "##p2p hole punch failed.");
	}

	public void setRelayMode(boolean enabled) {
		this.relayMode = enabled;
	}

	public FecEncoder getStreamSession() {
		return streamSession;
	}

	public void setCaller(boolean isCaller) {
		YYLogger.info(BIZ_TAG, "setIsCaller = " + isCaller);
		this.caller = isCaller;
	}

	public VideoCallbackSender getEventSink() {
		return eventSink;
	}

	public ConnectionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * The manager itself serves as the break listener.
	 */
	public ConnectionBreakListener getVideoStateListener() {
		return sessionManager;
	}

	public FrameInfo getVideoDecoder() {
		return videoDecoder;
	}
	
//-------------------------------------------------------------------------------连接释放
	public void stopClient() {
		YYLogger.info(BIZ_TAG, "video-client stop");
		// Stream first, then server link, audio and peer channel; the stats reset and encoder
		// clear come last.
		stopVideoStream();
		sessionManager.disconnect();
		
		ConnectionHub.getAudioSender().stop();
		
		// Only a connected session is closed; p2pConnected is cleared either way, but the session
		// reference is kept.
		if (p2pSession != null && p2pSession.isConnectedState())
			p2pSession.close();
		p2pConnected = false;

		ConnectionHub.netStats.reset();
		// getStreamSession returns null from here until the next startClient.
		streamSession = null;
	}

	public boolean isP2pEnabled() {
		return p2pEnabled;
	}

	public boolean isP2pConnected() {
		return p2pConnected;
	}

	public boolean isCodeRateSwitch() {
		return codeRateSwitch;
	}

	public boolean isRelayMode() {
		// True whenever the peer route is in use; otherwise the value last given to setRelayMode.
		return (!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState() ? relayMode : true;
	}

	public int getBitrate() {
		return (!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState() ? ConnectionHub.getActiveConnection().getBitrate() : p2pSession.getBitrate();
	}

	public int getLossRate() {
		// Returns the route's own loss count as the loss rate.
		return (!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState() ? ConnectionHub.getActiveConnection().getLossCount() : p2pSession.getLossCount();
	}
	
	public int getRtt() {
		return (!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState() ? ConnectionHub.getActiveConnection().getRtt() : p2pSession.getRtt();
	}

	/**
	 * The window, in frames, of what may be in flight unacknowledged on the route in use.
	 */
	public void setSendWindowSize(int frames) {
		if ((!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState())
			ConnectionHub.getActiveConnection().setPacketLimit(frames);
		else
			p2pSession.setPacketLimit(frames);
	}

	/**
	 * True when traffic goes over a TCP server connection; the peer channel is UDP.
	 */
	public boolean isTcpMode() {
		return (!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState() ? ConnectionHub.getActiveConnection().isOpen() : p2pSession.isOpen();
	}

	/**
	 * Packets ask for acknowledgement only over UDP, where they may be lost; TCP delivers them.
	 */
	public boolean isAckEnabled() {
		return !isTcpMode();
	}

	public PacketNetChannel getP2pSession() {
		// Null unless the peer route is in use, even when a session object is held.
		return (!p2pEnabled) || p2pSession == null || !p2pSession.isConnectedState() ? null : p2pSession;
	}
}
