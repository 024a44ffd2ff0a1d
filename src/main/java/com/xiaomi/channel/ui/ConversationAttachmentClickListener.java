/*
 * Opens a conversation row's attachment in ImageViewAndDownloadActivity, pointing it at a local
 * file and passing the attachment's url field as the intent type.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.File;

class ConversationAttachmentClickListener implements View.OnClickListener {

    final ConversationListItem item;

    final Attachment attachment;

    final String filePath;

    ConversationAttachmentClickListener(ConversationListItem li, Attachment a, String filePath) {
        item = li;
        attachment = a;
        this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {
        // A null attachment does nothing, and so does a tap that CommonUtils reports as a fast
        // double click, so a quick double tap does not open the viewer twice.
        if (attachment != null && !CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(item.getContext(), ImageViewAndDownloadActivity.class);
            // A non-empty title is used directly as the file path. Otherwise the given filePath is
            // used, the attachment id goes under the download extra, and the attachment is cached.
            if (!TextUtils.isEmpty(attachment.title)) {
                intent.setDataAndType(Uri.fromFile(new File(attachment.title)), attachment.url);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(filePath)), attachment.url);
                intent.putExtra("ext_download_attachment_id",
                        attachment.attachmentId);
                AttachmentUtils.cacheAttachment(attachment);
            }
            // The item's context is cast to Activity, so the row must have been inflated with an
            // Activity context.
            intent.putExtra("ext_doodle", false);
            ((Activity) item.getContext()).startActivity(intent);
        }
    }
}
