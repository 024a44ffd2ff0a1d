/*
 * Handles a tap on a remind row's cancel button, mirroring AcceptRemindListener. It reads the
 * remind id from the view's Long tag (cursor column 0), writes is_accepted = 1 through the content
 * resolver, and broadcasts the cancel-alarm action with the remind URI to RemindManagerReceiver.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Remind;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;

class CancelRemindListener implements View.OnClickListener {
    final ShowRemindAdapter adapter;

    CancelRemindListener(ShowRemindAdapter showRemindAdapter) {
        this.adapter = showRemindAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        long id = ((Long) v.getTag()).longValue();
        Uri remindUri = ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        // ShowRemindAdapter shows this button only when the remind is repeating or still in the
        // future and its column 6 is not 1.
        values.put("is_accepted", (Integer) 1);
        this.adapter.activity.context.getContentResolver().update(remindUri, values, null, null);
        Intent reminderIntent = new Intent(this.adapter.activity.context, RemindManagerReceiver.class);
        reminderIntent.setAction("com.xiaomi.channel.cancel_remind_alarm");
        reminderIntent.setData(remindUri);
        this.adapter.activity.context.sendBroadcast(reminderIntent);
    }
}
