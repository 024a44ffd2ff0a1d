/*
 * Default click handler for buddy rows. It starts NameCardActivity with the entry's accountId
 * under the "account" extra, unlike the compose handlers, which use "account_name".
 */
package com.xiaomi.channel.buddy;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;

class NameCardClickListener implements View.OnClickListener {

	final BuddyListAdapter parent;
	final BuddyEntry entry;
	
	NameCardClickListener(BuddyListAdapter parent, BuddyEntry entry) {
		this.parent = parent;
		this.entry = entry;
	}

	public void onClick(View view) {
		
		Intent intent = new Intent(this.parent.context, NameCardActivity.class);
		intent.putExtra("account", this.entry.accountId);
		this.parent.context.startActivity(intent);
	}
}
