package com.xiaomi.channel.common.utils;

public enum ActivityState$State
{
    /**
     * Unknown is the state before any mark call.
     */
    Unknown, Created, Started, Running, Paused, Stoped, Destroyed
}
