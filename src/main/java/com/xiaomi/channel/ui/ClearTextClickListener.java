/*
 * Asks for confirmation before clearing the wall text input, and does nothing when that input is
 * already empty.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel_mface.R;

class ClearTextClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    ClearTextClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View tv) {
        if (!TextUtils.isEmpty(activity.wallEditInput.getText())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(R.string.wall_clear_confirm);
            // Only the positive button clears the text, through ClearConfirmListener. The negative
            // button has no listener, so it just dismisses the dialog.
            builder.setPositiveButton(R.string.ok_button,
                    new ClearConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

    }
}
