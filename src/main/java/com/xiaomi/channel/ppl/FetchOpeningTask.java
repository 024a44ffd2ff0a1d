/*
 * Prepares the conversation for the activity's exchange and buddy off the main thread. Afterwards
 * it always shows the opening line on the main thread and logs an error when preparation returned
 * false.
 */
package com.xiaomi.channel.ppl;

import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;

class FetchOpeningTask extends AsyncTask<Void, Void, Boolean> {
	final PPLComposeActivity activity;

	FetchOpeningTask(PPLComposeActivity pplComposeActivity) {
		activity = pplComposeActivity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return PPLComposeActivity.prepareConversation(activity, activity.exchangeId, activity.buddyEntry.rowId, true);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		PPLComposeActivity.showOpeningLine(activity, activity.buddyEntry.rowId);
		if (!result) {
			MyLog.error("拉取对方开场白失败....");
		} 
	}

}
