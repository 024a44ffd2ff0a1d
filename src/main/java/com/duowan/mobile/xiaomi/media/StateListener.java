/*
 * Callback reporting a state change as a type and an event.
 */
package com.duowan.mobile.xiaomi.media;

public interface StateListener {
    void stateChange(int type, int event);
}
