/*
 * As a serialized async task, this rebuilds contact profiles for the current account. Profiles of
 * other accounts are deleted every time it runs, and new profiles are added only when a Mi auth
 * account exists.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.util.ContactLauncherUtils;
import com.xiaomi.channel.util.MLCommonUtils;

class ContactSyncTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XMTabActivity activity;

    ContactSyncTask(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void process() {
        String accountId = XiaoMiAccount.getInstance(activity).getAccountId();
        ContactLauncherUtils.deleteOtherProfiles(activity, accountId);
        // Without an auth account the task ends after the delete, and no profiles are added.
        if (MLCommonUtils.hasMiAuthAccount(activity)) {
            ContactLauncherUtils.addProfilesForContacts(activity, accountId);
        }
    }
}
