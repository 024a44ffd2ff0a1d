/*
 * Runs on the UI thread after a buddy-cache change and closes the compose screen once its buddy's
 * row id is gone from BuddyCache. Before finishing, it flags the conversation list for reload and
 * reloads messages for the buddy's short JID.
 */
package com.xiaomi.channel.sixin;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.utils.JIDUtils;

class BuddyDeletedRunnable implements Runnable {
	final BuddyChangeListener listener;

	BuddyDeletedRunnable(BuddyChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if(!BuddyCache.containsId(this.listener.activity.buddy.rowId)) {
			SixinConversationActivity.needReload = true;
			String shortJid = JIDUtils.getNode(this.listener.activity.buddy.accountId);
			SixinManager.getInstance().loadMessages(this.listener.activity, shortJid, false);
			this.listener.activity.finish();
		}

	}
}
