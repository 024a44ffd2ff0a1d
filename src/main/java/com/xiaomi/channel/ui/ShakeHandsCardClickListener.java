/*
 * Opens the name card of a nearby shaking user when that user's avatar is tapped, starting
 * NameCardActivity from the adapter's activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;

class ShakeHandsCardClickListener implements android.view.View.OnClickListener
	{
		final ShakeHandsListAdapter adapter;
		final ShakeHandsActivity.NearbyShakingUserData userData;

		ShakeHandsCardClickListener(ShakeHandsListAdapter parotAdapter, ShakeHandsActivity.NearbyShakingUserData userData)
		{
			super();
			this.adapter = parotAdapter;
			this.userData = userData;
		}

		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(this.adapter.activity, NameCardActivity.class);
			// The refer value "l" is the same one the handshake listener passes to its task.
			intent.putExtra("refer", "l");
			// userId is converted with JIDUtils.toXiaomiJid, the same form the adapter uses for
			// its BuddyCache lookup.
			intent.putExtra("account", JIDUtils.toXiaomiJid(this.userData.userId));
			this.adapter.activity.startActivity(intent);
		}
	}
