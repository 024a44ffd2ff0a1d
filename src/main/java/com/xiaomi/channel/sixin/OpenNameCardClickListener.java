/*
 * Opens NameCardActivity for the conversation partner. It passes targetId, converted by
 * JIDUtils.toXiaomiJid, as the "account" extra and starts the activity from the activity's context
 * field.
 */
package com.xiaomi.channel.sixin;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;

class OpenNameCardClickListener implements View.OnClickListener {
	final SixinComposeActivity activity;

	OpenNameCardClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.activity.context, NameCardActivity.class);
		intent.addFlags(67108864);
		intent.putExtra("account", JIDUtils.toXiaomiJid(this.activity.targetId));
		this.activity.context.startActivity(intent);
	}
}
