/*
 * Forwards a tap on a group-chat message row to that row's onMessageClick, passing the message
 * looked up from the adapter.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MucMessage;

class MucMessageItemClickListener implements AdapterView.OnItemClickListener {
    MucMessageItemClickListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Rows that are not MucMsgListItem are ignored.
        if (view instanceof MucMsgListItem) {
            final MucMessage messageItem = (MucMessage) activity.messageAdapter
                    .getItem(position);
            // A null item is reported through MyLog.logException instead of being forwarded.
            if (messageItem != null) {
                ((MucMsgListItem) view).onMessageClick(messageItem);
            } else {
                MyLog.logException(new Exception("点击某条消息体，但是得到的messageItem为null!"));
            }
        }
    }
}
