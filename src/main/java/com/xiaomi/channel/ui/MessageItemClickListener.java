/*
 * Forwards a tap on a message row to the row view, looking up the MessageItem by row id in the
 * adapter's item cache. Views that are not MessageListItem are ignored.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.AdapterView;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final ComposeMessageActivity activity;

    MessageItemClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position,
            long id) {
        if ((view instanceof MessageListItem)) {
            MessageItem item = activity.messageAdapter.getItemCache()
                    .get(id);
            ((MessageListItem) view).handleItemClick(item);
        }
    }
}
