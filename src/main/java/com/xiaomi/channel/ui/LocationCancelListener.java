/*
 * Cancelling the location progress dialog dismisses it if it is still shown and the activity is
 * not finishing, then always stops the location finder.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class LocationCancelListener implements DialogInterface.OnCancelListener {
    final LocationShareClickListener parent;

    LocationCancelListener(LocationShareClickListener parent) {
        this.parent = parent;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.parent.activity.progressDialog.isShowing()) {
            if (!this.parent.activity.isFinishing())
                this.parent.activity.progressDialog.dismiss();
        }
        this.parent.activity.locationFinder.stopLocating();
    }
}
