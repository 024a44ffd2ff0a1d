/*
 * Shows a confirm dialog on an activity and sends the user's choice to one of two supplied
 * actions. ConfirmPositiveListener, ConfirmNegativeListener and ConfirmCancelListener each hold
 * this task and read the action back from it when the user responds. A null negative action gives
 * a dialog with only the OK button, and that dialog cannot be cancelled, so the user must confirm
 * to leave it.
 */
package com.xiaomi.channel.common.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;

/**
 * The task to ask whether the user agree to something.
 * The user would be prompted with two buttons: confirm and cancel.
 * 
 */
final class ConfirmDialogTask implements Runnable {
    final Activity activity;
    final String message;
    final Runnable positiveAction;
    final Runnable negativeAction;

    /**
     * Instantiates a new confirm dialog task.
     * @param activity The activity that the asking dialog will be showed as the parent.
     * @param message The message will be shown in the dialog.
     * @param positiveAction The action when the user confirm it.
     * @param negativeAction The action when the user cancel it(click the cancel button or click the back key).
     */
    ConfirmDialogTask(Activity activity, String message,
            Runnable positiveAction, Runnable negativeAction) {
        this.activity = activity;
        this.message = message;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    @Override
    public void run() {
        // When the activity is already finishing, no dialog is shown and neither action ever runs.
        if (activity.isFinishing()) {
            MyLog.warn("Activity 已经结束，不要再显示对话框");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(ResourceIds.ok),
                new ConfirmPositiveListener(this));
        // The cancel button, the cancellable flag and the cancel listener are set together, so
        // back and cancel both lead to the same negative action.
        if (negativeAction != null) {
            builder.setNegativeButton(ResourceIds.cancel,
                    new ConfirmNegativeListener(this));
            builder.setCancelable(true);
            builder.setOnCancelListener(new ConfirmCancelListener(this));
        } else {
            builder.setCancelable(false);
        }
        builder.create().show();
    }
}
