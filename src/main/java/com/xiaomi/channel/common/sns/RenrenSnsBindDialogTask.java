/*
 * When the bind task finishes, onPostExecute passes the result to showResult. That runs the base
 * handling, then shows a one-button dialog whose OK goes to BindResultClickListener together with
 * the result.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;

/**
 * Bind task whose result is shown in an OK dialog instead of only the base behavior.
 */
class RenrenSnsBindDialogTask extends SnsBindTask {

    final RenrenBindRunnable owner;

    RenrenSnsBindDialogTask(final RenrenBindRunnable owner,
                       final SnsUtils manager,
                       Activity activity,
                       String uuid, String type, String id, String pwd,
                       String displayName, boolean renren, SnsActionListener listener) {

        super(manager, activity, uuid, type, id, pwd, displayName, renren, listener);

        this.owner = owner;
    }

    @Override
    protected void showResult(Boolean result) {

        // The base result handling runs first, then the dialog shows the success text or
        // errorMessage.
        super.showResult(result);

        // No dialog is shown for a finishing activity, because a dialog cannot be attached to a
        // window that is going away.
        if (activity.isFinishing()) {
            return;
        }

        String h = activity.getString(ResourceIds.bindSucceeded);
        // result must not be null, since it is unboxed here. On failure the message is the base
        // task's errorMessage.
        String messageText = result ? h : errorMessage;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageText);
        builder.setPositiveButton(ResourceIds.dialogOk, new BindResultClickListener(this, result));
        builder.show();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }
}
