/*
 * Click listener for one message row that passes its message to the compose activity's
 * handleMessageClick. The adapter's context must be a MucComposeMessageActivity, otherwise the
 * cast throws ClassCastException.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel.data.MucMessage;

class MessageClickListener implements View.OnClickListener {
    final MucMessage message;
    final MucMsgListItem item;

    MessageClickListener(MucMsgListItem mucMsgListItem, MucMessage mucMessage) {
        this.item = mucMsgListItem;
        this.message = mucMessage;
    }

    @Override
    public void onClick(View view) {
        ((MucComposeMessageActivity) this.item.adapter.getContext()).handleMessageClick(this.message);
    }
}
