/*
 * Runnable that records a key together with a mode value into the private logs_web_app preference
 * file through MLPreferenceUtils.record.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

final class WebAppLogWriter implements Runnable {

	final Context context;
	final String key;
	final int mode;

	WebAppLogWriter(Context context, String key, int mode) {
		this.context = context;
		this.key = key;
		this.mode = mode;
	}

	@Override
	public void run() {
		SharedPreferences preferences = context.getSharedPreferences("logs_web_app", Context.MODE_PRIVATE);
		MLPreferenceUtils.record(preferences, key, mode);
	}
}
