/*
 * Passes progress counts through to a wrapped ProgressListener while dropping start, completion
 * and error events; the delegate must be non-null before onProgress is called.
 */
package com.xiaomi.channel.common.network;

final class ForwardingProgressListener implements ProgressListener {
    final ProgressListener delegate;
    
    ForwardingProgressListener(ProgressListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long processedSize) {
        this.delegate.onProgress(processedSize);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError() {
    }
}
