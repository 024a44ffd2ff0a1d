/*
 * Single-method callback that hands back one string result.
 */
package com.xiaomi.channel.common.namecard;

public interface ResultCallback
{

    public abstract void onResult(String s);
}
