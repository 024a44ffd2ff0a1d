/*
 * Dismisses the activity's popup menu, then opens PPLSettingActivity; popupWindow is read without
 * a null check, so it must already have been created.
 */
package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;

/**
 * Opens the PPL settings from the popup menu.
 */
class OpenSettingClickListener implements View.OnClickListener {
    final PPLCompleteRecordingActivity activity;

    OpenSettingClickListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.startActivity(new Intent(activity, PPLSettingActivity.class));
    }
}
