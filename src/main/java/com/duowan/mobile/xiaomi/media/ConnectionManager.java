/*
 * Manages one voice channel's media connections. It keeps a list of candidate servers, a map from
 * server address to open MediaConnector, and a map from sender uid to AudioPlayer. Most public
 * calls post Runnables to mHandler, so server-list edits, joins, quits and the 1000 ms
 * ConnectionCheckTask run one at a time on that handler's thread. Packet callbacks and the
 * PlayThread mixer reach the shared maps through locks on mConnectors, mPlayers, mSpeakers and
 * mixPlayerLock. The check task keeps the connector count at mConnectorNumber by posting
 * JoinChannelTask; with one connector it also has CheckSlaveTask probe a spare server that the
 * next join takes over. prepare() supplies the identity each new connector is built with, so it
 * should precede connect(); disconnect() posts QuitChannelTask, which tears everything down.
 */
package com.duowan.mobile.xiaomi.media;

import android.media.AudioTrack;
import android.os.Handler;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import com.duowan.mobile.xiaomi.utils.Utils;

public class ConnectionManager {
    private static final int CHECK_SLAVE_INTERVAL = 3000;
    private static final int CONNECTION_CHECK_INTERVAL = 1000;
    private static final int P2PPING3_INTERVAL = 5000;

    // whether the connection success event has been sent since the last prepare()
    boolean CONNECTION_SUCCESS_MSG_SENT = false;

    /**
     * Locked on the map itself by the voice handler, PlayThread, the state handler and the volume,
     * audio, stats and clear methods.
     */
    Map<Integer, AudioPlayer>          mPlayers        = null; // uid -> AudioPlayer
    /**
     * Uids published through sendSpeakerList; event 11 adds a uid, and events 9 and 10 remove it.
     */
    Set<Integer>                       mSpeakers       = null;
    AudioTrack                         mixPlayer       = null;
    /**
     * Guards mixPlayer between PlayThread writes and its release in disconnect().
     */
    Object                             mixPlayerLock   = new Object();

    /**
     * Candidate servers. Each entry's usedCount rises whenever a join or a slave probe picks it,
     * which spreads later picks over the list.
     */
    ArrayList<IPInfo>                  mServerAddressList = null;
    /**
     * Its own monitor serializes joins, quits, status events, the slave probe and outgoing voice
     * sends.
     */
    Map<IPInfo, MediaConnector>        mConnectors = null; // server ip, connector  
    private MediaStatsItem mStatsItem = null;

    /**
     * Read on every incoming packet. switchAudio sets it at once, before its posted player update
     * runs.
     */
    volatile boolean                   mAudioEnable        = true;
    /**
     * Set by connect() and cleared by disconnect() and release(); callbacks and tasks return early
     * while it is false.
     */
    volatile boolean                   mIsRunning        = false;

    /**
     * The serial queue that every task posted by this class runs on.
     */
    Handler                            mHandler        = null;
    int                                mUid            = 0;
    int                                mSid            = 0;
    int                                mSubSid         = 0;
    byte[]                             mCookie         = null;
    int                                mTimestamp      = 0;
    int                                mCookiekeyver   = 0;
    YYMediaService                     mYYMediaService = null;
    
    private UidListListener mPlayerChangeHandler = null;
    private LayoutListener mConnectEventHandler  = null;
    private StatsResultListener mReportStatHandler = null;
    
    /**
     * 640 zero bytes, played by the mixer as silence when it has nothing to mix.
     */
    byte[] emptyFrame = new byte[640];
    /**
     * Bytes per mix chunk: 320 16-bit samples, which is 20 ms at 16 kHz.
     */
    int chunkLength = 640;
    
    int mWorkingMode; 
    
    // The index of this connection manager
    public int mIndex;
    
    /**
     * Target number of connectors at the same time; ConnectionCheckTask acts only on 1 and 2.
     */
    int mConnectorNumber;
    
    /**
     * True while PlayThread should keep mixing. It is set when a second sender appears and cleared
     * by disconnect().
     */
    boolean mixPlaying = false;
    private long lastStatTimestamp;
    private boolean mAudioStatusBeforePause = false;
    
    int mJBPrefetch = 0;
    int mJBCapacity = 0;
    /**
     * Set by setJB; until then, new players use the defaults for their packet kind.
     */
    boolean mJBConfiged = false;
    
    // connector probed by CheckSlaveTask and taken over by the next JoinChannelTask
    MediaConnector slaveConnector;
    
    // Runnables
    public DataListener EncodedVoiceHandler = new DataListener(){
    	@Override
		public void onData(final byte[] data, int type, int rawDataLen, int nbsamples, int sampleRate, boolean reset) {
        	if (!mIsRunning) {
        		return;
        	}
        	
        	// Casting currentTimeMillis to int keeps only its low 32 bits, so the value wraps
        	// around and can be negative.
        	final int timestamp = (int)(System.currentTimeMillis());
        	synchronized (mConnectors) {
				// send voice data to at most two connectors
				int index = 0;
				// When more than two connectors are open, HashMap iteration order decides which
				// two get the frame.
				for (final MediaConnector conn : mConnectors.values()) {
					conn.sendVoiceData(
							data, type, rawDataLen, nbsamples, sampleRate, timestamp, reset);
		
					index++;
					if (index >= 2) {
						break;
					}
				}
			}
        }
    };

    /**
     * Same at-most-two fan-out as EncodedVoiceHandler, with the extra data and the frame number
     * passed through.
     */
    public EncodedDataExListener EncodedVoiceExHandler = new EncodedDataExListener(){
    	@Override
		public void onDataEx(final byte[] data, int type, byte[] exData, int rawDataLen, int nbsamples,
				int sampleRate, int frameNum, boolean reset) {
        	if (!mIsRunning) {
        		return;
        	}
        	
        	final int timestamp = (int)(System.currentTimeMillis());
        	synchronized (mConnectors) {
				// send voice data to at most two connectors
				int index = 0;
				for (final MediaConnector conn : mConnectors.values()) {
					conn.sendVoiceExData(
							data, type, exData, rawDataLen, nbsamples, sampleRate, frameNum, timestamp, reset);
		
					index++;
					if (index >= 2) {
						break;
					}
				}
			}
        }
    };

	/**
	 * Copies mSpeakers into an int array in the set's iteration order and hands it, together with
	 * mIndex, to the uid-list listener.
	 */
	final void sendSpeakerList() {
		int[] uidArray = new int[mSpeakers.size()];
		Iterator<Integer> iterator = mSpeakers.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			uidArray[index] = iterator.next();
			index++;
		}
		if (mPlayerChangeHandler != null) {
			mPlayerChangeHandler.onChange(mIndex, uidArray);
		}
	}

    ConnectionManager$VoiceDataHandlerMC mVoiceDataHandlerMC = new ConnectionManager$VoiceDataHandlerMC(this);
    
    // collects connection and player statistics and reports them
    final void gatherStatsData() {
      mStatsItem.mConnectStatsItem.clear();
      mStatsItem.mAudioPlayerStatsItem.clear();
      // timespan is the number of milliseconds since the previous gather, or since construction on
      // the first call.
      mStatsItem.timespan = System.currentTimeMillis() - lastStatTimestamp;
      lastStatTimestamp = System.currentTimeMillis();
      
      // Only connectors still in the map at gather time are reported, and null values are skipped.
      for (IPInfo ipinfo : mConnectors.keySet()) {
          MediaConnector conn = mConnectors.get(ipinfo);
          if (conn != null) {
              ConnectionStatsItem item = new ConnectionStatsItem();
              item.ip = conn.getCurrentAddr().getIP();
              item.tcpPort = conn.getTcpPort();
              item.udpConnected = conn.getUdpConnectionStat();
                                            
              item.udpPort = conn.getUdpPort();
              item.tcpBytesRead = conn.getTcpReadBytes();
              item.tcpBytesWrite = conn.getTcpWriteBytes();
              item.udpBytesRead = conn.getUdpReadBytes();
              item.udpBytesWrite = conn.getUdpWriteBytes();
              item.rttMS = conn.getRttMS();
              item.rttRS = conn.getRTTRS();
              item.ulVoiceSendCount = conn.getULVoiceSendCount();
              item.ulVoiceRecvCount = conn.getULVoiceRecvCount();
              item.peroidVoiceResentCount = conn.getVoicePeroidResentCount();
              item.peroidVoiceSendCount = conn.getVoicePeroidSentCount();
              mStatsItem.mConnectStatsItem.add(item);
          }
      }

      synchronized (mPlayers) {
	      if (mPlayers.size() != 0) {
	          for (Integer uid : mPlayers.keySet()) {
	              AudioPlayer player = mPlayers.get(uid);
	              if (player != null) {
	                  AudioPlayerStatsItem item = new AudioPlayerStatsItem();
	                  item.uid = uid;
	                  item.missingPackage = player.getMissingPackage();
	                  item.normalPackage = player.getNormalPackage();
	                  mStatsItem.mAudioPlayerStatsItem.add(item);
	              }
	          }
	      }
      }
      
      if (mReportStatHandler != null) {
    	  // The same MediaStatsItem is cleared and refilled on every call, so a listener that
    	  // keeps it will see later contents.
    	  mReportStatHandler.onResult(mIndex, mStatsItem);
      }
  }
    
    /**
     * Native mixer. PlayThread passes the number of filled inChunk slots, chunkLength and 16000,
     * plays outChunk afterwards, and plays silence when this returns false.
     */
    final native boolean mix(int count, int frameSize, int sampleRate);

    /**
     * Mixer input slots that PlayThread fills, one for each player with a non-empty chunk.
     */
    byte[][] inChunk;
    byte[] outChunk;
    
    /**
     * Turned on when the mixer starts and off in disconnect().
     */
    final native void enableNativeMixAecm(boolean enable);

    OnPlayerStateChangeHandler mOnPlayerChangeHandler = new OnPlayerStateChangeHandler(this);

    ConnectorStatusHandlerMC mConnectorStatusHandlerMC = new ConnectorStatusHandlerMC(this);

    SendStatsTask mSendStatsTask = new SendStatsTask();
    ConnectionCheckTask mConnectionCheckTask = new ConnectionCheckTask(this);
    SendP2pPing3Task mSendP2pPing3Task = new SendP2pPing3Task();
    private QuitChannelTask mQuitChannelTask = new QuitChannelTask(this);

    JoinChannelTask mJoinChannelTask = new JoinChannelTask(this, true);
    JoinChannelTask mJoinChannelNoTcpTask = new JoinChannelTask(this, false);
    CheckSlaveTask mCheckSlaveTask = new CheckSlaveTask(this);

    ReqPacketHandler mReqPacketHandler = new ReqPacketHandler(this);
    ReqPacketExHandler mReqPacketExHandler = new ReqPacketExHandler(this);

    class SendStatsTask implements Runnable {
        public void run() {
            // It only re-arms itself every 1000 ms; connect() starts it and disconnect() removes
            // it.
            mHandler.postDelayed(mSendStatsTask, 1000);
        }
    };

    class SendP2pPing3Task implements Runnable {
        public void run() {
            // Sends one ping round to every connector. It does not reschedule itself, so each
            // startSendP2pPing3 call gives one round.
            if (mIsRunning) {
                synchronized (mConnectors) {
                	for (IPInfo addr : mConnectors.keySet()) {
                		mConnectors.get(addr).sendP2pPing3();
                    }
                }
            }
        }
    }
    
    /**
     * Ticks since the last peer ping. ConnectionCheckTask adds one each second in forced mode, and
     * any ping resets it to 0.
     */
    AtomicInteger mP2pPingCount = new AtomicInteger(0);
    PingListener mPeerAliveListener = new PingListener() {
		@Override
		public void onPing() {
			mP2pPingCount.set(0);
		}
    	
    };
    public ErrorListener mRecordDevListener = new ErrorListener() {
		@Override
		public void onError() {
			YYLogger.error("yy-media", "RecordDevice error: no record data!");
			// A record device that delivers no data is reported to the layout listener as event
			// 906.
			sendMediaConnectionEvent(906, 0, 0);
		}
	};

    
    AudioPlayer.VadConfig mVadConfig;
    /**
     * 1280 bytes, twice chunkLength, because each 2-byte mono sample is written to both channels.
     */
    byte[] mStereoData;
    
    public ConnectionManager(int mIndex, int workingMode,
    		UidListListener playerChangeHandler,
            LayoutListener connectEventHandler,
            StatsResultListener reportStatHandler, 
            YYMediaService mediaService, 
            Handler handler) {
    	mPlayers        = new HashMap<Integer, AudioPlayer>();
        mSpeakers       = new HashSet<Integer>();
    	mServerAddressList = new ArrayList<IPInfo>();
    	mConnectors = new HashMap<IPInfo, MediaConnector>();
    	mStatsItem = new MediaStatsItem();
    	
    	this.mIndex = mIndex;
    	this.mWorkingMode = workingMode;
        
        // Starts with one connector; setConnectorNumber changes the target.
        this.mConnectorNumber = 1;
        this.mPlayerChangeHandler = playerChangeHandler;
        this.mConnectEventHandler = connectEventHandler;
        this.mReportStatHandler = reportStatHandler;
        this.mYYMediaService = mediaService;
        this.mHandler = handler;
        this.lastStatTimestamp = System.currentTimeMillis();
        
        mVadConfig = new AudioPlayer.VadConfig();
        // Default voice activity thresholds are 1000 ms for mute and 200 ms for voice;
        // setVadConfig overrides them.
        mVadConfig.MuteThresMs = 1000;
        mVadConfig.VoiceThresMs = 200;
        
        mStereoData = new byte[1280];
    }

    final void sendMediaConnectionEvent(int eventType, int eventTitle, int eventDesc) {
    	if (mConnectEventHandler != null) {
    		mConnectEventHandler.onChange(mIndex, eventType, eventTitle, eventDesc);
    	}
    }
    
    /**
     * A tool function to clear all AudioPlayer.
     *
     */

    final void clearAllPlayer() {
        MediaLog.logDebug(this, "Clean all player");
        // Stops each player but leaves its entry in mPlayers.
        synchronized (mPlayers) {
            for (int uid : mPlayers.keySet()) {
                AudioPlayer play = mPlayers.get(uid);
                play.stop();
            }
        }
    }
        
    // public api
    public void addServer(final IPInfo ss) {
    	// Server list edits are posted, so they apply in order with the join and quit tasks on the
    	// handler thread.
    	mHandler.post(new ConnectionManager$1AddServerTask(this, ss));
    }

    
    public void addServerList(final List<IPInfo> ss) {
    	mHandler.post(new ConnectionManager$1AddServerListTask(this, ss));
    }
      
    public void connect() {
    	// A second connect() while already running is ignored, which keeps a single
    	// ConnectionCheckTask chain.
    	if (mIsRunning) {
			MediaLog.logDebug(this, "should not post connectionCheckTask to Handler");
		} else {	
			MediaLog.logDebug(this, "Call Connect");
			
			mIsRunning = true;
			// Resetting the counter gives the new session the full ten-tick allowance before event
			// 905.
			mP2pPingCount.set(0);
			
			// The first check runs as soon as the handler reaches it, and after that it reposts
			// itself every 1000 ms.
			mHandler.post(mConnectionCheckTask);
			mHandler.postDelayed(mSendStatsTask, 1000);
		}
    }
    
    public void disconnect() {
		// Cleared first, so voice callbacks and posted tasks stop acting before teardown.
		mIsRunning = false;

		if (SdkConfig.getInstance().isDefaultEnabled()) {
			// Clearing mixPlaying lets PlayThread leave its loop. Because the track is released
			// under mixPlayerLock, the thread never writes to a released track.
			mixPlaying = false;
			enableNativeMixAecm(false);

			synchronized (mixPlayerLock) {
				if (mixPlayer != null) {
					mixPlayer.flush();
					mixPlayer.stop();
					mixPlayer.release();
					mixPlayer = null;
				}
			}
		}
    	
    	// post the disconnect event into a serial to avoid using mutex
		// add quitChannelTask
		mHandler.post(mQuitChannelTask);
		// The stats ticker is removed here; the connection check is removed later by
		// QuitChannelTask on the handler thread.
		mHandler.removeCallbacks(mSendStatsTask);
    }
    
    public void pause() {
    	// Saves the current audio state for resume(). Calling pause twice saves false the second
    	// time, so resume then keeps audio off.
    	mAudioStatusBeforePause = this.mAudioEnable;
    	switchAudio(false);
    }
    
    public void prepare(final int uid, final int sid, final int subSid,
             final byte[] cookie, final int timestamp, final int cookiekeyver) {
 		// Identity and cookie are applied on the handler thread, in order with the joins that read
 		// them.
 		mHandler.post(new ConnectionManager$1PrepareTask(this, uid, sid, subSid, cookie, timestamp, cookiekeyver));
    }
    
    public void release() {
        // Only clears the running flag; unlike disconnect(), it posts no teardown.
        mIsRunning = false;
    }
    
    public void removeServer(final IPInfo ss) {
    	mHandler.post(new ConnectionManager$1RemoveServerTask(this, ss));
    }

    public void removeServerList(final List<IPInfo> ss) {
    	mHandler.post(new ConnectionManager$1RemoveServerListTask(this, ss));
    }

    public void resetPeerPingCount() {
        YYLogger.info("yy-media", "cm->resetPeerPingCount.");
        mP2pPingCount.set(0);
    }

    public void resetServerList(final List<IPInfo> ss) {
    	mHandler.post(new ConnectionManager$1ResetServerListTask(this, ss));
    }
    
	/**
	 * Pushes the new subSid straight to the open connectors without posting. mSubSid is not
	 * changed, so connectors that JoinChannelTask builds later still get the value from prepare().
	 */
	public void resetSubSid(final int newSubsid) {
		synchronized (mConnectors) {
			if (mConnectors.size() == 0) {
				return;
			}
			
			for (IPInfo addr : mConnectors.keySet()) {
				mConnectors.get(addr).resetSubSid(newSubsid);
			}
		}

	}

	/**
	 * re-sume 前状态
	 */
    public void resume() {
    	// Restores the state pause() saved, which is false if pause() was never called. Nothing
    	// happens while not running.
    	this.switchAudio(mAudioStatusBeforePause);
    }

    /**
     * Same as setConnectorNumber without the log line; ConnectionCheckTask reads the new value on
     * its next tick.
     */
    public void setConnectionNumber(int connectionNumber) {
    	mConnectorNumber = connectionNumber;
    }
    
    public void setConnectorNumber(int connectionNumber) {
    	MediaLog.logDebug(this, "Set connection number to " + connectionNumber);
    	mConnectorNumber = connectionNumber;
    }
    
    public void setJB(int jbPrefetch, int jbCapacity) {
    	// Stored for players created from now on; the voice handler reads these values only when
    	// it creates a player.
    	mJBPrefetch = jbPrefetch;
    	mJBCapacity = jbCapacity;
    	
    	mJBConfiged = true;
    	
    	MediaLog.logDebug(this, "set jb " + jbPrefetch 
    			+ "/" + jbCapacity);
    }
    
    public void setVadConfig(int muteThresMs, int voiceThresMs) {
    	// Changes the single VadConfig instance that is passed to each new player's setupPlayer.
    	mVadConfig.MuteThresMs = muteThresMs;
        mVadConfig.VoiceThresMs = voiceThresMs;
    }

    public void setVolLevel(int vol) {
    	// Ignored while stopped. Only players present now get the volume, because the voice
    	// handler does not give it to players it creates later.
    	if (!mIsRunning) {
			return;
		}
    	
    	synchronized (mPlayers) {
            for (int uid : mPlayers.keySet()) {
                AudioPlayer play = mPlayers.get(uid);
                play.setVolume(vol);
            }
    	}
    }
    
    public void startSendP2pPing3() {
    	if (mIsRunning) {
    		// Posted only while running.
    		mHandler.post(mSendP2pPing3Task);
    	}
    }
    public void stopSendP2pPing3() {
    	// Removes a ping round that is still queued; a round that is already running completes.
    	mHandler.removeCallbacks(mSendP2pPing3Task);
    }

    public void switchAudio(final boolean enable) {    	
    	if (!mIsRunning) {
			return;
		}
    	
    	// Set before posting so incoming packets are dropped or accepted at once; the posted part
    	// then updates players and connectors.
    	this.mAudioEnable = enable;
      	
    	mHandler.post(new Runnable(){
    		@Override
			public void run() {
     			MediaLog.logDebug(this, "switch Audio " + enable);
            	
    	    	synchronized (mPlayers) {
    	            for (int uid : mPlayers.keySet()) {
    	                AudioPlayer play = mPlayers.get(uid);
    	                play.enable = mAudioEnable;
    	            }
    	    	}
    	
    	    	synchronized (mConnectors) {
    	    		if (mConnectors.size() == 0) {
    	    			return;
    	    		}

    	    		for (IPInfo addr : mConnectors.keySet()) {
    	    			// Each connector is told the requested state; when the map is empty, the
    	    			// runnable returns before this loop.
    	    			mConnectors.get(addr).switchAudio(enable);
    	    		}
    			}
    		}
    	});
    }

    /**
     * Forwards a request for a missing extended-voice packet, identified by sender from and
     * sequence seq, to every connector on the handler thread.
     */
    static class ReqPacketExHandler
        implements RequestListener
    {

        @Override
    	public void onReq(final int from, final int seq) {
            if (manager.mIsRunning) {
            	manager.mHandler.post(new Runnable(){

    				@Override
    				public void run() {
    					for(MediaConnector connector:manager.mConnectors.values()){
    						connector.reqPacketEx(from, seq);
    					}
    				}

            	});
            }
        }

        final ConnectionManager manager;

        ReqPacketExHandler(ConnectionManager manager)
        {
            this.manager = manager;
        }

    }

    /**
     * Forwards a request for a missing plain-voice packet, identified by sender from and sequence
     * seq, to every connector on the handler thread.
     */
    static class ReqPacketHandler
        implements RequestListener
    {

        @Override
        public void onReq(final int from, final int seq)
        {
            if(manager.mIsRunning)
                manager.mHandler.post(new Runnable() {

                	@Override
                    public void run() {
    					for (MediaConnector mc : manager.mConnectors.values()) {
    						mc.reqPacket(from, seq);
    					}
    				}


                });
        }

        final ConnectionManager manager;

        ReqPacketHandler(ConnectionManager manager)
        {
            this.manager = manager;
        }

    }

    /**
     * Tears the channel down on the handler thread. It resets the peer ping counter, disconnects
     * and forgets every connector, ends any slave probe and stops all players.
     */
    static class QuitChannelTask
        implements Runnable
    {

        public void run()
        {
            MediaLog.logDebug(this, (new StringBuilder()).append("INFO: ").append(manager.mIndex).append(" Quit Channel, clear all tasks").toString());
            // Removed first, so a queued check cannot post new joins while the connectors are
            // being dropped.
            manager.mHandler.removeCallbacks(manager.mConnectionCheckTask);
            manager.mP2pPingCount.set(0);
            synchronized(manager.mConnectors)
            {
                for(Iterator iterator = manager.mConnectors.keySet().iterator(); iterator.hasNext();)
                {
                    IPInfo mc = (IPInfo)iterator.next();
                    manager.mConnectors.get(mc).disconnect();
                }

                // The map is cleared after the loop, because removing entries while iterating
                // keySet would throw.
                manager.mConnectors.clear();
            }
            if(manager.slaveConnector != null)
            {
                // Dropping the probe keeps the next JoinChannelTask after a reconnect from taking
                // over its address.
                manager.slaveConnector.stopCheckTask();
                manager.slaveConnector = null;
            }
            manager.clearAllPlayer();
        }

        final ConnectionManager manager;

        QuitChannelTask(ConnectionManager manager)
        {
            this.manager = manager;
        }
    }

    /**
     * Reacts to player events. Event 9 releases the player and removes it from both collections,
     * 10 removes the uid from the speakers, and 11 adds it; each one republishes the speaker list.
     */
    static class OnPlayerStateChangeHandler
        implements StateListener
    {

        public void stateChange(int uid, int Event)
        {
            if(Event == 9)
            {
                synchronized(manager.mPlayers)
                {
                    AudioPlayer p = manager.mPlayers.get(uid);
                    if(p != null)
                    {
                        MediaLog.logDebug(this, (new StringBuilder()).append("release player ").append(uid).toString());
                        p.release();
                    }
                    // With the null check above, this guard lets event 9 arrive for a uid that is
                    // already gone; the speaker list is still republished.
                    if(manager.mPlayers.containsKey(uid))
                    {
                        manager.mPlayers.remove(Integer.valueOf(uid));
                        manager.mSpeakers.remove(Integer.valueOf(uid));
                        if(SdkConfig.getInstance().isDefaultEnabled());
                    }
                    manager.sendSpeakerList();
                }
            } else
            if(Event == 10)
                synchronized(manager.mSpeakers)
                {
                    manager.mSpeakers.remove(Integer.valueOf(uid));
                    MediaLog.logDebug(this, (new StringBuilder()).append("mute uid:").append(uid).toString());
                    manager.sendSpeakerList();
                }
            else
            if(Event == 11)
                synchronized(manager.mSpeakers)
                {
                    manager.mSpeakers.add(Integer.valueOf(uid));
                    MediaLog.logDebug(this, (new StringBuilder()).append("un-mute uid:").append(uid).toString());
                    manager.sendSpeakerList();
                }
        }

        final ConnectionManager manager;

        OnPlayerStateChangeHandler(ConnectionManager manager)
        {
            this.manager = manager;
        }
    }

    /**
     * Starts a probe connector to a spare server so a later join can switch to it. It does nothing
     * while a probe exists. A connector count other than 1 is logged and another check is
     * scheduled in 3000 ms, but this run still goes on to pick a server.
     */
    static class CheckSlaveTask
        implements Runnable
    {

        public void run()
        {
            if(manager.slaveConnector != null)
                return;
            synchronized(manager.mConnectors)
            {
                if(manager.mConnectors.size() != 1)
                {
                    MediaLog.logErrorWithSource(this, "checkint slave MS should start working when the size is 1");
                    manager.mHandler.postDelayed(manager.mCheckSlaveTask, 3000L);
                }
                int minUsedCount = 0x7fffffff;
                int minUsedIndex = -1;
                // Picks the least used server that has no connector, and a tie keeps the lowest
                // index. Example: usedCount 3, 1, 1 with index 0 connected picks index 1.
                for(int index = 0; index < manager.mServerAddressList.size(); index++)
                {
                    if(manager.mConnectors.keySet().contains(manager.mServerAddressList.get(index)))
                        continue;
                    if(manager.mServerAddressList.get(index).usedCount < minUsedCount)
                    {
                        minUsedCount = manager.mServerAddressList.get(index).usedCount;
                        minUsedIndex = index;
                    }
                }

                // -1 means every server already has a connector or the list is empty, so no probe
                // starts.
                if(minUsedIndex != -1)
                {
                    IPInfo targetAddr = manager.mServerAddressList.get(minUsedIndex);
                    manager.mServerAddressList.get(minUsedIndex).usedCount++;
                    // The probe is built from the current identity with true as its last argument
                    // and started in check mode; it is never put into mConnectors.
                    manager.slaveConnector = new MediaConnector(manager.mUid, manager.mSid, manager.mSubSid, manager.mCookie, manager.mTimestamp, manager.mCookiekeyver, targetAddr, manager.mVoiceDataHandlerMC, manager.mConnectorStatusHandlerMC, manager.mYYMediaService.isVoiceSplited(), true);
                    manager.slaveConnector.startCheck();
                }
            }
        }

        final ConnectionManager manager;

        CheckSlaveTask(ConnectionManager manager)
        {
            this.manager = manager;
        }
    }

    /**
     * Handles connector status events under the mConnectors lock. Event 901 reports the first
     * successful connection of a session, and 903 drops the connector so the next check tick joins
     * again.
     */
    static class ConnectorStatusHandlerMC
        implements ConnStatusListener
    {

        public void onConnStatusChange(int Event, IPInfo ipinfo)
        {
            if(Event == 901)
            {
                synchronized(manager.mConnectors)
                {
                    // An address with no connector in the map leaves conn null; the exception from
                    // reading its mode lands in the catch, and no event is sent.
                    MediaConnector conn = manager.mConnectors.get(ipinfo);
                    try
                    {
                        if(conn.mConnMode == 1)
                            MediaLog.logDebug(this, (new StringBuilder()).append("tcp Connected to media server ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                        else
                            MediaLog.logDebug(this, (new StringBuilder()).append("udp Connected to media server ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                        // The flag, which each prepare resets, lets only the first connection of a
                        // session send event 901; a second connector's success is only logged.
                        if(!manager.CONNECTION_SUCCESS_MSG_SENT)
                        {
                            MediaLog.logDebug(this, "Send connection succ message");
                            manager.sendMediaConnectionEvent(901, 0, 0);
                            manager.CONNECTION_SUCCESS_MSG_SENT = true;
                        } else
                        {
                            MediaLog.logDebug(this, "Already send successful MSG to ChannelService, do nothing");
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } else
            if(Event == 903)
                synchronized(manager.mConnectors)
                {
                    try
                    {
                        MediaConnector conn = manager.mConnectors.get(ipinfo);
                        if(conn != null)
                        {
                            if(conn.mConnMode == 1)
                                MediaLog.logDebug(this, (new StringBuilder()).append("TCP Disconnect with ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                            else
                            if(conn.mConnMode == 2)
                                MediaLog.logDebug(this, (new StringBuilder()).append("UDP Disconnect with ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                            // The connector is disconnected and removed before event 903 goes out,
                            // so listeners already see the smaller map.
                            conn.disconnect();
                            manager.mConnectors.remove(ipinfo);
                            MediaLog.logDebug(this, (new StringBuilder()).append("Remove MediaConnector ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                            manager.sendMediaConnectionEvent(903, 0, 0);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
        }

        final ConnectionManager manager;

        ConnectorStatusHandlerMC(ConnectionManager manager)
        {
            this.manager = manager;
        }
    }

    /**
     * Opens one connector and puts it into mConnectors. The address is either the one a slave
     * probe has found or the least used unconnected server. Two instances exist: one passes true
     * as the connector's last argument and the other passes false.
     */
    static class JoinChannelTask
        implements Runnable
    {
    	public JoinChannelTask(ConnectionManager manager, boolean connTcpOnly) {
    			this.manager = manager;
    			// connTcpOnly is stored as connectTcp and handed to each MediaConnector this task
    			// creates; ConnectionCheckTask reads it back from the connector.
    			connectTcp = connTcpOnly;
    	}

    	@Override
        public void run()
        {
            // Join tasks left in the queue after disconnect() return here without connecting.
            if(!manager.mIsRunning)
            {
                MediaLog.logDebug(this, "is not running, quit");
                return;
            }
            MediaLog.logDebug(this, (new StringBuilder()).append("INFO: ").append(manager.mIndex).append(" JoinChannelTask started").toString());
            synchronized(manager.mConnectors)
            {
                IPInfo targetAddr;
                if(manager.slaveConnector != null)
                {
                    targetAddr = manager.slaveConnector.getCurrentAddr();
                    // Mode 2 reuses the last UDP port; any other mode reuses the last TCP port.
                    if(manager.slaveConnector.mConnMode == 2)
                        targetAddr.setUseLastUdpPort(true);
                    else
                        targetAddr.setUseLastTcpPort(true);
                    // The probe is stopped and dropped so that CheckSlaveTask may start a new one.
                    manager.slaveConnector.stopCheckTask();
                    manager.slaveConnector = null;
                } else
                {
                    // index starts at 0, so if every address is already connected, the first address
                    // is chosen. An empty list ends the task without creating a connector.
                    if(manager.mServerAddressList.size() == 0)
                    {
                        MediaLog.logDebug(this, "server address list is empty, quit");
                        return;
                    }
                    int min = 0x7fffffff;
                    int index = 0;
                    // Same least-used rule as CheckSlaveTask, and a tie keeps the lowest index.
                    // Example: usedCount 0, 0 picks index 0, whose count becomes 1; if that
                    // connector is later lost, the next pick goes to index 1.
                    for(int i = 0; i < manager.mServerAddressList.size(); i++)
                    {
                        if(manager.mConnectors.keySet().contains(manager.mServerAddressList.get(i)))
                            continue;
                        if(manager.mServerAddressList.get(i).usedCount < min)
                        {
                            min = manager.mServerAddressList.get(i).usedCount;
                            index = i;
                        }
                    }

                    targetAddr = manager.mServerAddressList.get(index);
                    manager.mServerAddressList.get(index).usedCount++;
                }
                MediaLog.logDebug(this, (new StringBuilder()).append("INFO: ").append(manager.mIndex).append(" TRY Join Channel with IP : ").append(Utils.intToIpString(targetAddr.getIP())).toString());
                // Built from the identity set by prepare(); without a prepare it passes zeros and
                // a null cookie.
                MediaConnector con = new MediaConnector(manager.mUid, manager.mSid, manager.mSubSid, manager.mCookie, manager.mTimestamp, manager.mCookiekeyver, targetAddr, manager.mVoiceDataHandlerMC, manager.mConnectorStatusHandlerMC, manager.mYYMediaService.isVoiceSplited(), connectTcp);
                // Pings from the peer reset mP2pPingCount through mPeerAliveListener.
                con.setPeerAliveListener(manager.mPeerAliveListener);
                con.connect();
                // Putting the connector into the map at once makes the next check tick count it,
                // even before it has connected.
                manager.mConnectors.put(targetAddr, con);
            }
        }

        private boolean connectTcp;
        final ConnectionManager manager;


    }

    /**
     * Reposts itself every 1000 ms until QuitChannelTask removes it. Each tick posts join tasks
     * while the connector count is below mConnectorNumber, and in forced mode it raises event 905
     * when no peer ping has come for more than ten ticks.
     */
    static class ConnectionCheckTask
        implements Runnable
    {

        public void run()
        {
            try
            {
                synchronized(manager.mConnectors)
                {
                    int connectorSize = manager.mConnectors.size();
                    if(connectorSize != manager.mConnectorNumber)
                        if(connectorSize < manager.mConnectorNumber)
                        {
                            // One connector wanted: a join with true as its last argument, then a
                            // slave probe. The probe runs after the join in queue order, when the
                            // map usually holds that single connector.
                            if(manager.mConnectorNumber == 1)
                            {
                                MediaLog.logVerbose(this, "Add JoinChannel task");
                                manager.mHandler.post(manager.mJoinChannelTask);
                                manager.mHandler.post(manager.mCheckSlaveTask);
                            } else
                            if(manager.mConnectorNumber == 2)
                                if(connectorSize == 0 && manager.mServerAddressList.size() > 1)
                                {
                                    // Two connectors wanted, none open and at least two servers:
                                    // one join of each kind is posted.
                                    MediaLog.logVerbose(this, "Add sync join Channel task");
                                    manager.mHandler.post(manager.mJoinChannelTask);
                                    manager.mHandler.post(manager.mJoinChannelNoTcpTask);
                                } else
                                if(connectorSize == 1 && manager.mServerAddressList.size() > 1)
                                {
                                    // One connector open: the missing kind is added, judged by the
                                    // open connector's connectTcp.
                                    Iterator iterator = manager.mConnectors.keySet().iterator();
                                    while(iterator.hasNext()) 
                                    {
                                        IPInfo connectedAddr = (IPInfo)iterator.next();
                                        if(manager.mConnectors.get(connectedAddr).connectTcp)
                                        {
                                            MediaLog.logVerbose(this, "Add joinChannel master Task");
                                            manager.mHandler.post(manager.mJoinChannelNoTcpTask);
                                        } else
                                        {
                                            MediaLog.logVerbose(this, "Add joinChannel slave task");
                                            manager.mHandler.post(manager.mJoinChannelTask);
                                        }
                                    }
                                } else
                                if(connectorSize == 0 && manager.mServerAddressList.size() == 1)
                                {
                                    // With a single server only the join passing true is posted. A
                                    // connector count equal to the list size is accepted, and any
                                    // other mismatch is logged.
                                    MediaLog.logVerbose(this, "Add joinChannel Task");
                                    manager.mHandler.post(manager.mJoinChannelTask);
                                } else
                                if(connectorSize != manager.mServerAddressList.size())
                                    MediaLog.logErrorWithSource(this, "Connection number error");
                        } else
                        {
                            // Having more connectors than wanted is only logged; none is closed.
                            MediaLog.logDebug(this, "OOPs...");
                        }
                }
            }
            catch(Exception e)
            {
                // An exception here is logged, and the ping check and the rescheduling below still
                // run.
                MediaLog.logDebug(this, e.toString());
            }
            // The counter grows only in forced mode. The 11th tick without a ping, and every tick
            // after it, sends event 905 until a ping resets the count.
            if(SdkConfig.getInstance().isForced() && manager.mP2pPingCount.incrementAndGet() > 10)
            {
                YYLogger.warn("yy-debug", "MediaSDK peer2peer connection break!");
                manager.sendMediaConnectionEvent(905, 0, 0);
            }
            // Reposted on every tick; the removeCallbacks in QuitChannelTask is what ends the
            // chain.
            manager.mHandler.postDelayed(manager.mConnectionCheckTask, 1000L);
        }

        final ConnectionManager manager;

        ConnectionCheckTask(ConnectionManager manager)
        {
            this.manager = manager;
        }
    }
}
