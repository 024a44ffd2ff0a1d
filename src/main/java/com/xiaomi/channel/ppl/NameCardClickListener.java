package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;

// 查看该buddy的名片
class NameCardClickListener implements View.OnClickListener{
	final PPLComposeListItemLL listItem;
	final ComposeItemData item;
	
	NameCardClickListener( final PPLComposeListItemLL l,
			 final ComposeItemData i) {
		this.listItem = l;
		
		this.item = i;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the lookup. The buddy found by targetId is then used
		// only if it is present in the cache.
		listItem.exchangeDialog.dismiss();
		BuddyEntry buddy = BuddyCache.getById(item.targetId, listItem.context);
		if (buddy == null) {
			return;
		}

		Intent intent = new Intent(listItem.context, NameCardActivity.class);
		intent.putExtra("account", buddy.accountId);
		intent.putExtra("nick", buddy.nickname);
		listItem.context.startActivity(intent);
	}
}
