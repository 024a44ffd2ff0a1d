/*
 * Adapter over the static ConversationListActivity.sConversationList, binding each row as a
 * ConversationListItem with the activity and the shared selectedIds set. Every row reports id 0,
 * and pinned headers are always reported as gone.
 */
package com.xiaomi.channel.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel_mface.R;

import java.util.HashSet;

public class ConversationListAdapter extends BaseAdapter implements PinnedHeaderAdapter {
    /**
     * The same set instance is passed to every bound row.
     */
    public HashSet<Long> selectedIds;
    private final ConversationListActivity activity;
    private final LayoutInflater inflater;

    public ConversationListAdapter(ConversationListActivity activity) {
        selectedIds = new HashSet<Long>();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    public int getCount() {
        // A null list means zero rows.
        if (ConversationListActivity.sConversationList != null) {
            return ConversationListActivity.sConversationList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        // Positions at or beyond the list size return null.
        if (ConversationListActivity.sConversationList != null && position < ConversationListActivity.sConversationList.size()) {
            return ConversationListActivity.sConversationList.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        return PINNED_HEADER_GONE;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused and rebound, so rows must not keep state from their previous
        // position.
        if (view == null) {
            view = inflater.inflate(R.layout.conversation_list_item, parent, false);
        }
        ConversationListItem conversationListItem = (ConversationListItem) view;
        conversationListItem.setNetworkClient(activity);
        conversationListItem.bind(activity, ConversationListActivity.sConversationList.get(position), selectedIds, position);
        return view;
    }
}
