/*
 * Callback contract for name card update tasks. NameCardUpdateTask passes a single success flag
 * through the varargs.
 */
package com.xiaomi.channel.common.namecard;

public interface UpdateListener {
    void onResult(boolean... results);
}
