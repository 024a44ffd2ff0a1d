/*
 * Click handler for type 18 rows that starts MucComposeMessageActivity from the adapter's context,
 * with the entry's accountId as the "account_name" extra.
 */
package com.xiaomi.channel.buddy;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ui.bigGroup.MucComposeMessageActivity;

/**
 * Opens a big group chat
 * 
 */
class MucChatClickListener implements View.OnClickListener {

    final BuddyListAdapter parent;
    final BuddyEntry entry;

    MucChatClickListener(BuddyListAdapter parent, BuddyEntry entry)
    {
        this.parent = parent;
        this.entry = entry;
    }

    public void onClick(View view) {

        Intent intent = new Intent(this.parent.context, MucComposeMessageActivity.class);
        intent.putExtra("account_name", this.entry.accountId);

        this.parent.context.startActivity(intent);
    }

}
