/*
 * Switches the compose screen to the conversation named by the message text: it finishes the
 * current ComposeMessageActivity, then starts a new one from the same context. item.context must
 * be a ComposeMessageActivity, or the cast throws ClassCastException.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class MessageListItemComposeMessageClickListener implements View.OnClickListener {
    final MessageListItem item;

    MessageListItemComposeMessageClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((ComposeMessageActivity) item.context).finish();
        Intent intent = ComposeMessageActivity.createIntent(item.context,
                item.messageItem.text);
        item.context.startActivity(intent);
    }

}
