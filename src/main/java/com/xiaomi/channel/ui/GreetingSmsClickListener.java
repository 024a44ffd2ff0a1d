/*
 * Click handler that sends a ready-made greeting to the current conversation's buddy through
 * SmsUtils.sendChatMessage, choosing the text by buddy type.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

class GreetingSmsClickListener implements View.OnClickListener {
    final MessageListItem item;

    GreetingSmsClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        long buddyId = item.adapter.getBuddy().rowId;
        String addr;
        String body;
        // Buddy type 7 gets the greeting_to_km string unchanged. Any other type gets hello_text
        // with its symbols replaced through SmileyParser using argument 1.
        if (7 == item.adapter.getBuddy().buddyType) {
            addr = item.getResources().getString(R.string.greeting_to_km);
            body = addr;
        } else {
            addr = item.getResources().getString(R.string.hello_text);
            body = SmileyParser.getInstance().replaceSymbols(addr, 1).toString();
        }
        SmsUtils.sendChatMessage(body, buddyId, 0L, true, item.context);
    }

}
