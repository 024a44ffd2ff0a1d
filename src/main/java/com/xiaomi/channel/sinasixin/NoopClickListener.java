/*
 * Click listener with an empty body, so clicks are consumed and the stored item is never read.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

class NoopClickListener implements View.OnClickListener {
    final SinaSixinMessageListItem item;

    NoopClickListener(SinaSixinMessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {

    }
}
