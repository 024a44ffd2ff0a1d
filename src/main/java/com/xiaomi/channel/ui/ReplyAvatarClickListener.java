/*
 * Opens NameCardActivity for a reply's author when the avatar is tapped. The row position comes
 * from the view's Integer tag, set in WallReplyAdapter.getView, and indexes replyList. The intent
 * carries the account from JIDUtils.getAccount, the nickname and a refer value of "c".
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;

class ReplyAvatarClickListener implements View.OnClickListener {

    final WallReplyAdapter adapter;

    ReplyAvatarClickListener(WallReplyAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        WallUtils$WallReplyData reply = (WallUtils$WallReplyData) this.adapter.activity.replyList
                .get(position);
        Intent intent = new Intent(this.adapter.activity, NameCardActivity.class);
        intent.putExtra("account", JIDUtils.getAccount(reply.account));
        intent.putExtra("refer", "c");
        intent.putExtra("nick", reply.nickname);
        this.adapter.activity.startActivity(intent);
    }
}
