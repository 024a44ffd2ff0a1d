package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

/**
 * Sends the prefilled "complete information" text by SMS to the current buddy.
 */
class SendSmsClickListener implements View.OnClickListener {
    final MessageListItem item;

    SendSmsClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String addr = item.getResources().getString(R.string.complete_information_msg_sned);
        SmsUtils.sendChatMessage(addr, item.adapter.getBuddy().rowId, 0L, true, item.context);
    }

}
