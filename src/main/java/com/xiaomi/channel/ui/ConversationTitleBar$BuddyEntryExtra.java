package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.data.BuddyEntry;

/**
 * A buddy of the recent-contacts header with the time of the last message of its conversation.
 */
public class ConversationTitleBar$BuddyEntryExtra {
    final BuddyEntry entry;
    final long lastMessageTime;

    ConversationTitleBar$BuddyEntryExtra(BuddyEntry entry, long lastMessageTime) {
        this.entry = entry;
        this.lastMessageTime = lastMessageTime;
    }
}
