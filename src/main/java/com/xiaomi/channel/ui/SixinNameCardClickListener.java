/*
 * Opens NameCardActivity for the target of one SixinMessage. The message is captured at
 * construction, so each listener is bound to a single message. On click, its targetId is converted
 * with JIDUtils.toXiaomiJid and sent as the account extra, with no refer extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sixin.SixinMessage;

class SixinNameCardClickListener implements View.OnClickListener {
    final SixinMessageListItem item;
    private final SixinMessage message;

    SixinNameCardClickListener(SixinMessageListItem sixinMessageListItem, SixinMessage sixinMessage) {
        this.item = sixinMessageListItem;
        this.message = sixinMessage;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(this.item.context, NameCardActivity.class);
        intent.putExtra("account", JIDUtils.toXiaomiJid(this.message.targetId));
        this.item.context.startActivity(intent);
    }
}
