/*
 * Turns rows of buddy data into BuddyEntry objects and formats a buddy's phone number for display.
 * fromCursor reads by fixed column indexes, so the cursor's columns must follow the order those
 * indexes assume. getDisplayPhone uses only the entry's phoneHash and the contact cache.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.caches.ContactCache;
import com.xiaomi.channel.caches.ContactPhoneInfo;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

public class MLBuddyEntryHelper {
    /**
     * Column indexes are those of BuddyCache.BUDDY_COLUMNS, so the query's projection must keep
     * that order.
     */
    public static BuddyEntry fromCursor(Cursor cursor) {
        BuddyEntry buddyEntry = new BuddyEntry();
        // The indexes do not follow field order: nickname is column 1 and accountId is column 2,
        // and columns 3, 4, 8, 12, 14, 17 and 20 are never read.
        buddyEntry.rowId = cursor.getLong(0);
        buddyEntry.accountId = cursor.getString(2);
        buddyEntry.nickname = cursor.getString(1);
        buddyEntry.signature = (cursor.getString(15));
        buddyEntry.phoneHash = cursor.getString(6);
        buddyEntry.photoUrl = cursor.getString(9);
        buddyEntry.buddyType = cursor.getInt(7);
        buddyEntry.remarkName = cursor.getString(10);
        buddyEntry.relationMsg = cursor.getString(13);
        buddyEntry.setExternalIds(cursor.getString(11));
        buddyEntry.workInfo = cursor.getString(18);
        buddyEntry.detailInfo = cursor.getString(19);
        buddyEntry.flags = cursor.getInt(22);
        buddyEntry.location = cursor.getString(21);
        buddyEntry.updateTime = cursor.getLong(16);
        buddyEntry.email = cursor.getString(5);
        return buddyEntry;
    }
    
    public static String getDisplayPhone(Context context, BuddyEntry buddyEntry) {
        // Stays empty when the entry has no phone hash or the cache has no number for it, so those
        // cases return "" rather than null.
        String displayPhone = "";
        // look up the phone number by its hash in the contact cache
        if (!TextUtils.isEmpty(buddyEntry.phoneHash)) {
            ContactPhoneInfo phoneInfo = ContactCache.getPhoneInfoByHash(buddyEntry.phoneHash);
            if (phoneInfo != null) {
                displayPhone = PhoneNumUtils.formatForDisplay(context, phoneInfo.getPhoneNumber());
            }
        }
        return displayPhone;
    }
}
