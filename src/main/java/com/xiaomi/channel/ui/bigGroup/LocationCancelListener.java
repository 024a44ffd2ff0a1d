/*
 * Runs when the location progress dialog is cancelled: it dismisses the dialog under the same
 * showing and not-finishing check as LocationCallbackAdapter, then calls stopLocating on the
 * activity's locationFinder.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class LocationCancelListener implements android.content.DialogInterface.OnCancelListener {
	final LocationClickListener owner;
	LocationCancelListener(final LocationClickListener owner){
		this.owner = owner;
	}
    @Override
    public void onCancel(DialogInterface dialog) {
    	if(owner.activity.progressDialog.isShowing() && !owner.activity.isFinishing()){
    		owner.activity.progressDialog.dismiss();
    	}
        owner.activity.locationFinder.stopLocating();
    }
}
