/*
 * Handles the OK button of the dialog that BindCheckTask shows for a bound entry. It reports
 * RESULT_OK to whatever started MiidBindInfoActivity and then closes that activity.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.DialogInterface;

class BindCheckOkListener implements DialogInterface.OnClickListener {
    
    final BindCheckTask bindCheckTask;
    
    BindCheckOkListener(BindCheckTask bindCheckTask) {
        this.bindCheckTask = bindCheckTask;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        this.bindCheckTask.miidActivity.setResult(Activity.RESULT_OK);
        this.bindCheckTask.miidActivity.finish();
    }
}
