/*
 * Starts sharing the current location. It closes the attachment dialog, logs a statistic, shows a
 * progress dialog, and asks a LocationFinder for a fix. The finder and the LocationResultCallback
 * are created once and kept on the activity, while each click replaces the ProgressDialog with a
 * new one. Cancelling that dialog runs LocationCancelListener.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class LocationShareClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    LocationShareClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        MiliaoStatistic.recordStatistic(this.activity,
                this.activity.chatType == 8 ? 2069 : 2044);

        if (this.activity.locationFinder == null) {
            this.activity.locationFinder = new LocationFinder(this.activity);
        }

        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setOnCancelListener(new LocationCancelListener(this));
        this.activity.progressDialog.setMessage(this.activity.getString(R.string.getting_location));
        this.activity.progressDialog.show();
        // The callback keeps the listener that first created it, so later clicks reuse that
        // instance.
        if (this.activity.locationCallback == null) {
            this.activity.locationCallback = new LocationResultCallback(this);
        }
        this.activity.locationFinder.setResponded(true);
        this.activity.locationFinder.requestLocation(this.activity.locationCallback);
    }
}
