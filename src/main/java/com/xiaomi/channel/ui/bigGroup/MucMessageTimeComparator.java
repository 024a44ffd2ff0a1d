package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.data.MucMessage;

import java.util.Comparator;

/**
 * Orders group messages by ascending message id. Explicit comparisons are used rather than
 * subtraction, which could overflow a long.
 */
class MucMessageTimeComparator implements Comparator {
    final MucMessageCache cache;

    MucMessageTimeComparator(MucMessageCache mucMessageCache) {
        this.cache = mucMessageCache;
    }

    public int compareMessages(MucMessage mucMessage, MucMessage mucMessage2) {
        return mucMessage.getMsgId() > mucMessage2.getMsgId() ? 1 : mucMessage.getMsgId() < mucMessage2.getMsgId() ? -1 : 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareMessages((MucMessage) first, (MucMessage) second);
    }
}
