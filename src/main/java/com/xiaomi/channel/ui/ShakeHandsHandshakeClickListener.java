/*
 * Handles taps on a nearby user's handshake status icon, either showing a short notice that a
 * handshake already exists or running ShakeHandsListActivity.ShakeHandsTask for that user.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ShakeHandsHandshakeClickListener implements View.OnClickListener {
	final ShakeHandsActivity.NearbyShakingUserData userData;
	final ShakeHandsListAdapter adapter;

	ShakeHandsHandshakeClickListener(ShakeHandsListAdapter shakeHandsListAdapter, ShakeHandsActivity.NearbyShakingUserData d) {
		this.adapter = shakeHandsListAdapter;
		this.userData = d;
	}

	@Override
	public void onClick(View v) {
		// Codes 7 and 1 are the adapter's RELATION_SENT and RELATION_SHAKEN, so a request goes out
		// only for any other code.
		if (this.userData.relation == 7 || this.userData.relation == 1) {
			Toast.makeText(this.adapter.activity, R.string.handshake_already, Toast.LENGTH_SHORT).show();
		} else {
			// The task takes all its input through the constructor, so execute gets an empty
			// array.
			new ShakeHandsListActivity.ShakeHandsTask(this.adapter.activity, this.adapter.activity, this.userData.userId, "", "l", 5).execute(new String[0]);
		}
	}
}
