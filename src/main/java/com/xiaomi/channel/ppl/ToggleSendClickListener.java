/*
 * Switches the adapter between edit mode and normal mode, taking isCheckable as the current state.
 * It then refreshes the edit views so the controls follow the new mode.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

final class ToggleSendClickListener implements View.OnClickListener {

    private final PPLComposeActivity activity;

    ToggleSendClickListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.adapter.isCheckable()) {
            activity.adapter.exitEditMode();
        } else {
            activity.adapter.enterEditMode();
        }
        activity.updateEditViews();
    }

}
