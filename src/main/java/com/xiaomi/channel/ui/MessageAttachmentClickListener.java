/*
 * Click handler for an image attachment on a message row; it does anything only when
 * item.checkSdCardAvailable() returns false.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.sync.AttachmentUtils;

class MessageAttachmentClickListener implements View.OnClickListener {
    final MessageListItem item;

    MessageAttachmentClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!item.checkSdCardAvailable()) {
            // No local file yet: download it first
            if (TextUtils.isEmpty(item.openAppImageAttachment.title)) {
                AttachmentUtils.downloadAttachment(item.getContext(), item.openAppImageAttachment,
                        2);
            } else {
                item.openImageAttachment(item.openAppImageAttachment);
            }
        }
    }

}
