/*
 * Click handler that builds a new MarkAsFriendTask for the name card activity on every tap and
 * executes it with no arguments.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

final class TaskStartClickListener implements View.OnClickListener {
    final NameCardActivity activity;

    TaskStartClickListener(NameCardActivity namecardActivity) {
        activity = namecardActivity;
    }

    @Override
    public void onClick(View view) {
        (new MarkAsFriendTask(activity)).execute(new Void[0]);
    }
}
