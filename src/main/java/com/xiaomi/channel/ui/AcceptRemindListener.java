/*
 * Handles a tap on a remind row's accept button. The remind id comes from the view's Long tag,
 * which ShowRemindAdapter sets from cursor column 0. The listener writes is_accepted = 0 for that
 * remind and then broadcasts the add-alarm action with the remind URI.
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

class AcceptRemindListener implements View.OnClickListener {
    final ShowRemindAdapter adapter;

    AcceptRemindListener(ShowRemindAdapter showRemindAdapter) {
        this.adapter = showRemindAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        long id = ((Long) v.getTag()).longValue();
        Uri remindUri = ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        // CancelRemindListener writes 1 to the same column. ShowRemindAdapter shows this accept
        // button only while the row's column 6 equals 1.
        values.put("is_accepted", (Integer) 0);
        this.adapter.activity.context.getContentResolver().update(remindUri, values, null, null);
        Intent reminderIntent = new Intent(this.adapter.activity.context, RemindManagerReceiver.class);
        // The intent names RemindManagerReceiver as its component, so only that receiver gets the
        // broadcast.
        reminderIntent.setAction("com.xiaomi.channel.add_remind_alarm");
        reminderIntent.setData(remindUri);
        this.adapter.activity.context.sendBroadcast(reminderIntent);
    }
}
