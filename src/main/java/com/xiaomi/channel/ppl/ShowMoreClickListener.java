/*
 * Loads the next page through the activity when the show-more row is tapped.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class ShowMoreClickListener implements View.OnClickListener{
	final PPLComposeAdapter adapter;
	
	ShowMoreClickListener(PPLComposeAdapter a) {
		adapter = a;
	}
	@Override
	public void onClick(View v) {
		adapter.activity.loadMoreMessages();
	}
}
