/*
 * Listens to worker messages for the message cache. Code 103 with a non-empty group id in obj
 * makes the cache dispatch dataSetChanged for that group; other codes are ignored.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Message;
import android.text.TextUtils;

class MessageCacheHandlerListener implements MLWorker.HandlerMessageListener {
    final MucMessageCache cache;

    MessageCacheHandlerListener(MucMessageCache mucMessageCache) {
        this.cache = mucMessageCache;
    }

    @Override
    public void onMessage(Message message) {
        if (message != null) {
            // String.valueOf turns a null obj into the text "null", which still passes the
            // emptiness check.
            String groupId = String.valueOf(message.obj);
            if (!TextUtils.isEmpty(groupId)) {
                switch (message.what) {
                    case 103:
                        this.cache.dispatchEvent(groupId, MucMessageEvent.dataSetChanged);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
