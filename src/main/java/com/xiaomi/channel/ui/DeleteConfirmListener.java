/*
 * Runs when the user confirms a deletion in the dialog built by DeleteRemindListener. The remind
 * id to delete is read from the activity's lastRefreshTime field, which DeleteRemindListener sets
 * just before showing the dialog. On a successful delete it also deletes the linked message,
 * refreshes the list and empty-state views, and broadcasts a cancel-alarm action. A toast reports
 * success or failure either way.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel_mface.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteRemindListener listener;

    DeleteConfirmListener(DeleteRemindListener deleteRemindListener) {
        this.listener = deleteRemindListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        boolean delOk = com.xiaomi.channel.providers.WifiMessage$Remind.deleteRemindById(this.listener.adapter.activity.lastRefreshTime, this.listener.adapter.activity.context);
        if (delOk) {
            // The columns are read back by position: 0 is the message id, 1 the sender id and 2
            // the multi sender id.
            String[] projection = {"_id", "sender_id", "multi_sender_id"};
            Cursor cursor = null;
            try {
                Context context = this.listener.adapter.activity.context;
                Uri uri = WifiMessage$Sms.CONTENT_URI;
                String[] selectionArgs = {String.valueOf(this.listener.adapter.activity.lastRefreshTime)};
                cursor = context.getContentResolver().query(uri, projection, "remind_mes_id=?", selectionArgs, null);
                // Only the first message whose remind_mes_id matches is deleted. When none
                // matches, the remind stays deleted and the refresh and alarm steps still run.
                if (cursor != null && cursor.moveToFirst()) {
                    long msgId = cursor.getLong(0);
                    long senderId = cursor.getLong(1);
                    long multiSenderId = cursor.getLong(2);
                    // A positive multi_sender_id takes the place of sender_id as the conversation
                    // key. For example, sender 12 with multi 0 deletes with key 12 and false,
                    // while multi 40 deletes with 40 and true.
                    boolean isMultiChat = multiSenderId > 0;
                    WifiMessage$Sms.deleteMessage(this.listener.adapter.activity.context, msgId, isMultiChat ? multiSenderId : senderId, isMultiChat);
                }
            } finally {
                // The cursor is closed even if deleteMessage throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            this.listener.adapter.notifyDataSetChanged();
            // totalCount is read as it stood and is not decremented here, so a value of 1 is taken
            // to mean the list just became empty. In that case the empty tip replaces the list.
            if (this.listener.adapter.activity.totalCount - 1 == 0) {
                this.listener.adapter.activity.emptyTipLayout.setVisibility(View.VISIBLE);
                this.listener.adapter.activity.getExpandableListView().setVisibility(View.GONE);
            } else {
                this.listener.adapter.activity.getExpandableListView().setVisibility(View.VISIBLE);
            }
            // The alarm for the deleted remind is cancelled through the same receiver action and
            // URI form that CancelRemindListener uses.
            Intent reminderIntent = new Intent(this.listener.adapter.activity.context, RemindManagerReceiver.class);
            reminderIntent.setAction("com.xiaomi.channel.cancel_remind_alarm");
            reminderIntent.setData(ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, this.listener.adapter.activity.lastRefreshTime));
            this.listener.adapter.activity.context.sendBroadcast(reminderIntent);
        }
        Toast.makeText(this.listener.adapter.activity.context, delOk ? R.string.remind_delete_success : R.string.remind_delete_failure, Toast.LENGTH_SHORT).show();
    }
}
