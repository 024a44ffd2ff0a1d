/*
 * Builds the recent-contacts header of the conversation list. RecentLoader queries the
 * conversations newest first and keeps up to six buddies that the cache still knows. load returns
 * its own list and leaves recentBuddies unchanged, so refresh shows only what has been put into
 * that shared static list. refresh lays the buddies out three to a row, and each cell carries its
 * BuddyEntry as its tag. The one shared click listener routes taps to handleClick, which opens
 * that buddy's conversation.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of the conversation list that shows the buddies talked with last, three to a row;
 * a click on one opens its chat. The list is kept across screens and reloaded at most every five
 * minutes (see lastRefreshTime).
 */
public class ConversationTitleBar {
    /**
     * Upper bound on the buddies that load keeps; with PER_ROW at 3 this gives at most two rows.
     */
    static final int MAX_RECENT = 6;
    static final int PER_ROW = 3;

    /** When recentBuddies was last loaded, 0 before the first load. */
    static long lastRefreshTime = 0L;
    /**
     * The list is static, so every ConversationTitleBar instance shares it; the reference is
     * final, but the list itself can still change.
     */
    static final List<BuddyEntryExtra> recentBuddies = new ArrayList<BuddyEntryExtra>();

    final ConversationListActivity activity;
    private final RecentLoader recentLoader;
    /**
     * getView creates this container once and reuses it, so refresh clears and refills the same
     * view.
     */
    private LinearLayout view;
    /**
     * One listener serves every cell and tells the cells apart by their view tags.
     */
    private final View.OnClickListener clickListener = new ConversationTitleBarClickListener(this);

    /**
     * Reads the latest conversations, newest first, and keeps the buddies that are still known.
     */
    static class RecentLoader {
        final Context context;

        RecentLoader(Context context) {
            this.context = context;
        }

        List<BuddyEntryExtra> load() {
            List<BuddyEntryExtra> result = new ArrayList<BuddyEntryExtra>();
            // Only buddy_id and sms_time are read, at columns 0 and 1, and sorting by sms_time
            // DESC puts the latest conversation first.
            Cursor cursor = context.getContentResolver().query(WifiMessage.Threads.CONVERSATIONS_URI,
                    new String[] { "buddy_id", "sms_time" }, null, null, "sms_time DESC");
            if (cursor == null) {
                return result;
            }
            try {
                // Reading stops once six buddies are kept, and a row whose buddy the cache doesn't
                // know is skipped without counting; for example, eight rows with two unknown
                // buddies still yield six.
                while (cursor.moveToNext() && result.size() < MAX_RECENT) {
                    BuddyEntry entry = BuddyCache.getById(cursor.getLong(0), context);
                    if (entry != null) {
                        result.add(new BuddyEntryExtra(entry, cursor.getLong(1)));
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if a cache lookup
                // throws.
                cursor.close();
            }
            return result;
        }
    }

    ConversationTitleBar(ConversationListActivity activity) {
        this.activity = activity;
        recentLoader = new RecentLoader(activity.getApplicationContext());
    }

    RecentLoader getRecentLoader() {
        return recentLoader;
    }

    /**
     * Returns the shared static list itself, so changes a caller makes are what refresh draws.
     */
    List<BuddyEntryExtra> getRecentBuddies() {
        return recentBuddies;
    }

    View getView() {
        if (view == null) {
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
        }
        return view;
    }

    /**
     * Rebuilds the rows from recentBuddies: an avatar and the name of each buddy.
     */
    void refresh() {
        LinearLayout root = (LinearLayout) getView();
        root.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < recentBuddies.size(); i++) {
            // A new row starts at indices 0, 3 and so on; for example, five buddies give a row of
            // three and a row of two, and the two cells split their row between them.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(activity);
                // Each row has height 0 and weight 1, so the rows share the header's height
                // equally.
                root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            BuddyEntry entry = recentBuddies.get(i).entry;
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            SmartImageView avatar = new SmartImageView(activity);
            String photoUrl = PhotoNameUtil.getThumbnailUrl(entry.photoUrl);
            // An empty thumbnail url shows the bundled default picture instead of starting a load.
            if (TextUtils.isEmpty(photoUrl)) {
                avatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
            } else {
                avatar.setImageUrl(photoUrl, Integer.valueOf(R.drawable.ic_contact_list_picture_boy),
                        activity.getImageLoader(), new com.loopj.android.image.RoundedCornerProcessor());
            }
            int avatarSize = DisplayUtils.dpToPx(activity, 48);
            item.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
            TextView name = new TextView(activity);
            name.setSingleLine(true);
            name.setText(entry.getDisplayName());
            item.addView(name);
            // handleClick reads this tag back to find the buddy.
            item.setTag(entry);
            item.setOnClickListener(clickListener);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    void handleClick(View v) {
        // Only views built by refresh carry a BuddyEntry tag; a view with no tag is ignored.
        BuddyEntry entry = (BuddyEntry) v.getTag();
        if (entry != null) {
            activity.openConversation(entry.rowId);
        }
    }

    /**
     * A buddy of the recent-contacts header with the time of the last message of its conversation.
     */
    public static class BuddyEntryExtra {
        final BuddyEntry entry;
        /**
         * Taken from the sms_time of that conversation's row; refresh doesn't read it.
         */
        final long lastMessageTime;

        BuddyEntryExtra(BuddyEntry entry, long lastMessageTime) {
            this.entry = entry;
            this.lastMessageTime = lastMessageTime;
        }
    }

    /**
     * One "complete your profile" prompt of the conversation list header: its picture, title,
     * summary and button text, and what a click on it does.
     */
    public static class CompletePersonalInfoItem {
        final int imageRes;
        final int titleRes;
        final int summaryRes;
        final int btnRes;
        final View.OnClickListener clickListener;

        CompletePersonalInfoItem(int imageRes, int titleRes, int summaryRes, int btnRes,
                View.OnClickListener clickListener) {
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
            this.btnRes = btnRes;
            this.clickListener = clickListener;
        }
    }
}
