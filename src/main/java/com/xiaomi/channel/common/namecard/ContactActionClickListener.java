/*
 * Click handler on a name card that records a usage statistic, then starts a ContactActionTask for
 * the shown buddy's account id with action code 0 and no callback.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

final class ContactActionClickListener implements View.OnClickListener {
    final NameCardActivity activity;
    final BuddyEntryDetail detail;

    ContactActionClickListener(NameCardActivity namecardActivity, BuddyEntryDetail buddyentrydetail) {
        activity = namecardActivity;
        detail = buddyentrydetail;
    }

    @Override
    public void onClick(View view) {
        StatisticUtils.recordStatistic(activity, 2241);
        // No callback is needed because ContactActionTask refreshes this activity itself when it
        // finishes.
        AsyncTaskUtils.executeTask(new ContactActionTask(this, detail.entry.accountId, 0, null, activity), new Boolean[0]);
    }
}
