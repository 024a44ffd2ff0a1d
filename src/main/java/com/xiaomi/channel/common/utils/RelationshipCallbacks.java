/*
 * Gives code in this package a hook for storing buddy relationship data without depending on the
 * class that stores it. An implementation is installed with setInstance, and callers reach it
 * through getInstance. The buddy update, sync, flag, delete and detail operations are left
 * abstract. Only onBuddyDetailUpdated has a body, which routes to saveBuddyDetail.
 */
package com.xiaomi.channel.common.utils;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;

import java.util.List;

public abstract class RelationshipCallbacks {

    /**
     * Null until setInstance is called, so callers of getInstance get null before then. Each
     * setInstance replaces the previous implementation.
     */
    private static RelationshipCallbacks instance = null;

    public static RelationshipCallbacks getInstance() {
        return instance;
    }

    public static void setInstance(RelationshipCallbacks instance) {
        RelationshipCallbacks.instance = instance;
    }

    public abstract int updateBuddy(Context context, ContentValues values, String buddyId);

    public abstract int syncBuddies(List<BuddyEntry> buddies, Context context);

    public abstract void setPrivacyFlag(Context context, boolean status);

    public abstract void setBuddyFlag(String bindId, boolean isBlocked, Context context);

    public abstract void deleteBuddy(String bindId, Context context);

    public abstract BuddyEntryDetail getBuddyDetail(String baseInfo_buddyId,
                                                    Context context);

    public abstract void saveBuddyDetail(BuddyEntryDetail detail, Context context);

    /**
     * A detail fetched from the server is saved as the buddy's detail.
     */
    public void onBuddyDetailUpdated(BuddyEntryDetail detail, Context context) {
        saveBuddyDetail(detail, context);
    }
}
