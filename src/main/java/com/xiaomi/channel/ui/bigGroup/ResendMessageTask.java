/*
 * Resends one earlier message, named by account, packet id and timestamp, by calling
 * ResendMessageService.resendMessage off the UI thread. The fields are fixed at construction, so
 * each resend needs a new task.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.tongUi.service.ResendMessageService;

class ResendMessageTask extends AsyncTask<Void, Void, Void>{
	final MucComposeMessageActivity activity;
	final String account;
	final long timestamp;
	final String packetId;
	ResendMessageTask(final MucComposeMessageActivity activity, final String account, final String packetId, final long timestamp) {
		this.activity = activity;
		this.account = account;
		this.packetId = packetId;
		this.timestamp = timestamp;
	}
	@Override
	protected Void doInBackground(Void... params) {
		ResendMessageService.resendMessage(activity, account, packetId, timestamp, true);
		return null;
	}
}
