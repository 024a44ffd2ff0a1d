/*
 * Receives the location result for the handshake screen: a fix either stores the coordinates and
 * moves on to waiting for a handshake or, while pendingLocation is set, is dropped and the screen
 * reset.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.c.LocationCallback;
import com.xiaomi.channel.common.c.LocationInfo;
import com.xiaomi.channel_mface.R;

class ShakeHandsLocationListener
			implements LocationCallback
	{
		final ShakeHandsActivity activity;

		ShakeHandsLocationListener(ShakeHandsActivity parotActivity)
		{
			super();
			this.activity = parotActivity;
		}

		@Override
		public void onLocationFailed()
		{
			Toast.makeText(this.activity, this.activity.getString(R.string.act_find_city_locate_failed), 0).show();
			this.activity.resetUi();
			// Failure leaves state at 2, the same value the pending branch of onLocationFound
			// sets.
			this.activity.state = 2;
		}

		@Override
		public void onLocationFound(double latitude, double longitude)
		{
			if (!this.activity.pendingLocation)
			{
				this.activity.helper = new LocationInfo(latitude, longitude);
				// Both fields are set before waitForHandshake is called, so they are in place when
				// it runs.
				this.activity.readyToHandshake = true;
				this.activity.waitForHandshake();
				return;
			}

			this.activity.resetUi();
			this.activity.state = 2;
			// Clearing the flag lets the next fix go on to the handshake.
			this.activity.pendingLocation = false;
		}
	}
