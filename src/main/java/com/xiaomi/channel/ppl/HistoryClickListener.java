/*
 * Dismisses the activity's popup menu, then opens PPLConversationActivity; popupWindow is read
 * without a null check, so it must exist when this runs.
 */
package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;

/**
 * Opens the list of earlier PPL conversations from the popup menu.
 */
class HistoryClickListener implements View.OnClickListener {
    final PPLCompleteRecordingActivity activity;

    HistoryClickListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.startActivity(new Intent(activity, PPLConversationActivity.class));
    }
}
