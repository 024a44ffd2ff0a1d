/*
 * Content observer that redraws the activity's message list on every change, with callbacks
 * delivered through the given handler. Changes that arrive before messageAdapter is set do
 * nothing.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.database.ContentObserver;
import android.os.Handler;

class GroupDataObserver extends ContentObserver {
    final MucComposeMessageActivity activity;

    public GroupDataObserver(MucComposeMessageActivity mucComposeMessageActivity, Handler handler) {
        super(handler);
        this.activity = mucComposeMessageActivity;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (this.activity.messageAdapter != null) {
            this.activity.messageAdapter.notifyDataSetChanged();
        }
    }
}
