/*
 * Opens the name card of the given account when a wall view is clicked. It starts NameCardActivity
 * through the passed context and sets the refer extra to "c".
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class WallNameCardClickListener implements View.OnClickListener {

	final WallDetailActivity activity;
	final Context context;
	final String account;

	WallNameCardClickListener(WallDetailActivity activity, Context context, String account) {
		this.activity = activity;
		this.context = context;
		this.account = account;
	}

	
	@Override
	public void onClick(View v) {
		Intent nameCardIntent = new Intent(context, NameCardActivity.class);
		nameCardIntent.putExtra("account", account);
		nameCardIntent.putExtra("refer", "c");
		context.startActivity(nameCardIntent);
	}

}
