/*
 * Holds one queued playback request. Equality and hashing use only the id, so PlaybackManager can
 * find or remove a queued request by id with a probe object.
 */
package com.xiaomi.channel.voice;

import com.xiaomi.channel.common.audio.HandlerObserver;

public class PlaybackRequest {
    public long id;
    public long timestamp;
    public int type;
    /**
     * This field is mutable: PlaybackManager replaces it in place when the same id is queued
     * again.
     */
    public String source;
    public String title;
    public HandlerObserver listener;
    public boolean notifyOnDone;

    public PlaybackRequest(long id, long timestamp, int type, String source, String title, HandlerObserver listener, boolean notifyOnDone) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.source = source;
        this.title = title;
        this.listener = listener;
        this.notifyOnDone = notifyOnDone;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PlaybackRequest) return this.id == ((PlaybackRequest)o).id;
        return false;
    }
    @Override
    public int hashCode() {
        // Truncates the id to its low 32 bits, so ids 1 and 4294967297 share a hash while equals
        // still tells them apart.
        return (int)id;
    }
}
