/*
 * Runnable that shows a short toast with a string resource's text. Any exception, such as a
 * missing resource, is printed rather than thrown.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.widget.Toast;

final class ToastResourceRunnable implements Runnable {

	final Activity activity;
	final int messageRes;

	ToastResourceRunnable(Activity activity, int messageRes) {
		this.activity = activity;
		this.messageRes = messageRes;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(activity, activity.getResources().getString(messageRes), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
