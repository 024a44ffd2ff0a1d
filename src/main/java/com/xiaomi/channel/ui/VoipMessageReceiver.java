/*
 * Dispatches VoIP broadcasts to the call activity by the voip_msg_type extra, and passes the
 * voip_msg extra on as the payload.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VoipMessageReceiver extends BroadcastReceiver {
    final AudioCallActivity activity;

    VoipMessageReceiver(AudioCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("voip_msg");
        String msgType = intent.getStringExtra("voip_msg_type");

        // accept and reject also pass the account id of the activity's current buddy. ping and
        // ping_ack both go to handlePing, and unrecognized types are ignored.
        if (msgType.equals("accept")) {
            activity.handleInviteReply(msg, activity.buddyEntry.accountId);
        } else if (msgType.equals("reject")) {
            activity.handleRejectReply(msg, activity.buddyEntry.accountId);
        } else if (msgType.equals("drop")) {
            activity.onDrop(msg);
        } else if (msgType.equals("ack")) {
            activity.handleAck(msg);
        } else if (msgType.equals("ping")) {
            activity.handlePing(msg);
        } else if (msgType.equals("ping_ack")) {
            activity.handlePing(msg);
        } else if (msgType.equals("cinfo")) {
            activity.handleClientInfo(msg);
        }
    }
}
