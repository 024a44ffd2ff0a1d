/*
 * Packets cached by ResendQueue for one frame seq during restoring: either one single record, or
 * records keyed by ext byte E.
 */
package com.duowan.mobile.player;

import java.util.TreeMap;

class FrameEntry
{
    final ResendQueue owner;
    TreeMap<Integer, CachedEntry> multiEntries;
    CachedEntry singleEntry;

    FrameEntry(ResendQueue resendqueue)
    {
        owner = resendqueue;
        multiEntries = null;
        singleEntry = null;
    }
}
