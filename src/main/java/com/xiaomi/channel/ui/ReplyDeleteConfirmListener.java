/*
 * Asks for confirmation before deleting a reply. The reply is read from the clicked view's tag,
 * which WallReplyAdapter sets to the reply data. On OK the reply is passed, together with this
 * listener, to ReplyDeletePositiveListener; Cancel only closes the dialog.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

class ReplyDeleteConfirmListener implements View.OnClickListener {

    final WallReplyAdapter adapter;

    ReplyDeleteConfirmListener(WallReplyAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        final WallUtils$WallReplyData reply = (WallUtils$WallReplyData) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.adapter.activity);
        builder.setMessage(R.string.delete_wall_reply_alert);
        builder
                .setPositiveButton(R.string.ok_button, new ReplyDeletePositiveListener(
                        this, reply));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
