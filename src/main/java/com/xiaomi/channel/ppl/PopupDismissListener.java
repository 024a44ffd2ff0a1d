/*
 * Closes the list item's exchange dialog when its view is tapped, and does nothing else.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class PopupDismissListener implements View.OnClickListener{
	final PPLComposeListItemLL listItem;
	
	PopupDismissListener( final PPLComposeListItemLL l) {
		this.listItem = l;
	}

	@Override
	public void onClick(View v) {
		listItem.exchangeDialog.dismiss();
		
	}
}
