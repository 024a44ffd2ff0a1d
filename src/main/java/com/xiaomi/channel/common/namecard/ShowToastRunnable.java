/*
 * Shows the empty-detail toast on the UI thread, using the name card reached through the
 * LoadBuddyTask that posted it.
 */
package com.xiaomi.channel.common.namecard;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class ShowToastRunnable implements Runnable {
    final LoadBuddyTask task;

    ShowToastRunnable(LoadBuddyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(
                task.activity,
                ResourceIds.buddy_detail_empty,
                Toast.LENGTH_SHORT).show();
    }
}
