/*
 * Serialized background task that sends one event type through MiliaoStatistic.uploadEvent,
 * logging an IOException rather than rethrowing it.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

import java.io.IOException;

final class StatisticUploadTask extends SerializedAsyncTask {

	final Context context;
	final int type;

	StatisticUploadTask(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public void process() {
		try {
			// lets the IOException handler compile
			if (false) {
				throw (IOException) null;
			}
			// Any exception other than IOException is not caught here and reaches the task
			// processor.
			MiliaoStatistic.uploadEvent(context, type);
		} catch (IOException e) {
			MyLog.error(e);
		}
	}
}
