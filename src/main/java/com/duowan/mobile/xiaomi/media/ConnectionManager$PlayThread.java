/*
 * Mixer loop that runs while mixPlaying is true. Each pass pulls one chunk from every AudioPlayer,
 * combines them into one 640-byte frame and writes it to the shared AudioTrack mixPlayer. Chunks
 * are collected under the mPlayers lock and track writes happen under mixPlayerLock, so
 * disconnect() can release the track between passes. Clearing mixPlaying ends the loop after the
 * current pass.
 */
package com.duowan.mobile.xiaomi.media;

import android.os.Process;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import java.util.Iterator;

class ConnectionManager$PlayThread extends Thread
{

    public void run()
    {
        // Android thread priorities are niceness values, so a negative value such as -14 gives
        // this audio loop precedence over default-priority threads.
        Process.setThreadPriority(-14);
        MediaLog.logVerbose(this, "set priority of mix thread to -14");
        while(manager.mixPlaying) 
        {
            int count;
            synchronized(manager.mPlayers)
            {
                count = manager.mPlayers.size();
                // The array is sized to the player count; slots beyond the non-empty chunks stay
                // null.
                manager.inChunk = new byte[count][];
                int index = 0;
                for(Iterator iterator = manager.mPlayers.keySet().iterator(); iterator.hasNext();)
                {
                    int uid = ((Integer)iterator.next()).intValue();
                    byte chunk[] = manager.mPlayers.get(uid).getNext();
                    // Empty chunks are skipped and not counted. With three players where one
                    // returns nothing, slots 0 and 1 are filled and count ends at 2.
                    if(chunk.length != 0)
                    {
                        manager.inChunk[index] = chunk;
                        index++;
                    } else
                    {
                        count--;
                    }
                }
            }
            // Two or more chunks go through the native mixer, exactly one is played as it is, and
            // none plays the silent emptyFrame.
            if(count > 1)
            {
                // A fresh output buffer of chunkLength bytes is made each pass; mix gets the
                // count, 640 bytes and 16000 Hz, and the result is then played from outChunk.
                manager.outChunk = new byte[manager.chunkLength];
                boolean mixSucc = manager.mix(count, manager.chunkLength, 16000);
                if(!mixSucc)
                {
                    MediaLog.logDebugWithSource(this, "[mixer] mix failed");
                    // A failed mix plays silence for this chunk instead of partial data.
                    manager.outChunk = manager.emptyFrame;
                }
            } else
            if(count == 1)
                manager.outChunk = manager.inChunk[0];
            else
                manager.outChunk = manager.emptyFrame;
            synchronized(manager.mixPlayerLock)
            {
                // mixPlayer is null once disconnect() has released it, and the chunk is then
                // dropped.
                if(manager.mixPlayer != null)
                {
                    if(SdkConfig.getInstance().isFirstEnabled())
                    {
                        // duplicate each mono sample into both stereo channels
                        int m = 0;
                        for(int i = 0; i < manager.outChunk.length;)
                        {
                            manager.mStereoData[m] = manager.outChunk[i];
                            manager.mStereoData[m + 1] = manager.outChunk[i + 1];
                            manager.mStereoData[m + 2] = manager.outChunk[i];
                            manager.mStereoData[m + 3] = manager.outChunk[i + 1];
                            i += 2;
                            m += 4;
                        }

                        // All 1280 bytes are written: a 640-byte mono chunk holds 320 two-byte
                        // samples, and each sample became four bytes, one copy per channel.
                        manager.mixPlayer.write(manager.mStereoData, 0, manager.mStereoData.length);
                    } else
                    {
                        // Without the stereo setting the mono chunk is written unchanged, which
                        // matches the mono channel mask used when the track was created.
                        manager.mixPlayer.write(manager.outChunk, 0, manager.outChunk.length);
                    }
                }
            }
        }
    }

    final ConnectionManager manager;

    ConnectionManager$PlayThread(ConnectionManager manager)
    {
        super("Mix Play Thread");
        this.manager = manager;
    }
}
