/*
 * Reloads the nearby users when tapped, by calling the activity's loadNearbyUsers with false.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ShakeHandsListRefreshListener
			implements android.view.View.OnClickListener
	{
		final ShakeHandsListActivity activity;

		ShakeHandsListRefreshListener(ShakeHandsListActivity parotActivity)
		{
			super();
			this.activity = parotActivity;
		}

		@Override
		public void onClick(View view)
		{
			this.activity.loadNearbyUsers(false);
		}
	}
