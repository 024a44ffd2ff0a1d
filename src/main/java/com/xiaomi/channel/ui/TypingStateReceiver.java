/*
 * Broadcast receiver that shows a typing or talking status on the compose screen when the open
 * chat's buddy sends one. For audio it also starts a DDXCDownloadThread when a temporary id and a
 * download URL are present. After either status it posts message 1 to uiHandler with a 4 second
 * delay.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.DDXCDownloadThread;
import com.xiaomi.channel_mface.R;

class TypingStateReceiver extends BroadcastReceiver {

    final ComposeMessageActivity activity;

    TypingStateReceiver(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    private void showTalking() {
        activity.statusText.setText(R.string.is_talking);
        activity.statusText.setVisibility(View.VISIBLE);
    }

    private void showTyping() {
        activity.statusText.setText(R.string.is_typing);
        activity.statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The resource part of the sender JID is removed, so a sender from any of the buddy's
        // resources matches the account id, compared case-insensitively.
        String sender = JIDUtils.removeResource(intent.getStringExtra("from"));
        if (sender.equalsIgnoreCase(activity.buddyEntry.accountId)) {
            String type = intent.getStringExtra("type");
            if ("audio".equals(type)) {
                showTalking();
                String tmpid = intent.getStringExtra("tmpid");
                String downurl = intent.getStringExtra("downurl");
                // The download thread starts only when both tmpid and downurl are non-empty, and
                // it gets the application context.
                if (!TextUtils.isEmpty(tmpid) && !TextUtils.isEmpty(downurl)) {
                    (new DDXCDownloadThread(context.getApplicationContext(), type, tmpid, downurl)).start();
                }
            } else {
                showTyping();
            }
            // Each matching broadcast queues another delayed message 1 without removing earlier
            // ones.
            activity.uiHandler.sendEmptyMessageDelayed(1, 4000L);
        }
    }
}
