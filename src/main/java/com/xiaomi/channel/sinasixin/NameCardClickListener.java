/*
 * Opens NameCardActivity from a message row, using the row's context to start it and passing a
 * refer extra set to "a"; the clicked view is not used.
 */
package com.xiaomi.channel.sinasixin;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class NameCardClickListener implements View.OnClickListener {
    final SinaSixinMessageListItem item;

    NameCardClickListener(SinaSixinMessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(item.context, NameCardActivity.class);
        intent.putExtra("refer", "a");
        item.context.startActivity(intent);
    }
}
