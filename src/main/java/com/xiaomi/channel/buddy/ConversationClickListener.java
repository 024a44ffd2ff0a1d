/*
 * Click handler that picks a conversation screen from the account passed in. "501" opens
 * PPLConversationActivity and "500" opens SixinConversationActivity, both without extras. Any
 * other value opens ComposeMessageActivity with the entry's accountId as "account_name".
 */
package com.xiaomi.channel.buddy;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ppl.PPLConversationActivity;
import com.xiaomi.channel.sixin.SixinConversationActivity;
import com.xiaomi.channel.ui.ComposeMessageActivity;

class ConversationClickListener implements View.OnClickListener {

	final BuddyListAdapter parent;
	final String accountId;
	final BuddyEntry entry;
	
	ConversationClickListener(BuddyListAdapter parent, String accountId, BuddyEntry entry) {
		this.parent = parent;
		this.accountId = accountId;
		this.entry = entry;
	}
	
    @Override
    public void onClick(View v) {
		// accountId is the display account supplied by the adapter, and the comparison ignores
		// case. The fallback extra uses entry.accountId instead.
		if (accountId.equalsIgnoreCase("501")) {
			Intent intent = new Intent(parent.context,
					PPLConversationActivity.class);

			parent.context.startActivity(intent);
		} else if (accountId.equalsIgnoreCase("500")) {
			Intent intent = new Intent(this.parent.context, SixinConversationActivity.class);
			parent.context.startActivity(intent);
		} else {
			Intent intent = new Intent(parent.context, ComposeMessageActivity.class);
    	    intent.putExtra("account_name", entry.accountId);
    	    parent.context.startActivity(intent);
		}
    }

}
