/*
 * Handles the invite button on a phone-contact row. It starts the background invite post and then,
 * without waiting, opens an SMS to the contact containing a formatted invite message.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

class InvitePhoneContactClickListener implements View.OnClickListener {
    final PhoneContactsAdapter adapter;
    final SnsBinding contact;

    InvitePhoneContactClickListener(PhoneContactsAdapter phoneContactsAdapter, SnsBinding snsBinding) {
        this.adapter = phoneContactsAdapter;
        this.contact = snsBinding;
    }

    public void onClick(View view) {
        // The task runs concurrently, and the SMS below goes out whether or not it has finished.
        AsyncTaskUtils.executeTask(new InviteMessageFetchTask(this), new Void[0]);
        String inviteCode = XiaoMiAccount.getInstance().getUuid();
        String uid = MLCommonUtils.buildUserKey();
        // The invite_other_message template takes the user key as its first format argument and
        // the account uuid as its second.
        SmsUtils.sendSms(this.adapter.activity, this.contact.getSnsId(), String.format(this.adapter.activity.getString(R.string.invite_other_message), new Object[]{uid, inviteCode}));
        StatisticUtils.recordStatistic(2401);
    }
}
