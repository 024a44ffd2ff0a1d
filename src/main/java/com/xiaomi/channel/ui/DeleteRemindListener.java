/*
 * Handles a tap on a remind row's delete area. It stores the row's remind id (the Long tag from
 * column 0) in the activity and shows a confirmation dialog. Only the positive button continues,
 * through DeleteConfirmListener; the negative button just closes the dialog.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.xiaomi.channel_mface.R;

class DeleteRemindListener implements View.OnClickListener {
    final ShowRemindAdapter adapter;

    DeleteRemindListener(ShowRemindAdapter showRemindAdapter) {
        this.adapter = showRemindAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The id must be stored before the dialog appears, because DeleteConfirmListener reads it
        // from this activity field rather than from the view.
        this.adapter.activity.lastRefreshTime = ((Long) v.getTag()).longValue();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity.context);
        builder.setTitle(this.adapter.activity.context.getString(R.string.remind_delete_dialog_title)).setMessage(this.adapter.activity.context.getString(R.string.remind_delete_dialog_body)).setPositiveButton(this.adapter.activity.context.getString(R.string.ok_button), new DeleteConfirmListener(this)).setNegativeButton(this.adapter.activity.context.getString(R.string.btn_cancel), (DialogInterface.OnClickListener) null).show();
    }
}
