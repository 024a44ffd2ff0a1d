/*
 * Opens the name card of a message's sender after recording a statistic. Group members and
 * non-members get different statistic codes and referrer tags.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.util.MiliaoStatistic;

class OpenNameCardClickListener implements View.OnClickListener {
    final MucMsgListItem item;
    final MucMessage message;

    OpenNameCardClickListener(MucMsgListItem mucMsgListItem, MucMessage mucMessage) {
        this.item = mucMsgListItem;
        this.message = mucMessage;
    }

    @Override
    public void onClick(View view) {
        // Action 2059 is recorded for group members and 2033 otherwise; the refer extra below uses
        // the same test and is "h" or "a".
        MiliaoStatistic.recordAction(this.item.context, this.item.adapter.isGroupMember() ? 2059 : 2033);
        String fromRes = this.message.getFromRes();
        // Messages with no sender resource only record the statistic and open nothing.
        if (!TextUtils.isEmpty(fromRes)) {
            String xiaomiJid = JIDUtils.toXiaomiJid(fromRes);
            Intent intent = new Intent(this.item.context, NameCardActivity.class);
            intent.putExtra("account", xiaomiJid);
            if (this.item.adapter.isGroupMember()) {
                intent.putExtra("refer", "h");
            } else {
                intent.putExtra("refer", "a");
            }
            this.item.context.startActivity(intent);
        }
    }
}
