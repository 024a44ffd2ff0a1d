/*
 * Opens NameCardActivity from a message item with refer "a". Unlike OpenNameCardClickListener, it
 * adds no account extra.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class NameCardClickListener implements View.OnClickListener {
    final MucMsgListItem item;

    NameCardClickListener(MucMsgListItem mucMsgListItem) {
        this.item = mucMsgListItem;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.item.context, NameCardActivity.class);
        intent.putExtra("refer", "a");
        this.item.context.startActivity(intent);
    }
}
