/*
 * Accepts a reminder from a message row. It hides the text view, writes is_accepted into the
 * reminder row at the uri, and broadcasts the add_remind_alarm action with that uri to
 * RemindManagerReceiver.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.service.receiver.RemindManagerReceiver;

class RemindAcceptClickListener implements View.OnClickListener {
    final Uri uri;
    final TextView textView;
    final MucMsgListItem item;

    RemindAcceptClickListener(MucMsgListItem mucMsgListItem, TextView textView, Uri uri) {
        this.item = mucMsgListItem;
        this.textView = textView;
        this.uri = uri;
    }

    @Override
    public void onClick(View view) {
        // 4 is View.INVISIBLE, so the hidden text keeps its space in the layout.
        this.textView.setVisibility(4);
        // The clicked view's tag must hold this row's ContentValues. They are changed in place, so
        // the tag carries is_accepted 0 afterwards.
        ContentValues contentValues = (ContentValues) view.getTag();
        contentValues.put("is_accepted", Integer.valueOf(0));
        this.item.context.getContentResolver().update(this.uri, contentValues, null, null);
        Intent intent = new Intent(this.item.context, RemindManagerReceiver.class);
        intent.setAction("com.xiaomi.channel.add_remind_alarm");
        intent.setData(this.uri);
        this.item.context.sendBroadcast(intent);
    }
}
