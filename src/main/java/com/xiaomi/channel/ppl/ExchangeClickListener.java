/*
 * Starts ExchangeCardTask for the tapped item.
 */
package com.xiaomi.channel.ppl;

import android.view.View;
import android.widget.TextView;

// 同意交换名片
class ExchangeClickListener implements View.OnClickListener {
	final PPLComposeListItemLL listItem;
	final TextView textView;
	final ComposeItemData item;
	
	ExchangeClickListener( final PPLComposeListItemLL l,
			 final TextView tV, final ComposeItemData i) {
		this.listItem = l;
		this.textView = tV;
		this.item = i;
	}

	@Override
	public void onClick(View v) {
		// Disabled first so that a second tap cannot start another task while the first runs;
		// nothing here enables it again.
		textView.setEnabled(false);
		new ExchangeCardTask(this).execute();
	}
}
