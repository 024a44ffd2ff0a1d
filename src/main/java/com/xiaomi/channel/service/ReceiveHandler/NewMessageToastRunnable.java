/*
 * Reacts to a new private message using the shared SixinManager flags. If more messages are
 * pending, it shows a long toast through the processor's application context. If messages are
 * still loading, it instead refreshes the current target's messages in REFRESH mode.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import android.widget.Toast;

import com.xiaomi.channel.sixin.LoadMode;
import com.xiaomi.channel.sixin.SixinManager;
import com.xiaomi.channel_mface.R;

class NewMessageToastRunnable implements Runnable {
    final XmppMessageProcessor processor;

    NewMessageToastRunnable(XmppMessageProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        if (SixinManager.hasMore) {
            Toast.makeText(this.processor.appContext, this.processor.appContext.getString(R.string.sixin_has_new), Toast.LENGTH_LONG).show();
        } else if (SixinManager.loadingMore) {
            SixinManager.getInstance().refreshMessages(this.processor.appContext, SixinManager.currentTargetId, LoadMode.REFRESH);
        }
    }
}
