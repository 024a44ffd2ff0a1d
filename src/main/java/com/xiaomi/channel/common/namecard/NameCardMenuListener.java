/*
 * Runs the action for an item picked from the name card's options menu. The item is matched by its
 * text, ignoring case, against six localized labels rather than by position, so the menu array may
 * hold any subset in any order, and text matching no label does nothing. Actions cover deleting or
 * removing the friend, accepting a subscription, inviting to chat, reloading the card, and a dump
 * of the buddy's search index shown in DebugActivity. Several actions record a statistic code
 * first.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyMatcher;
import com.xiaomi.channel.common.debugutils.DebugActivity;
import com.xiaomi.channel.common.network.ActionDispatcher;
import com.xiaomi.channel.common.network.ActionParams;
import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.common.network.friend.FriendActions;
import com.xiaomi.channel.common.utils.StatisticUtils;

import java.util.ArrayList;

class NameCardMenuListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    final String[] menu;

    NameCardMenuListener(NameCardActivity activity, String[] menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the array passed to the constructor, so it must hold the same items in the
        // same order as the dialog showed.
        String item = menu[which];
        String deleteLabel = activity.getString(ResourceIds.menu_delete);
        String removeLabel = activity.getString(ResourceIds.menu_remove);
        String acceptLabel = activity.getString(ResourceIds.menu_accept);
        String invite2ChatLabel = activity.getString(ResourceIds.menu_invite_to_chat);
        String refreshLabel = activity.getString(ResourceIds.menu_refresh);
        String searchKeysLabel = activity.getString(ResourceIds.menu_search_keys);

        if (item.equalsIgnoreCase(deleteLabel)) {
            StatisticUtils.recordStatistic(activity, 2242);
            activity.showConfirmDialog();

        } else if (item.equalsIgnoreCase(removeLabel)) {
            // Delete only opens a confirmation, while remove calls deleteFriend at once with both
            // unsubscribe options set.
            StatisticUtils.recordStatistic(activity, 2240);
            boolean canUnsubscribe = true;
            boolean canUnsubscribeChat = true;
            FriendActions.deleteFriend(activity.buddyDetail.entry, activity,
                    canUnsubscribe, canUnsubscribeChat);

        } else if (item.equalsIgnoreCase(acceptLabel)) {
            String title = activity.buddyDetail.entry.getDisplayName();
            String message = activity.buddyDetail.entry.accountId;
            boolean fromSubscribe = true;
            SubscriptionHelper.showConfirmDialog(activity, title, message, fromSubscribe);

        } else if (item.equalsIgnoreCase(invite2ChatLabel)) {
            StatisticUtils.recordStatistic(activity, 2243);
            ActionParams params = new ActionParams();
            params.checkType = 31;
            params.defendantId = activity.uuid;
            params.sourceId = activity.uuid;
            params.defendantName = activity.buddyDetail.entry.getDisplayName();

            ActionDispatcher.dispatch(activity, params);

        } else if (item.equalsIgnoreCase(refreshLabel)) {
            // needsRefresh blocks a second reload while one is pending;
            // LoadBuddyTask.onDetailLoaded clears it.
            if (!activity.needsRefresh) {
                activity.needsRefresh = true;
                activity.refresh(true, true, true);
            }
        } else if (item.equalsIgnoreCase(searchKeysLabel)) {
            BuddyMatcher matcher = activity.buddyDetail.entry.buildSearchIndex();
            // Builds a text dump in three sections, prefix keys, pinyin segments with one block
            // per segment, and exact names, one entry per line.
            String content = "";
            content += "----- Search Keys -----\n";
            for (String prefix : matcher.prefixes) {
                content += prefix + "\n";
            }
            content += "----- Pinyin Segments -----\n";
            for (ArrayList<String> segment : matcher.pinyinGroups) {
                content += "~ Segment ~\n";
                for (String pinyin : segment) {
                    content += pinyin + "\n";
                }
            }
            content += "----- Chinese Strings -----\n";
            for (String chinese : matcher.exactNames) {
                content += chinese + "\n";
            }
            content += "---------\n";
            // The dump goes to DebugActivity through its EXTRA_DEBUG_TEXT extra and is shown there
            // as plain text.
            Intent viewIntent = new Intent(activity, DebugActivity.class);
            viewIntent.putExtra(DebugActivity.EXTRA_DEBUG_TEXT, content);
            activity.startActivity(viewIntent);
        }
    }
}
