package com.xiaomi.channel.ppl;

import android.view.View;

/**
 * Toggles edit mode on the message list, then refreshes the edit controls to match.
 */
final class ToggleSendClickListener implements View.OnClickListener {

    private final PPLComposeActivity activity;

    ToggleSendClickListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.messageList.isEditMode()) {
            activity.messageList.exitEditMode();
        } else {
            activity.messageList.enterEditMode();
        }
        activity.updateEditViews();
    }

}
