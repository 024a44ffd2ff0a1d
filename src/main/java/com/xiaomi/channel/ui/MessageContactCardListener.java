/*
 * Click handler that opens NameCardActivity with the row message's text as the account extra and
 * refer set to "a".
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class MessageContactCardListener implements View.OnClickListener {
    final MessageListItem item;

    MessageContactCardListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(item.context, NameCardActivity.class);
        intent.putExtra("account", item.messageItem.text);
        intent.putExtra("refer", "a");
        item.context.startActivity(intent);
    }

}
