/*
 * Receives broadcasts on behalf of its owning NameCardActivity and hands each one to that
 * activity's UI thread as a RefreshNameCardRunnable built from this receiver and the delivering
 * context.
 */
package com.xiaomi.channel.common.namecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NameCardActivity$UpdateNameCardReceiver extends BroadcastReceiver {

	final NameCardActivity activity;

	public NameCardActivity$UpdateNameCardReceiver(NameCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.activity.runOnUiThread(new RefreshNameCardRunnable(this, context));
	}
}
