/*
 * Handles a click on the GIF management grid's close control: finishes that activity, then resets
 * its shared GIF data model.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final GIFManagementGridActivity activity;

    CloseClickListener(GIFManagementGridActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
        activity.dataModel.reset();
    }

}
