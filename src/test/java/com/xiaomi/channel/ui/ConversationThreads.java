/*
 * Finds and taps the thread of one account in the conversations tab. open takes the list of the
 * tab's current page, waits until row finds the thread, then clicks it as a user would.
 */
package com.xiaomi.channel.ui;

import android.widget.ListView;

import com.xiaomi.channel.Start;

/**
 * The conversations tab as a user meets a thread in it: waits until the tab lists the thread of an
 * account, and taps it.
 */
public class ConversationThreads {

    public static void open(XMTabActivity tabs, String account) {
        ListView threads = ((ConversationListActivity) tabs.getLocalActivityManager().getCurrentActivity()).getListView();
        Start.waitFor("the thread of " + account, () -> row(threads, account) >= 0);
        // The wait only reports that the row exists, so its position is looked up again.
        int position = row(threads, account);
        threads.performItemClick(threads.getAdapter().getView(position, null, threads), position, 0);
    }

    /** The position of the thread of that account, -1 while there is none. */
    private static int row(ListView threads, String account) {
        // Counting starts after the header views, so the positions fit getItemAtPosition and
        // performItemClick.
        for (int i = threads.getHeaderViewsCount(); i < threads.getCount(); i++) {
            Object item = threads.getItemAtPosition(i);
            if (item instanceof ConversationListItemData && ((ConversationListItemData) item).getBuddyEntry() != null
                    && account.equals(((ConversationListItemData) item).getBuddyEntry().accountId)) {
                return i;
            }
        }
        return -1;
    }
}
