/*
 * Callback receiving an operation type with one integer argument.
 */
package com.duowan.mobile.xiaomi.media;

public interface RequestListener {
    public void onReq(int operType, int argv0);
}
