/*
 * Keeps a map from list item views to the MessageItem each one shows, so all of them can be
 * refreshed in one pass. put and remove keep the map current. recycleAll calls refreshAnimemoji on
 * every bound item and then empties the map. clear drops all bindings without refreshing them.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.ui.MessageItem;
import com.xiaomi.channel.ui.MessageListItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnimemojiBinder {
    protected ConcurrentHashMap<MessageListItem, MessageItem> itemMap = null;

    public AnimemojiBinder() {
        itemMap = new ConcurrentHashMap<MessageListItem, MessageItem>();
    }

    public synchronized void clear() {
        itemMap.clear();
    }

    public synchronized void remove(MessageListItem item) {
        CommonUtils.checkTrue(item != null);
        itemMap.remove(item);
    }

    /**
     * A null for either argument fails checkTrue. Putting an item that is already bound replaces
     * its message.
     */
    public synchronized void put(MessageListItem item, MessageItem animemoji) {
        CommonUtils.checkTrue(item != null && animemoji != null);
        itemMap.put(item, animemoji);
    }

    /**
     * All methods are synchronized, so no put or remove can land between the refresh loop and the
     * clear.
     */
    public synchronized void recycleAll() {
        for (Map.Entry<MessageListItem, MessageItem> entry : itemMap.entrySet()) {
            MessageItem animemoji = entry.getValue();
            MessageListItem item = entry.getKey();
            item.refreshAnimemoji(animemoji);
        }
        itemMap.clear();
    }
}
