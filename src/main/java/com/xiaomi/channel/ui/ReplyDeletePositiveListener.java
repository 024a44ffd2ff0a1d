/*
 * Confirmation handler holding the reply chosen for deletion and the listener chain back to the
 * adapter's activity, which DeleteReplyTask reads for all its state.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

class ReplyDeletePositiveListener implements DialogInterface.OnClickListener {

    final ReplyDeleteConfirmListener deleteConfirmListener;
    final WallUtils$WallReplyData reply;

    ReplyDeletePositiveListener(ReplyDeleteConfirmListener deleteConfirmListener,
            WallUtils$WallReplyData reply) {
        this.deleteConfirmListener = deleteConfirmListener;
        this.reply = reply;
    }

    /**
     * The delete task starts only when the network is available. Otherwise a short toast shows the
     * reconnection notice and nothing is deleted.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (CommonUtils.isNetworkAvailable(this.deleteConfirmListener.adapter.activity))
            new DeleteReplyTask(this).execute(new Void[0]);
        else
            Toast.makeText(this.deleteConfirmListener.adapter.activity,
                    R.string.reconnection_notification, 0).show();
    }
}
