package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class ComposeMessageClickListener3 implements View.OnClickListener {
    final MessageListItem item;

    ComposeMessageClickListener3(MessageListItem item) {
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
