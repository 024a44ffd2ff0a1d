/*
 * Starts a location lookup from the OpenAppDialog. It dismisses the dialog, creates the activity's
 * LocationFinder once and shows a new progress dialog. It then asks the finder for a location
 * through a LocationCallbackAdapter, which runs AddressLoadTask to send the result.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.ProgressDialog;

import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel_mface.R;

class LocationClickListener implements android.view.View.OnClickListener {
	final OpenAppDialog dialog;
	final MucComposeMessageActivity activity;
	LocationClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(android.view.View v) {
        dialog.dismiss();
        if (activity.locationFinder == null) {
        	activity.locationFinder = new LocationFinder(activity);
        }

        // A new ProgressDialog replaces the previous one on each click; its cancel listener stops
        // locating.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setOnCancelListener(new LocationCancelListener(this));
        activity.progressDialog.setMessage(activity.getString(R.string.getting_location));
        activity.progressDialog.show();
        
        // The callback is created once and kept on the activity, so later clicks reuse the adapter
        // built around the first listener. That adapter uses the listener only to reach the same
        // activity.
        if (activity.locationCallback == null) {
        	activity.locationCallback = new LocationCallbackAdapter(this);
        }
        activity.locationFinder.setResponded(true);
        activity.locationFinder.requestLocation(activity.locationCallback);
	}
}
