/*
 * Implements the shared RelationshipCallbacks hooks for this app by forwarding each call to the
 * local buddy store in WifiMessage$Buddy, or, for the privacy flag, to contact syncing and
 * subscription refresh. Methods that return int pass the store's result straight through.
 */
package com.xiaomi.channel.util;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel.sync.SubscriptionUtils;

import java.util.List;

public class MLRelationshipCallbacks extends RelationshipCallbacks {

    @Override
    public int updateBuddy(Context context, ContentValues v, String account) {
        return WifiMessage$Buddy.updateByAccountName(context, v, account);
    }

    @Override
    public int syncBuddies(List<BuddyEntry> buddyEntries, Context context) {
        return WifiMessage$Buddy.bulkInsertEntries(context, buddyEntries, true);
    }

    @Override
    public void setPrivacyFlag(Context context, boolean includeNonMiliao) {
        // A privacy change first resyncs contacts, with includeNonMiliao deciding the scope, and
        // only then refreshes subscriptions.
        BuddySyncer.syncContacts(context, null, includeNonMiliao);
        SubscriptionUtils.refreshSubscriptions(context);
    }

    @Override
    public void saveBuddyDetail(BuddyEntryDetail buddy, Context context) {
        WifiMessage$Buddy.insertDetailWithPhoto(buddy, true, context);
    }

    @Override
    public void deleteBuddy(String xmppAccount, Context context) {
        WifiMessage$Buddy.deleteBuddy(xmppAccount, context);
    }

    @Override
    public void setBuddyFlag(String xmppAccount, boolean isFriend, Context context) {
        // The stored detail is read first because updateTypeAndClean works on the detail object,
        // not on the account string.
        BuddyEntryDetail detail = WifiMessage$Buddy.getDetailByAccount(xmppAccount, context);
        WifiMessage$Buddy.updateTypeAndClean(detail, isFriend, context);
    }

    @Override
    public BuddyEntryDetail getBuddyDetail(String samsungId, Context context) {
        // Looks the buddy up by account, the same lookup setBuddyFlag uses.
        return WifiMessage$Buddy.getDetailByAccount(samsungId, context);
    }

}
