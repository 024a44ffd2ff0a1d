/*
 * Button handler for the dialog shown after a Renren bind attempt. On success it reports RESULT_OK
 * to the OAuth-and-bind activity reached through the owner chain and finishes the owner task's
 * activity; on failure the click does nothing more.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.content.DialogInterface;

class BindResultClickListener implements DialogInterface.OnClickListener {


    final Boolean success;
    final RenrenSnsBindDialogTask owner;

    BindResultClickListener(final RenrenSnsBindDialogTask owner, final Boolean success) {

        this.owner = owner;
        this.success = success;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The field is a boxed Boolean, so unboxing it here throws if the listener was built with
        // null.
        if (success) {
            SnsOAuthAndBindActivity activity = owner.owner.owner.owner.owner.activity;
            activity.setResult(Activity.RESULT_OK);
            owner.activity.finish();
        }
    }
}
