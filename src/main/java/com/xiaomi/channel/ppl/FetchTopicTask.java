/*
 * Asks PplManager in the background for the exchange of the activity's exchangeId; this class does
 * nothing with the returned string.
 */
package com.xiaomi.channel.ppl;

import android.os.AsyncTask;

class FetchTopicTask extends AsyncTask<Void, Void, String> {
	final PPLComposeActivity activity;
	FetchTopicTask(PPLComposeActivity pplComposeActivity) {
		activity = pplComposeActivity;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return PplManager.getInstance().requestExchange(activity, activity.exchangeId);
	}
}
