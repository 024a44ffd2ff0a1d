package com.xiaomi.channel.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * An observer of conversation content change.
 */
class ConversationContentObserver extends ContentObserver {
    final XMTabActivity activity;

    /**
     * Constructor with Activity and Handler.
     * @param activity The activity hosting the observer.
     * @param handler The handler for observer to operate.
     */
    ConversationContentObserver(XMTabActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Any change triggers a full conversation requery, whatever selfChange is.
        ConversationListActivity.queryConversations(false);

        super.onChange(selfChange);
    }
}
