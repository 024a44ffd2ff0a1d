/*
 * Serialized background task that posts one statistic event over HTTP. The event carries the
 * account uuid, the event type as a number string, and a free-form addition. Network and
 * number-format failures are logged and dropped, so a failed post is not retried here.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class StatisticPostTask extends SerializedAsyncTask {

	final Context context;
	final int type;
	final String addition;

	StatisticPostTask(Context context, int type, String addition) {
		this.context = context;
		this.type = type;
		this.addition = addition;
	}

	@Override
	public void process() {
		try {
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			final String accountIfExist = XiaoMiAccount.getInstance(context).getUuid();
			parameters.add(new BasicNameValuePair("uuid", accountIfExist));
			parameters.add(new BasicNameValuePair("t", String.valueOf(type)));
			parameters.add(new BasicNameValuePair("addition", addition));
			// STATISTIC_POST_URL is used as a format string, and the uuid fills its placeholder.
			final String webUrl = String.format(NetworkEndpoints.STATISTIC_POST_URL, accountIfExist);
			HttpRequestHelper.sendRequest(context, webUrl, parameters, false);
		} catch (IOException e) {
			MyLog.error(e);
		} catch (NumberFormatException e) {
			MyLog.error(e);
		}
	}
}
