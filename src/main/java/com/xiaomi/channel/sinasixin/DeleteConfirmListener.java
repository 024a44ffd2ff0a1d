/*
 * Dialog click handler that deletes the conversation given at construction: it passes that
 * conversation's threadId to SinaSixinManager.deleteConversation, which starts a
 * SinaBatchDestroyTask.
 */
package com.xiaomi.channel.sinasixin;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SinaConversationActivity activity;
    final Conversation conversation;

    DeleteConfirmListener(SinaConversationActivity activity, Conversation conversation) {
        this.activity = activity;
        this.conversation = conversation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SinaSixinManager.getInstance(activity).deleteConversation(activity, conversation.threadId);
    }
}
