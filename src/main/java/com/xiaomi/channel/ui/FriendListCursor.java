package com.xiaomi.channel.ui;

import android.app.Activity;

public class FriendListCursor extends BuddyListCursor {
    public FriendListCursor(FriendActivity activity, Activity context) { super(context); }

    @Override
    protected boolean acceptsType(int sortType) {
        // Sort type 1 is left out of the friend list; every other type is accepted.
        return sortType != 1;
    }
}
