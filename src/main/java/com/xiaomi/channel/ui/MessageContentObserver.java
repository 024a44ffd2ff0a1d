/*
 * Content observer that refreshes the compose screen's message list on any change by telling its
 * adapter the data changed. It does nothing while the adapter is null.
 */
package com.xiaomi.channel.ui;

import android.database.ContentObserver;
import android.os.Handler;

class MessageContentObserver extends ContentObserver {

    final ComposeMessageActivity activity;

    public MessageContentObserver(ComposeMessageActivity activity, Handler handler) {
        // onChange calls are dispatched on the given handler's thread.
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (activity.messageAdapter != null) {
            activity.messageAdapter.notifyDataSetChanged();
        }
    }
}
