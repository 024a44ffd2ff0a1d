package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

/**
 * Confirms deletion of the reply whose data is stored in the clicked view's tag.
 */
class ReplyDeleteConfirmListener implements View.OnClickListener {

    final WallReplyAdapter adapter;

    ReplyDeleteConfirmListener(WallReplyAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View paramView) {
        final WallUtils$WallReplyData reply = (WallUtils$WallReplyData) paramView.getTag();
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                this.adapter.activity);
        localBuilder.setMessage(R.string.delete_wall_reply_alert);
        localBuilder
                .setPositiveButton(R.string.ok_button, new ReplyDeletePositiveListener(
                        this, reply));
        localBuilder.setNegativeButton(R.string.cancel, null);
        localBuilder.show();
    }
}
