/*
 * Builds the long-press context menu for the conversation list, adding entries only for real
 * conversation rows while search mode is off. The item ids added here (0, 1, 2, 3, 6, 7) are the
 * ids that menu selections will report.
 */
package com.xiaomi.channel.ui;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

class ContextMenuCreateListener implements View.OnCreateContextMenuListener {

    final ConversationListActivity activity;

    ContextMenuCreateListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast requires the menu to come from an AdapterView, whose info carries the pressed
        // position and row view.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int listPos = adapterMenuInfo.position;

        // Positions below the header count belong to header views and get no menu. Subtracting the
        // header count gives the adapter index, so with 2 headers position 5 is item 3. The
        // instanceof test also skips rows that are not ConversationListItem views.
        if (listPos >= activity.getBouncingListView().getHeaderViewsCount() && !activity.mSearchMode
                && (listPos-activity.getBouncingListView().getHeaderViewsCount() >= 0)
                && adapterMenuInfo.targetView instanceof ConversationListItem) {
            ConversationListItem item = (ConversationListItem) adapterMenuInfo.targetView;
            final ConversationListItemData itemData = item.getItemData();
            // system message conversations get their own menu entries
            final String xiaomiSystemMessageJid = JIDUtils.toXiaomiJid("500");
            final String pplSystemMessageJid = JIDUtils
                    .toXiaomiJid("501");

            // The two special accounts built from "500" and "501" get open/delete ids 3/2 and 7/6.
            // Every other conversation gets view (1) and delete (0).
            if (itemData.getBuddyEntry().accountId.equals(xiaomiSystemMessageJid)) {
                menu.add(0, 3, 0, R.string.sixin_conversation_open);
                menu.add(0, 2, 0, R.string.sixin_conversation_delete);
            } else if (itemData.getBuddyEntry().accountId.equals(pplSystemMessageJid)) {
                menu.add(0, 7, 0, R.string.ppl_conversation_menu_open);
                menu.add(0, 6, 0, R.string.ppl_conversation_menu_delete);
            } else {
                menu.add(0, 1, 0, R.string.menu_view);
                menu.add(0, 0, 0, R.string.menu_delete);
            }
        }
    }
}
