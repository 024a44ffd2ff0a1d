/*
 * Confirm-button listener of the text input dialog: it reads the dialog's text field, puts that
 * text and the captured item into a new EditFieldTask and runs it in the background.
 */
package com.xiaomi.channel.common.namecard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * Sends the text of the item dialog as the new value of the edited item.
 */
class NameEditConfirmListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    final CardKey item;

    NameEditConfirmListener(NameCardActivity activity, CardKey item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The input is the EditText that showTextInputDialog put into the dialog.
        EditText input = (EditText) ((AlertDialog) dialog).findViewById(IdRes.aO);
        EditFieldTask task = new EditFieldTask(activity);
        task.item = item;
        task.newValue = input.getText().toString();
        AsyncTaskUtils.executeTask(task, new Void[0]);
    }
}
