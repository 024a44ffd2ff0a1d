/*
 * Handles taps on the compose screen's message history: it looks up the tapped message and hands
 * it to the tapped row view, but only when that message carries an attachment.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;
import android.widget.AdapterView;

class ComposeItemClickListener implements AdapterView.OnItemClickListener {
    final SinaComposeActivity activity;

    ComposeItemClickListener(SinaComposeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SinaMessage msg = (SinaMessage) activity.historyList.getItemAtPosition(position);

        SinaSixinMessageListItem item = (SinaSixinMessageListItem) view;
        if (msg.attachment != null) {
            item.handleAttachmentClick(msg);
        }
    }
}
