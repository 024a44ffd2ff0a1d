/*
 * Dialog click handler built for one conversation item. Whichever button fires it, it records
 * statistic action 2354 and asks PplManager to delete that item's buddyId conversation
 * asynchronously.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

import com.xiaomi.channel.util.MiliaoStatistic;

class PPLDeleteConfirmListener implements DialogInterface.OnClickListener {
	final PPLConversationActivity activity;
	final ConversationItemData item;
	
	PPLDeleteConfirmListener(final PPLConversationActivity activity, final ConversationItemData item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordAction(activity, 2354);
		PplManager.getInstance().deleteConversationAsync(activity, item.buddyId);
	}

}
