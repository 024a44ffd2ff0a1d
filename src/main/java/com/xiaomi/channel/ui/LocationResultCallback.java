/*
 * Receives the location finder's result for a share. Failure only closes the progress dialog.
 * Success stores the coordinates on the activity and starts StaticMapUrlTask, which reads them
 * back to build the location message.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.c.LocationCallback;

class LocationResultCallback implements LocationCallback {
    final LocationShareClickListener parent;

    LocationResultCallback(LocationShareClickListener parent) {
        this.parent = parent;
    }

    public void onLocationFailed() {
        if ((this.parent.activity.progressDialog.isShowing()) && (!this.parent.activity.isFinishing()))
            this.parent.activity.progressDialog.dismiss();
    }

    public void onLocationFound(double latitude, double longitude) {
        this.parent.activity.latitude = latitude;
        this.parent.activity.longitude = longitude;
        new StaticMapUrlTask(this).execute(new Void[0]);
    }
}
