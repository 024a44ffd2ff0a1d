/*
 * Popup menu item handler that closes the popup and then opens the info activity.
 */
package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;

/**
 * Goes back to the info page, where the voice introduction is recorded again.
 */
class RerecordClickListener implements View.OnClickListener {
    final PPLCompleteRecordingActivity activity;

    RerecordClickListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before the new screen starts, so it is not left showing when the
        // user comes back.
        activity.popupWindow.dismiss();
        activity.startActivity(new Intent(activity, PPLCompleteInfoActivity.class));
    }
}
