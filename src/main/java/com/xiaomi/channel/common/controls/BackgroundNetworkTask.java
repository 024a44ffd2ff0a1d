/*
 * Runs the pauseTransfers method of the shared HttpRequestHelper callback for the given context
 * off the main thread; it reports no progress and returns no result.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.network.HttpRequestHelper;

final class BackgroundNetworkTask extends AsyncTask<Void, Integer, Void> {

	final Context context;

	BackgroundNetworkTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpRequestHelper.callback.pauseTransfers(context);
		return null;
	}
}
