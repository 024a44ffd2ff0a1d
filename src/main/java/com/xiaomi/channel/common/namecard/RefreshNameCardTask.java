/*
 * An UpdatingTask that, once its background result arrives, runs the base result handling and then
 * fully reloads the name card with refresh(true, true, true).
 */
package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.utils.UpdatingTask;

class RefreshNameCardTask extends UpdatingTask {
    final NameCardActivity activity;

    public RefreshNameCardTask(NameCardActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onResultReceived(Boolean r) {
        super.onResultReceived(r);

        activity.refresh(true, true, true);
    }
}
