/*
 * Posted by LoadBuddyTask to the UI thread to show the detail error toast on the given activity,
 * which is the card's parent when it has one.
 */
package com.xiaomi.channel.common.namecard;

import android.app.Activity;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class ShowFinishToastRunnable implements Runnable {
    final LoadBuddyTask task;
    final Activity activity;

    ShowFinishToastRunnable(LoadBuddyTask task, Activity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(
                activity,
                ResourceIds.buddy_detail_error,
                Toast.LENGTH_SHORT).show();
    }
}
