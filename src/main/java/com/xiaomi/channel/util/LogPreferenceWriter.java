/*
 * Runnable that records one event type into the private logs preference file through
 * MLPreferenceUtils.record.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

class LogPreferenceWriter implements Runnable {

	final Context context;
	final int type;
	final MiliaoStatistic statistic;

	LogPreferenceWriter(MiliaoStatistic statistic, Context context, int type) {
		this.statistic = statistic;
		this.context = context;
		this.type = type;
	}

	@Override
	public void run() {
		final SharedPreferences preferences = context.getSharedPreferences("logs", Context.MODE_PRIVATE);
		// The type goes in as its decimal string, so type 12 is passed as "12".
		MLPreferenceUtils.record(preferences, "" + type);
	}

}
