package com.xiaomi.channel.ui;

import android.app.Activity;

public class FriendListCursor extends BuddyListCursor {
    public FriendListCursor(FriendActivity activity, Activity context) { super(context); }

    @Override
    protected boolean acceptsType(int sortType) {
        // The friend list holds the friends (type 1); the other types are counted by the system rows.
        return sortType == 1;
    }
}
