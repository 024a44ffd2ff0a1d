/*
 * Opens NameCardActivity from a SixinMessageListItem with only the refer extra set to "a". Unlike
 * SixinNameCardClickListener and AvatarClickListener, it puts no account extra on the intent.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class NameCardClickListener implements View.OnClickListener {
    final SixinMessageListItem item;

    NameCardClickListener(SixinMessageListItem sixinMessageListItem) {
        this.item = sixinMessageListItem;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(this.item.context, NameCardActivity.class);
        intent.putExtra("refer", "a");
        this.item.context.startActivity(intent);
    }
}
