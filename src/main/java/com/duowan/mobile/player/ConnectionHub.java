/*
 * Static registry of the networking objects shared across the process: the VideoClient, the
 * selector loop, the P2P sender, the command dispatcher, the rate controller, the encoder, the
 * stats provider and a buffer pool. The static initializer registers two command handlers, creates
 * the player and the pool, and binds the encoder to the rate controller. All of this is therefore
 * in place when the class is first used. Several getters reach through the VideoClient, so the
 * active connection comes from its session manager and the login FrameInfo from its video decoder.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.codec.Encoder;
import com.duowan.mobile.codec.VideoEncoder;
import com.duowan.mobile.connect.ConnectionBreakListener;
import com.duowan.mobile.ipc.FrameInfo;
import com.duowan.mobile.ipc.RateController;
import com.duowan.mobile.ipc.VideoClient;
import com.duowan.mobile.net.CommandDispatcher;
import com.duowan.mobile.net.P2pSender;
import com.duowan.mobile.net.VoicePkgNumHandler;
import com.duowan.mobile.net.WrappedCmdHandler;
import com.duowan.mobile.pool.ByteBufPool;
import com.duowan.mobile.stats.StatsProvider;
import com.duowan.mobile.transport.PacketNetChannel;
import com.duowan.mobile.transport.SelectorLoop;

public class ConnectionHub 
{
    private static VideoClient connState = new VideoClient();
    private static SelectorLoop audioSender = new SelectorLoop();
    private static P2pSender statsHolder = new P2pSender();
    private static CommandDispatcher parserHolder = new CommandDispatcher();
    public static final VideoPlayer connManager;
    /**
     * This field is public and writable, so it can be changed directly as well as through
     * setEnabled. It starts out false.
     */
    public static boolean enabled;
    private static RateController connProber;
    private static VideoEncoder videoEncoder;
    public static StatsProvider videoSink;
    public static final ByteBufPool netStats;

    static
    {
        // The handlers are registered once, at class load, so they are present before any caller
        // obtains the dispatcher.
        parserHolder.addHandler(0x35C02, new VoicePkgNumHandler());
        parserHolder.addHandler(0x36B202, new WrappedCmdHandler());
        connManager = new VideoPlayer(0);
        enabled = false;
        connProber = new RateController();
        videoEncoder = new VideoEncoder();
        // The encoder is bound before either object is reachable through a getter.
        connProber.bindEncoder(videoEncoder);
        videoSink = new StatsProvider();
        netStats = new ByteBufPool(0x434, 60);
    }

    public static VideoClient getConnState()
    {
        return connState;
    }

    public static void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public static SelectorLoop getAudioSender()
    {
        return audioSender;
    }

    /**
     * Returns whatever break listener the VideoClient currently holds, looked up on each call.
     */
    public static ConnectionBreakListener getConnCallback()
    {
        return connState.getVideoStateListener();
    }

    public static PacketNetChannel getActiveConnection()
    {
        // Looks up the primary through the session manager on every call instead of caching it, so
        // callers get whichever channel is current.
        return connState.getSessionManager().getPrimaryConnection();
    }

    public static FrameInfo getConnProber()
    {
        return connState.getVideoDecoder();
    }

    public static P2pSender getStatsHolder()
    {
        return statsHolder;
    }

    public static CommandDispatcher getParserHolder()
    {
        return parserHolder;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static RateController getConnProberInfo()
    {
        return connProber;
    }

    public static Encoder getVideoEncoder()
    {
        return videoEncoder;
    }
}
