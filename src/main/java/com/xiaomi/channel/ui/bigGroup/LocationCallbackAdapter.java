/*
 * Receives location results requested by LocationClickListener. On failure it dismisses the
 * progress dialog if the dialog is showing and the activity is not finishing. On success it stores
 * the coordinates on the activity before starting AddressLoadTask, which reads them.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.c.LocationCallback;

class LocationCallbackAdapter implements LocationCallback {
	final LocationClickListener owner;
	LocationCallbackAdapter(final LocationClickListener owner){
		this.owner = owner;
	}
    @Override
    public void onLocationFailed() {
    	if(owner.activity.progressDialog.isShowing() && !owner.activity.isFinishing()){
    		owner.activity.progressDialog.dismiss();
    	}
    }

    @Override
    public void onLocationFound(double latitude, double longitude) {
    	owner.activity.latitude = latitude;
    	owner.activity.longitude = longitude;
        new AddressLoadTask(this).execute();
    }
}
