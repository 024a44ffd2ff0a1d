/*
 * Records a statistic and asks the user to confirm deleting the wall item. OK hands over to
 * DeleteWallPositiveListener, which starts DeleteWallTask; Cancel has no listener and only closes
 * the dialog.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class DeleteWallConfirmListener implements View.OnClickListener {

    final WallDetailActivity activity;

    DeleteWallConfirmListener(WallDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        MiliaoStatistic.recordAction(this.activity, 2021);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
        localBuilder.setMessage(R.string.delete_wall_msg_alert);
        localBuilder.setPositiveButton(R.string.ok_button, new DeleteWallPositiveListener(
                this));
        localBuilder.setNegativeButton(R.string.cancel, null);
        localBuilder.show();
    }
}
