/*
 * Orders muc messages by ascending message id; for example, ids 7 and 9 compare as -1. The cache
 * reference is kept but never read.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.data.MucMessage;

import java.util.Comparator;

class MucMessageTimeComparator implements Comparator {
    final MucMessageCache cache;

    MucMessageTimeComparator(MucMessageCache mucMessageCache) {
        this.cache = mucMessageCache;
    }

    public int compareMessages(MucMessage first, MucMessage second) {
        return first.getMsgId() > second.getMsgId() ? 1 : first.getMsgId() < second.getMsgId() ? -1 : 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareMessages((MucMessage) first, (MucMessage) second);
    }
}
