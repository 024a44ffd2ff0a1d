/*
 * Handles the positive button of a dialog about the chosen name: it sets agreementChecked on the
 * activity first, then resubmits the stored name through verifyAndSubmit.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;

class NameConfirmClickListener implements DialogInterface.OnClickListener {

    final String name;
    final InputNameActivity activity;

    NameConfirmClickListener(InputNameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.agreementChecked = true;
        activity.verifyAndSubmit(name);
    }
}
