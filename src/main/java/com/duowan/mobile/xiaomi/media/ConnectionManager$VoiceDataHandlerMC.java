/*
 * Receives voice packets from every MediaConnector and routes them to one AudioPlayer per sending
 * uid, creating a player on first contact. Creation runs under the mPlayers lock. It checks the
 * codec type, evicts the least recently active player when the configured limit is reached, and
 * sizes the jitter buffer. In default-enabled mode it moves playback to the PlayThread mixer once
 * a second sender appears. Frames are then queued outside the lock and passed to the FEC receiver,
 * which also gets the separate FEC packets.
 */
package com.duowan.mobile.xiaomi.media;

import android.media.AudioTrack;

import com.duowan.mobile.xiaomi.media.fec.FecReceiver;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import java.util.Iterator;

class ConnectionManager$VoiceDataHandlerMC
    implements VoiceListener
{

    /**
     * Handles plain voice packets; res.from is the key for both the player lookup and the creation
     * of a new player.
     */
    public void onVoiceData(MediaProto.ChatQualityVoiceRes res, IPInfo fromAddr)
    {
        // Both flags are volatile, so switchAudio(false) or disconnect() take effect on the next
        // packet without any locking.
        if(!manager.mIsRunning || !manager.mAudioEnable)
            return;
        AudioPlayer player;
        synchronized(manager.mPlayers)
        {
            player = manager.mPlayers.get(res.from);
            if(player == null)
            {
                // Only these codec types may create a player. A new sender using any other type is
                // logged, its packet is dropped and no player is created.
                if(res.type != 0 && res.type != 21 && res.type != 23 && res.type != 2 && res.type != 5 && res.type != 7)
                {
                    MediaLog.logErrorWithSource(this, (new StringBuilder()).append("codec type not support: ").append(res.type).toString());
                    return;
                }
                // getMinCount works as the cap on players here: at or above it, one existing
                // player is stopped before the new one is made.
                if(manager.mPlayers.size() >= SdkConfig.getInstance().getMinCount())
                {
                    // stop the player that has been inactive the longest
                    AudioPlayer toBeRemove = null;
                    AudioPlayer p;
                    // The update clause also runs after continue, so the first player is compared
                    // with itself and kept. After that the earlier timestamp wins, and a tie keeps
                    // the player met first in HashMap order. Example: timestamps 500, 300, 300
                    // pick the first player with 300.
                    for(Iterator iterator = manager.mPlayers.values().iterator(); iterator.hasNext(); toBeRemove = p.getActiveTimestamp() < toBeRemove.getActiveTimestamp() ? p : toBeRemove)
                    {
                        p = (AudioPlayer)iterator.next();
                        if(toBeRemove == null)
                        {
                            toBeRemove = p;
                            continue;
                        }
                    }

                    // This method does not remove the stopped player's map entry;
                    // OnPlayerStateChangeHandler removes entries on event 9.
                    toBeRemove.stop();
                }
                player = new AudioPlayer(res.from, manager.mWorkingMode);
                int jbPrefetch;
                int jbCapacity;
                // setJB values apply only to players created after it is called. Without it, plain
                // voice uses a prefetch of 6 and a capacity of 12.
                if(manager.mJBConfiged)
                {
                    jbPrefetch = manager.mJBPrefetch;
                    jbCapacity = manager.mJBCapacity;
                } else
                {
                    jbPrefetch = 6;
                    jbCapacity = 12;
                }
                // Plain voice passes false and a fixed 4 here, where onVoiceExData passes true and
                // res.fnum.
                if(player.setupPlayer(res.type, jbPrefetch, jbCapacity, false, manager.mVadConfig, 4))
                {
                    if(SdkConfig.getInstance().isDefaultEnabled())
                    {
                        // The first sender plays directly. A second sender moves playback to the
                        // mixer, and later senders are added without setPlaying being called.
                        if(manager.mPlayers.size() == 0)
                        {
                            player.setPlaying(true);
                        } else
                        if(manager.mPlayers.size() == 1 && !manager.mixPlaying)
                        {
                            // With exactly one entry in the map, the first key is that sole
                            // player. It stops playing on its own so the mixer can take over its
                            // output.
                            int key = manager.mPlayers.keySet().iterator().next();
                            AudioPlayer playing = manager.mPlayers.get(key);
                            playing.setPlaying(false);
                            // These are Android channel masks: 4 is mono output and 12 is stereo,
                            // matching the PlayThread's mono or duplicated-stereo writes.
                            int mixPlayerChannel = 4;
                            if(SdkConfig.getInstance().isFirstEnabled())
                                mixPlayerChannel = 12;
                            // Any earlier mix track is released before it is replaced.
                            if(manager.mixPlayer != null)
                                manager.mixPlayer.release();
                            // The track is 16 kHz 16-bit PCM in streaming mode with a 3840-byte
                            // buffer, which holds six 640-byte mix chunks.
                            manager.mixPlayer = new AudioTrack(0, 16000, mixPlayerChannel, 2, 3840, 1);
                            // Queuing 3840 bytes of silence before play() means playback starts on
                            // buffered audio rather than an empty buffer; at mono that is 1920
                            // samples, or 120 ms.
                            manager.mixPlayer.write(new byte[3840], 0, 3840);
                            manager.mixPlayer.play();
                            // mixPlaying is set before the thread starts because the thread's loop
                            // exits as soon as it reads false.
                            manager.enableNativeMixAecm(true);
                            manager.mixPlaying = true;
                            (new ConnectionManager$PlayThread(manager)).start();
                        }
                    } else
                    {
                        player.setPlaying(true);
                    }
                    // State events go to OnPlayerStateChangeHandler, and missing-packet requests
                    // go to ReqPacketHandler, which forwards them to every connector.
                    player.setHandler(manager.mOnPlayerChangeHandler);
                    player.setIReqMissingPacket(manager.mReqPacketHandler);
                    // The player is registered only after a successful setup.
                    manager.mPlayers.put(res.from, player);
                    player.play();
                } else
                {
                    MediaLog.logDebug(this, "Error setup player, do nothing");
                }
            } else
            if(player.codec != res.type)
            {
                // A sender that switches codec has its player stopped and this packet dropped; no
                // replacement is created in this call.
                player.stop();
                return;
            }
        }
        // This runs outside the mPlayers lock, so other senders' lookups and the mixer's
        // collection of chunks do not wait on it.
        player.putData(new VoiceFrame(res));
        // Refreshing the timestamp on every packet keeps active senders from being chosen for
        // eviction.
        player.updateActiveTimestamp();
        // The raw packet and its sequence number also go to the FEC receiver, together with the
        // address the packet came from.
        fecReceiver.receiveData(res.rawPacket, res.seq, res.from, fromAddr);
    }

    
    /**
     * Same flow as onVoiceData, for extended voice packets. It differs in the accepted codec, the
     * jitter buffer defaults, the setup arguments and the missing-packet handler.
     */
    public void onVoiceExData(MediaProto.ChatQualityVoiceExRes res, IPInfo fromAddr)
    {
        if(!manager.mIsRunning || !manager.mAudioEnable)
            return;
        AudioPlayer player;
        synchronized(manager.mPlayers)
        {
            player = manager.mPlayers.get(res.from);
            if(player == null)
            {
                // Only codec type 2 can create an extended-voice player.
                if(res.type != 2)
                {
                    MediaLog.logErrorWithSource(this, (new StringBuilder()).append("codec type not support for voiceEx: ").append(res.type).toString());
                    return;
                }
                if(manager.mPlayers.size() >= SdkConfig.getInstance().getMinCount())
                {
                    // stop the player that has been inactive the longest
                    AudioPlayer toBeRemove = null;
                    AudioPlayer p;
                    for(Iterator iterator = manager.mPlayers.values().iterator(); iterator.hasNext(); toBeRemove = p.getActiveTimestamp() < toBeRemove.getActiveTimestamp() ? p : toBeRemove)
                    {
                        p = (AudioPlayer)iterator.next();
                        if(toBeRemove == null)
                        {
                            toBeRemove = p;
                            continue;
                        }
                    }

                    toBeRemove.stop();
                }
                player = new AudioPlayer(res.from, manager.mWorkingMode);
                int jbPrefetch;
                int jbCapacity;
                if(manager.mJBConfiged)
                {
                    jbPrefetch = manager.mJBPrefetch;
                    jbCapacity = manager.mJBCapacity;
                } else
                {
                    // When setJB was never called, extended voice gets a larger jitter buffer:
                    // prefetch 8 and capacity 24.
                    jbPrefetch = 8;
                    jbCapacity = 24;
                }
                // Passes true and res.fnum, where plain voice passes false and 4.
                if(player.setupPlayer(res.type, jbPrefetch, jbCapacity, true, manager.mVadConfig, res.fnum))
                {
                    if(SdkConfig.getInstance().isDefaultEnabled())
                    {
                        if(manager.mPlayers.size() == 0)
                        {
                            player.setPlaying(true);
                        } else
                        if(manager.mPlayers.size() == 1 && !manager.mixPlaying)
                        {
                            int key = manager.mPlayers.keySet().iterator().next();
                            AudioPlayer playing = manager.mPlayers.get(key);
                            playing.setPlaying(false);
                            int mixPlayerChannel = 4;
                            if(SdkConfig.getInstance().isFirstEnabled())
                                mixPlayerChannel = 12;
                            if(manager.mixPlayer != null)
                                manager.mixPlayer.release();
                            manager.mixPlayer = new AudioTrack(0, 16000, mixPlayerChannel, 2, 3840, 1);
                            manager.mixPlayer.write(new byte[3840], 0, 3840);
                            manager.mixPlayer.play();
                            manager.enableNativeMixAecm(true);
                            manager.mixPlaying = true;
                            (new ConnectionManager$PlayThread(manager)).start();
                        }
                    } else
                    {
                        player.setPlaying(true);
                    }
                    player.setHandler(manager.mOnPlayerChangeHandler);
                    // Missing extended packets are requested through ReqPacketExHandler, which
                    // calls reqPacketEx on each connector.
                    player.setIReqMissingPacket(manager.mReqPacketExHandler);
                    manager.mPlayers.put(res.from, player);
                    player.play();
                } else
                {
                    MediaLog.logDebug(this, "Error setup player, do nothing");
                }
            } else
            if(player.codec != res.type)
            {
                player.stop();
                return;
            }
        }
        player.putData(new VoiceFrame(res));
        player.updateActiveTimestamp();
        fecReceiver.receiveData(res.rawPacket, res.seq, res.from, fromAddr);
    }

    
    /**
     * FEC packets bypass the players and go straight to the FEC receiver, after the same running
     * and audio-enabled check.
     */
    public void onVoiceFecData(MediaProto.VoiceFecData fecData, IPInfo fromAddr)
    {
        if(!manager.mIsRunning || !manager.mAudioEnable)
        {
            return;
        } else
        {
            fecReceiver.receiveFec(fecData, fromAddr);
            return;
        }
    }

    /**
     * Set from FecReceiver.getInstance() in the constructor.
     */
    private FecReceiver fecReceiver;
    final ConnectionManager manager;

    public ConnectionManager$VoiceDataHandlerMC(ConnectionManager manager)
    {
    	this.manager = manager;
    	this.fecReceiver = FecReceiver.getInstance();
    	// The handler registers itself as the FEC receiver's listener while it is being
    	// constructed.
    	this.fecReceiver.setListener(this);
    }
}
