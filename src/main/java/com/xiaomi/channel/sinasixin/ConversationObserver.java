/*
 * Content observer that reloads the conversation list: every change notification starts a new
 * SinaThreadLoadTask for the manager, on the handler's thread.
 */
package com.xiaomi.channel.sinasixin;

import android.database.ContentObserver;
import android.os.Handler;

class ConversationObserver extends ContentObserver {
    final SinaSixinManager manager;

    ConversationObserver(SinaSixinManager manager, Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        new SinaThreadLoadTask(manager).execute(new Void[0]);
    }
}
