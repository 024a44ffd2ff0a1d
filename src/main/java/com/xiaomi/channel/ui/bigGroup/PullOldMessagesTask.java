/*
 * Posts a pullold group IQ through MucMessageProcessor off the UI thread, to fetch messages older
 * than the ones already in the list.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.service.GroupIQFactory;

class PullOldMessagesTask extends AsyncTask<Void, String, Void> {
	final MucComposeMessageActivity activity;
	PullOldMessagesTask(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		// The bound is the id of the first entry of activity.messageList, for example 1050. It
		// stays 0 when the list is empty or that entry is null.
		long notLowerThan = 0;
		if (activity.messageList.size() > 0) {
			MucMessage firstMessage = activity.messageList.get(0);
			if (firstMessage != null) {
				notLowerThan = firstMessage.getMsgId();
			}
		}
		MucMessageProcessor.getInstance(activity.context).postGroupIq(
				activity.groupId,
				GroupIQFactory.ACTION_TYPE.pullold, notLowerThan);
		return null;
	}
}
