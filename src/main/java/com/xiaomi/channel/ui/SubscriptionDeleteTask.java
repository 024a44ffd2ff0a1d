/*
 * Unsubscribes one account in the background. On success it removes that row and switches between
 * the list and the empty view.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.view.View;

import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sync.SubscribeTask;

class SubscriptionDeleteTask extends SubscribeTask {
    final SubscriptionDeleteClickListener clickListener;

    SubscriptionDeleteTask(
            SubscriptionDeleteClickListener clickListener, Activity activity, String account) {
        super(activity, account);
        this.clickListener = clickListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Only the node part of the target JID is sent, and it is also kept in the inherited jid
        // field.
        jid = JIDUtils.getNode(target);
        return SubscriptionHelper.unsubscribe(activity, jid);
    }

    @Override
    protected void onSubscribed() {
        // position is the row index captured when the row was bound, and that slot is removed from
        // the adapter's items.
        clickListener.adapter.items.remove(clickListener.position);
        clickListener.adapter.activity.adapter.notifyDataSetChanged();

        // With zero rows left the list is hidden and the empty view is shown; otherwise the list
        // is shown and the empty view hidden.
        if (clickListener.adapter.activity.adapter != null &&
                clickListener.adapter.activity.adapter.getCount() > 0) {
            clickListener.adapter.activity.listView.setVisibility(View.VISIBLE);
            clickListener.adapter.activity.emptyView.setVisibility(View.GONE);
        } else {
            clickListener.adapter.activity.listView.setVisibility(View.GONE);
            clickListener.adapter.activity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
