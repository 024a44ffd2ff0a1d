/*
 * Click handler for the recording screen's title bar back button, which sends the click to the
 * activity's own back handling so both paths close the screen alike.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

/**
 * Title bar back button: closes the screen the way the back key does.
 */
class RecordingBackClickListener implements View.OnClickListener {
    final PPLCompleteRecordingActivity activity;

    RecordingBackClickListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
