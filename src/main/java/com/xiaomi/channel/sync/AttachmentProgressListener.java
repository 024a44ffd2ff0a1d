/*
 * Mirrors one attachment's transfer into the progress store kept by AttachmentUtils, keyed by its
 * attachmentId. Each progress callback records the latest value, and start, completion and error
 * all clear the stored entry.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

import com.xiaomi.channel.common.network.ProgressListener;
import com.xiaomi.channel.data.Attachment;

final class AttachmentProgressListener implements ProgressListener {
    final Context context;
    final Attachment attachment;

    AttachmentProgressListener(Context context, Attachment attachment) {
        this.context = context;
        this.attachment = attachment;
    }

    @Override
    public void onStart() {
        // Clearing at start drops any value left over from an earlier transfer of the same
        // attachment.
        AttachmentUtils.deleteProgress(context, Long.valueOf(attachment.attachmentId));
    }

    @Override
    public void onProgress(long progress) {
        AttachmentUtils.saveProgress(context, Long.valueOf(attachment.attachmentId), progress);
    }

    @Override
    public void onComplete() {
        AttachmentUtils.deleteProgress(context, Long.valueOf(attachment.attachmentId));
    }

    @Override
    public void onError() {
        AttachmentUtils.deleteProgress(context, Long.valueOf(attachment.attachmentId));
    }
}
