/*
 * Tells the owning item's adapter that its data changed, wherever it is posted.
 */
package com.xiaomi.channel.ui.bigGroup;

class NotifyDataSetChangedRunnable implements Runnable {
    final MucMsgListItem item;

    NotifyDataSetChangedRunnable(MucMsgListItem mucMsgListItem) {
        this.item = mucMsgListItem;
    }

    @Override
    public void run() {
        this.item.adapter.notifyDataSetChanged();
    }
}
