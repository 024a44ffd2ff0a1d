/*
 * Finishes the member activity when the cancelable progress dialog of the given
 * LoadGroupMemberTask is cancelled; the task itself is not cancelled.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class ProgressCancelListener  implements DialogInterface.OnCancelListener {
    final LoadGroupMemberTask task;
    
    ProgressCancelListener (LoadGroupMemberTask task){
        this.task = task ;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.finish();
    }
  }
