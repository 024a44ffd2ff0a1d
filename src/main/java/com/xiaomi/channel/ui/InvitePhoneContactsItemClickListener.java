package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.utils.JIDUtils;

/**
 * Opens a name card for a tapped contact, and the free SMS invites for the header.
 */
class InvitePhoneContactsItemClickListener implements AdapterView.OnItemClickListener {
    final InvitePhoneContactsActivity activity;

    InvitePhoneContactsItemClickListener(InvitePhoneContactsActivity invitePhoneContactsActivity) {
        this.activity = invitePhoneContactsActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header rows shift the positions; a negative result means a header was tapped: the
        // header offers to invite more contacts by free SMS.
        position -= this.activity.listView.getHeaderViewsCount();
        if (position < 0) {
            this.activity.startActivity(new Intent(this.activity, InviteLocalFriendActivity.class));
        } else {
            SnsBinding snsFriend = this.activity.contactAdapter.getContact(position);
            String uid = JIDUtils.toJid(snsFriend.getUserId());
            // Only status 0 or 1 opens a card. Rows from PhoneContactsAdapter.getContact always
            // have status 2, so this never fires for them.
            if (snsFriend.getStatus() == 0 || 1 == snsFriend.getStatus()) {
                Intent intent = new Intent(this.activity, NameCardActivity.class);
                intent.putExtra("account", uid);
                this.activity.startActivity(intent);
            }
        }
    }
}
