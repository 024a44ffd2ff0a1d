/*
 * Click handler that records a statistic and opens NameCardActivity for the message's address. The
 * statistic id and the refer extra both depend on whether the adapter's buddy is a wifi buddy.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class MessageNameCardClickListener implements View.OnClickListener {
    final MessageListItem item;
    final MessageItem message;

    MessageNameCardClickListener(MessageListItem item, MessageItem message) {
        this.item = item;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // A wifi buddy records 2059 and gets refer "h"; any other buddy records 2033 and gets
        // refer "a".
        MiliaoStatistic.recordStatistic(item.context, item.adapter.isWifiBuddy() ? 2059 : 2033);
        Intent intent = new Intent(item.context, NameCardActivity.class);
        intent.putExtra("account", this.message.address);
        if (item.adapter.isWifiBuddy()) {
            intent.putExtra("refer", "h");
        } else {
            intent.putExtra("refer", "a");
        }
        item.context.startActivity(intent);
    }

}
