/*
 * Opens the SNS settings screen for the activity's SNS type, passing the owner's buddy details,
 * and waits for its result.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.sns.SnsSettingsActivity;
import com.xiaomi.channel.providers.WifiMessage;

class InviteSnsSettingsClickListener implements View.OnClickListener {
    final InviteSnsFriendListActivity activity;

    InviteSnsSettingsClickListener(InviteSnsFriendListActivity inviteSnsFriendListActivity) {
        this.activity = inviteSnsFriendListActivity;
    }

    public void onClick(View v) {
        BuddyEntryDetail entry = WifiMessage$Buddy.getOwnerDetail();
        Intent intent = new Intent(this.activity, SnsSettingsActivity.class);
        // The owner's detail goes under the "BED" key and the SNS type under "SNS_TYPE".
        intent.putExtra("BED", entry);
        intent.putExtra("SNS_TYPE", this.activity.snsType);
        // The result comes back to this activity with SnsSettingsActivity.defaultFlags as its
        // request code.
        this.activity.startActivityForResult(intent, SnsSettingsActivity.defaultFlags);
    }
}
