/*
 * Relays only onProgress, with both processed size and current position, to a wrapped
 * TransferListener; start, message and completion events are swallowed, and the delegate must be
 * non-null.
 */
package com.xiaomi.channel.common.network;

final class ForwardingTransferListener implements TransferListener {
    final TransferListener delegate;
    
    
    ForwardingTransferListener(TransferListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onMessage(String msg) {
    }
    
    @Override
    public void onProgress(long processedSize, long currentPosition) {
        this.delegate.onProgress(processedSize, currentPosition);
    }

    @Override
    public void onComplete() {
    }
   
}
