/*
 * Gives a channel a BufferPool view of the pool shared through ConnectionHub.netStats. borrow and
 * giveBack are forwarded there, so every channel draws on one pool; transform returns null and
 * reset does nothing.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.pool.BufferPool;

import java.nio.ByteBuffer;

class ChannelBufferPool implements BufferPool {
    
    final ChannelBase channel;
    
    ChannelBufferPool(ChannelBase channel) {
        this.channel = channel;
    }

    @Override
    public ByteBuffer borrow() {
        return ConnectionHub.netStats.borrow();
    }

    @Override
    public boolean giveBack(ByteBuffer pbuf) {
        return ConnectionHub.netStats.giveBack(pbuf);
    }

    @Override
    public ByteBuffer transform(ByteBuffer pbuf) {
        return null;
    }

    @Override
    public void reset() {
        
    }

}
