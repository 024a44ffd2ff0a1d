/*
 * Runnable that has SixinManager refresh conversations. SyncManager posts it to the main handler.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

import com.xiaomi.channel.sixin.SixinManager;

final class PmsgRefreshRunnable implements Runnable {
    final Context context;

    PmsgRefreshRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SixinManager.getInstance().refreshConversations(context);
    }
}
