/*
 * Rewrites the type column of each given buddy row in the provider. The value is chosen by whether
 * the buddy's phone hash is found in the contact cache. The work runs as a serialized async task
 * and makes one update per entry, matched by account id.
 */
package com.xiaomi.channel.caches;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;
import com.xiaomi.channel.providers.WifiMessage$Buddy;

import java.util.ArrayList;
import java.util.Iterator;

public final class BuddyTypeUpdateTask extends SerializedAsyncTask {
    final ArrayList entries;
    final Context context;

    public BuddyTypeUpdateTask(ArrayList entries, Context context) {
        super();
        this.entries = entries;
        this.context = context;
    }

    @Override
    public void process() {
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            BuddyEntry entry = (BuddyEntry) iterator.next();
            ContactPhoneInfo phoneInfo = ContactCache.getPhoneInfoByHash(entry.phoneHash);
            ContentValues values = new ContentValues();
            // A null hash, or any lookup made before the contact cache has loaded, misses and
            // yields 7.
            if (phoneInfo != null) {
                values.put("type", Integer.valueOf(6));
            } else {
                values.put("type", Integer.valueOf(7));
            }
            WifiMessage$Buddy.updateByAccountName(context, values, entry.accountId);
        }
    }
}
