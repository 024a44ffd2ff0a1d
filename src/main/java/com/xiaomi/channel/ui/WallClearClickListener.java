/*
 * Clear button of the feedback text input. When the input has text, it asks for confirmation in a
 * dialog whose OK button clears the text through WallClearConfirmListener. An empty input does
 * nothing.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel_mface.R;

class WallClearClickListener implements View.OnClickListener {

    final VoIPFeedbackActivity activity;

    WallClearClickListener(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(activity.inputView.getText())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.wall_clear_confirm);
            builder.setPositiveButton(R.string.ok_button, new WallClearConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }
}
