/*
 * View click handler that opens the name card for one account with refer set to c.
 * FLAG_ACTIVITY_CLEAR_TOP brings an existing copy of that screen forward and closes the activities
 * above it in the task.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

final class NameCardClickListener implements View.OnClickListener {

	final Context context;
	final String account;

	NameCardClickListener(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(context, NameCardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("account", account);
		intent.putExtra("refer", "c");
		context.startActivity(intent);
	}
}
