/*
 * A single-method callback that hands a result of any type back to its caller.
 */
package com.xiaomi.channel.ui.bigGroup;

/**
 * Receives the result of a background group request on the UI thread.
 */
public interface ICallBack {
    public void onResult(Object result);
}
