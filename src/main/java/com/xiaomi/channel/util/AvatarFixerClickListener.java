/*
 * Handles a click on the avatar dialog's button. It swaps the label to a downloading message, then
 * starts AvatarPrefetchTask, which later rewrites this same button with progress and its final
 * label.
 */
package com.xiaomi.channel.util;

import android.view.View;
import android.widget.Button;

import com.xiaomi.channel_mface.R;

class AvatarFixerClickListener implements View.OnClickListener {
    final Button button;
    final AvatarFixerDialog dialog;

    AvatarFixerClickListener(AvatarFixerDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        button.setText(R.string.downloading_avatars);
        new AvatarPrefetchTask(this).execute();
    }
}
