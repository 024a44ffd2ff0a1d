/*
 * Opens a private compose screen with the account bound to this listener. It passes the bare node
 * of the account's JID, plus the avatar URL and nickname, so the compose screen can show the
 * target without looking it up again.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sixin.SixinComposeActivity;

public class ChatClickListener implements View.OnClickListener {

	final AddedByMeListActivity.AddedByMeListAdapter adapter;
	final BuddyEntry entry;
	
	ChatClickListener(AddedByMeListActivity.AddedByMeListAdapter a, BuddyEntry ent) {
		this.adapter = a;
		this.entry = ent;
	}
	
	@Override
	public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, SixinComposeActivity.class);
        // JIDUtils.getNode strips the account id down to its node part, and that node is sent as
        // target_id.
        intent.putExtra("target_id", JIDUtils.getNode(entry.accountId));
        intent.putExtra("from_kind", true);
        intent.putExtra("target_avatar", entry.photoUrl);
        intent.putExtra("target_name", entry.nickname);
        adapter.activity.startActivity(intent);
	}
	
}
