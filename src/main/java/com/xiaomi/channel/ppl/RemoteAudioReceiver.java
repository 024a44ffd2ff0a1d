/*
 * Broadcast receiver that reacts only to events from the current buddy. An audio event shows the
 * talking status and, when both a temporary id and a download url are present, starts downloading
 * the streamed audio. Every matching event also re-arms message 101, so ComposeHandler calls
 * onTalkingTimeout if no further event arrives within UPLOAD_INTERVAL_MS.
 */
package com.xiaomi.channel.ppl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.DDXCDownloadThread;
import com.xiaomi.channel_mface.R;

class RemoteAudioReceiver extends BroadcastReceiver {

    final PPLComposeActivity activity;

    RemoteAudioReceiver(PPLComposeActivity activity) {
        this.activity = activity;
    }

    private void showTalkingStatus() {
        activity.statusText.setText(R.string.is_talking);
        activity.statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String addr = intent.getStringExtra("from");
        // The sender's resource is stripped, then compared with the buddy's account id ignoring
        // case.
        if (JIDUtils.removeResource(addr).equalsIgnoreCase(activity.buddyEntry.accountId)) {
            String type = intent.getStringExtra("type");
            if ("audio".equals(type)) {
                showTalkingStatus();

                String tmpId = intent.getStringExtra("tmpid");
                String downUrl = intent.getStringExtra("downurl");
                if (!TextUtils.isEmpty(tmpId) && !TextUtils.isEmpty(downUrl)) {
                    DDXCDownloadThread downloadThread = new DDXCDownloadThread(context.getApplicationContext(), type, tmpId, downUrl);
                    downloadThread.start();
                }
            }

            // renew the message
            activity.handler.removeMessages(101);
            // Removing before re-posting keeps only one timeout pending: events 3000 ms apart keep
            // pushing it back, and it fires 4000 ms after the last one.
            activity.handler.sendEmptyMessageDelayed(101, AudioUploadThread.UPLOAD_INTERVAL_MS);
        }
    }
}
