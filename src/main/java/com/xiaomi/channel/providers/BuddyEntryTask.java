/*
 * Runnable that has SixinManager load messages for the buddy entry's account, reduced to its bare
 * id by JIDUtils, with false as the last argument; run does nothing else.
 */
package com.xiaomi.channel.providers;

import android.content.Context;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sixin.SixinManager;

final class BuddyEntryTask implements Runnable {

    final Context context;

    final BuddyEntry entry;

    BuddyEntryTask(Context context, BuddyEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        SixinManager.getInstance().loadMessages(context, JIDUtils.toBareId(entry.accountId), false);
    }
}
