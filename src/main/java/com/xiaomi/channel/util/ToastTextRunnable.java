/*
 * Runnable that shows a short toast with a fixed message, printing any exception from building or
 * showing it instead of throwing it.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.widget.Toast;

final class ToastTextRunnable implements Runnable {
	
	final Activity activity;
	final String message;

	ToastTextRunnable(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
