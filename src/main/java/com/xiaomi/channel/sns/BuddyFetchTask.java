/*
 * Checks with the server whether the current user now has the requested third-party binding and
 * reports the answer as the loading activity's result. The background step fetches the user's own
 * buddy detail. The main-thread step looks up activity.bindType in that detail's external id
 * settings. It sets RESULT_OK if a setting exists, or RESULT_CANCELED otherwise, including when
 * the fetch returned null, and then finishes the activity.
 */
package com.xiaomi.channel.sns;

import android.app.Activity;
import android.os.AsyncTask;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sync.BuddySyncer;

class BuddyFetchTask extends AsyncTask<Void, Void, BuddyEntryDetail> {

    final SnsBindLoadingActivity activity;

    BuddyFetchTask(SnsBindLoadingActivity activity) {
        this.activity = activity;
    }

    protected BuddyEntryDetail fetchBuddy(Void... params) {
        final BuddyEntry buddyEntry = new BuddyEntry();
        // The entry describes the signed-in user, keyed by their id converted to a Xiaomi JID,
        // with account type 4.
        buddyEntry.accountType = 4;
        buddyEntry.accountId = JIDUtils.toXiaomiJid(XiaoMiJID.getCurrentInstance().getUserId());
        final BuddyEntryDetail cachedEntry = BuddySyncer.fetchBuddyDetailDefault(buddyEntry, 0L,
                true);
        return cachedEntry;
    }

    protected void onBuddyFetched(BuddyEntryDetail meEntry) {
        super.onPostExecute(meEntry);
        boolean isBinded = false;
        final ExternalIdMap externalIdSettings = meEntry == null ? null : meEntry.entry
                .getExternalIdSettings();
        if (externalIdSettings != null) {
            if (externalIdSettings.hasSettings(activity.bindType)) {
                isBinded = true;
            }
        }
        if (isBinded) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

    @Override
    protected BuddyEntryDetail doInBackground(Void... params) {
        return fetchBuddy(params);
    }

    @Override
    protected void onPostExecute(BuddyEntryDetail result) {
        onBuddyFetched(result);
    }
}
