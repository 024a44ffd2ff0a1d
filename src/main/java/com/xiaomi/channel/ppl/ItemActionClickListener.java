/*
 * Forwards a row's action to the compose activity, then switches the row to its loading state.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class ItemActionClickListener implements View.OnClickListener{
	final PPLComposeListItemLL listItem;
	final ComposeItemData item;
	
	ItemActionClickListener(final PPLComposeListItemLL l, final ComposeItemData i) {
		listItem  = l;
		
		item = i; 
	}

	@Override
	public void onClick(View v) {
		listItem.host.getActivity().handleItemAction(item); 
		// The spinner is shown and resend is hidden right away, without waiting on any callback.
		listItem.audioLoading.setVisibility(View.VISIBLE);
		listItem.resendButton.setVisibility(View.GONE);
	}
}
