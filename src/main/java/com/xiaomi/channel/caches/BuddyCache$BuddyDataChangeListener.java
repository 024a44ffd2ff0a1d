package com.xiaomi.channel.caches;

import java.util.HashSet;

/**
 * Action codes passed to listeners with the set of account names affected.
 */
public interface BuddyCache$BuddyDataChangeListener {
    int ACTION_LOAD = 1;
    int ACTION_ADD = 2;
    int ACTION_UPDATE = 3;
    int ACTION_REMOVE = 4;

    void onBuddyDataChanged(int action, HashSet<String> accounts);
}
