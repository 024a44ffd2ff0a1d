/*
 * Click handler that starts SixinComposeActivity from the adapter's context, passing the display
 * account given by the adapter as the "target_id" extra.
 */
package com.xiaomi.channel.buddy;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.sixin.SixinComposeActivity;

class SixinComposeClickListener implements View.OnClickListener {

	final BuddyListAdapter parent;
	final String targetId;

	SixinComposeClickListener(BuddyListAdapter parent, String targetId) {
		this.parent = parent;
		this.targetId = targetId;
	}

	public void onClick(View view) {
		
		Intent intent = new Intent(this.parent.context, SixinComposeActivity.class);
		intent.putExtra("target_id", this.targetId);
		this.parent.context.startActivity(intent);
	}

}
