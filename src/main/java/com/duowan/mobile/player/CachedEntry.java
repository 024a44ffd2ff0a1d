/*
 * One packet cached by ResendQueue while it is restoring: its seq, ext byte D as flags and ext int
 * A as extra.
 */
package com.duowan.mobile.player;

class CachedEntry
{
    int seq;
    byte flags;
    int extra;
    final ResendQueue owner;

    CachedEntry(ResendQueue resendqueue)
    {
        owner = resendqueue;
    }
}
