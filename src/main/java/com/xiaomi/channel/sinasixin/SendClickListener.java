/*
 * Builds a pending message for the current peer from the editor text, hands it to the manager to
 * send, then clears the editor.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.smiley.SmileyParser;

class SendClickListener implements View.OnClickListener {

    final SinaComposeActivity activity;

    SendClickListener(SinaComposeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String content = activity.editor.getText().toString();
        SinaMessage message = new SinaMessage();
        // A fresh local sid serves as the message's senderId.
        message.senderId = String.valueOf(ChannelApplication.nextSid(AppGlobals.getApplication()));
        message.content = SmileyParser.getInstance().replaceSymbols(content, 1).toString();
        message.outgoing = false;
        message.peerId = activity.sinaId;
        // The text is not checked for being empty, so an empty editor still sends a message.
        message.pending = true;
        message.sentTime = System.currentTimeMillis();
        message.ttl = 30;

        SinaSixinManager mgr = SinaSixinManager.getInstance(activity);
        mgr.sendMessage(message);
        activity.editor.setText("");
    }
}
