package com.xiaomi.channel.ppl;

/**
 * Declares one no-argument method, onDone, for implementers to run.
 */
public interface Callback {
    void onDone();
}
