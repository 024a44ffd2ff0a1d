/*
 * Handles a click on an action view by asking the PplManager singleton to load more, whichever
 * view was clicked.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class PPLActionClickListener implements View.OnClickListener {
	final PPLConversationActivity activity;
	
	PPLActionClickListener(final PPLConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PplManager.getInstance().loadMore();
	}

}
