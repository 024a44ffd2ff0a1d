/*
 * Handles a tap on a reminder action. It hides the button view, sets is_accepted to 0 in the row
 * at the uri, then broadcasts the add-remind-alarm action for that uri to RemindManagerReceiver.
 */
package com.xiaomi.channel.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.service.receiver.RemindManagerReceiver;

class AddRemindClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  final TextView view;
  final Uri uri;
  
  AddRemindClickListener(MessageListItem listItem,
      TextView view, Uri uri) {
    this.listItem = listItem;
    this.view = view;
    this.uri = uri;
  }
  
  @Override
  public void onClick(View v) {
    view.setVisibility(View.INVISIBLE);
    // The clicked view's tag must hold the ContentValues for the row. Any other tag type makes
    // this cast throw, and a null tag fails on the put below.
    ContentValues values = (ContentValues) v.getTag();
    values.put("is_accepted", 0);
    listItem.context.getContentResolver().update(uri, values, null, null);
    Intent intent = new Intent(listItem.context, RemindManagerReceiver.class);
    intent.setAction("com.xiaomi.channel.add_remind_alarm");
    intent.setData(uri);
    listItem.context.sendBroadcast(intent);
  }
}
