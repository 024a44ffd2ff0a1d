/*
 * Redraws the list item's host adapter when run, which also empties its item cache.
 */
package com.xiaomi.channel.ppl;

class RefreshRunnable implements Runnable{
	final PPLComposeListItemLL listItem;
	
	RefreshRunnable(final PPLComposeListItemLL l){
		this.listItem = l;
	}
	@Override
	public void run() {
		listItem.host.notifyDataSetChanged();
	}
}
