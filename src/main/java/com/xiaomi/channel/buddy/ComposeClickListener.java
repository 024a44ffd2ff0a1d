/*
 * Click handler that starts ComposeMessageActivity from the adapter's context, passing the entry's
 * accountId as the "account_name" extra.
 */
package com.xiaomi.channel.buddy;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ui.ComposeMessageActivity;

class ComposeClickListener implements View.OnClickListener {

	final BuddyListAdapter parent;
	final BuddyEntry entry;

	ComposeClickListener(BuddyListAdapter parent, BuddyEntry entry) {
		this.parent = parent;
		this.entry = entry;
	}

	public void onClick(View view) {
		
		Intent intent = new Intent(this.parent.context, ComposeMessageActivity.class);
		intent.putExtra("account_name", this.entry.accountId);
		this.parent.context.startActivity(intent);
	}

}
