/*
 * Watches content changes. While PPLConversationActivity.resumed is set, it asks PplManager to
 * refresh at once; otherwise it sets the activity's needRefresh flag so the refresh can happen
 * later.
 */
package com.xiaomi.channel.ppl;

import android.database.ContentObserver;
import android.os.Handler;

class PPLDataObserver extends ContentObserver {
	final PPLConversationActivity activity;
	
	public PPLDataObserver(final PPLConversationActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (PPLConversationActivity.resumed) {
			PplManager.getInstance().refresh();
		} else {
			activity.needRefresh = true;
		}
	}

}
