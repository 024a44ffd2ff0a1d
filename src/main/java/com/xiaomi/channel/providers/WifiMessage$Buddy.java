/*
 * Static helpers that read and write buddy rows through BuddyProvider's content URIs. Most lookups
 * ask BuddyCache first and query the provider only when the cache has no entry. Writes turn a
 * BuddyEntry into ContentValues with fillValues and pass them to insert, bulkInsert or update, and
 * readValues copies such values back into an entry. Detail lookups first resolve a BuddyEntry and
 * then have loadDetail re-read the full row by account name to fill the profile fields and photos.
 * deleteBuddy also removes the buddy's conversations, messages, wall posts and reminders, and
 * clears the attachment cache.
 */
package com.xiaomi.channel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.UserProfile;
import com.xiaomi.channel.util.MLBuddyEntryHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Has no state beyond constants, so methods can be called in any order; those that touch storage
 * go through the given Context's content resolver.
 */
public final class WifiMessage$Buddy implements WifiMessage.BuddyColumns {
    /**
     * Distinct single-bit masks, so one int can hold several of them; for example 5 holds bits one
     * and four.
     */
    public static final int FLAG_BIT_FOUR = 4;
    public static final int FLAG_BIT_ONE = 1;
    public static final int FLAG_BIT_TWO = 2;
    /**
     * Where clause that matches rows whose type column is 1 or 2.
     */
    public static final String SELECTION_BUDDY_TYPES = "(type=1) OR (type=2)";
    /**
     * Placeholder selection that takes one account name as its argument; several methods below
     * repeat the same text inline.
     */
    public static final String SELECTION_BY_ACCOUNT_NAME = "ACCOUNT_NAME= ?";

    /**
     * Changes only the columns present in values, on rows whose ACCOUNT_NAME equals accoutName
     * exactly, and returns the count the provider reports.
     */
    public static int updateByAccountName(Context cxt, ContentValues values, String accoutName) {
        return cxt.getContentResolver().update(BuddyProvider.CONTENT_URI, values, SELECTION_BY_ACCOUNT_NAME, new String[]{accoutName});
    }

    public static int deleteByAccountNames(Context context, List<String> ids) {
        // Returns 0 before building any SQL, so the placeholder list below always has at least one
        // entry.
        if (context == null || ids == null || ids.size() == 0) {
            return 0;
        }
        // Builds one placeholder per id; for three ids the text grows to "ACCOUNT_NAME in (?,?,?,"
        // before the last comma is turned into ')'.
        StringBuilder sb = new StringBuilder("ACCOUNT_NAME");
        sb.append(" in (");
        Iterator<String> it = ids.iterator();
        while (it.hasNext()) {
            it.next();
            sb.append("?,");
        }
        // Overwrites the trailing comma. This relies on the earlier size check, since an empty
        // list would leave "(" as the last character.
        sb.setCharAt(sb.length() - 1, ')');
        // The array keeps the list order, so each id binds to the matching placeholder.
        return context.getContentResolver().delete(BuddyProvider.CONTENT_URI, sb.toString(), ids.toArray(new String[0]));
    }

    /**
     * Converts every entry with fillValues before making any provider call, so an entry with an
     * empty accountId throws IllegalArgumentException and nothing from the batch is inserted.
     * isForSync chooses SYNC_CONTENT_URI over CONTENT_URI, and the method returns the count
     * bulkInsert reports.
     */
    public static int bulkInsertEntries(Context context, List<BuddyEntry> entries, boolean isForSync) {
        long t1 = System.currentTimeMillis();
        ContentValues[] bulkToInsert = new ContentValues[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            BuddyEntry entry = entries.get(i);
            bulkToInsert[i] = new ContentValues();
            fillValues(bulkToInsert[i], entry);
        }
        long t2 = System.currentTimeMillis();
        int count = context.getContentResolver().bulkInsert(isForSync ? BuddyProvider.SYNC_CONTENT_URI : BuddyProvider.CONTENT_URI, bulkToInsert);
        long t3 = System.currentTimeMillis();
        long prepareTime = t2 - t1;
        long insertTime = t3 - t2;
        return count;
    }

    /**
     * Single-entry form of bulkInsertEntries, with the same URI choice and the same exception for
     * an empty account.
     */
    public static int insertEntry(BuddyEntry entry, Context context, boolean isForSync) {
        List<BuddyEntry> entries = new ArrayList<>();
        entries.add(entry);
        return bulkInsertEntries(context, entries, isForSync);
    }

    /**
     * Finds the buddy row id for an account after cutting off anything from the last '/' onward;
     * for example "a@b/phone" is looked up as "a@b". Without needToCreate, a missing row gives 0.
     */
    public static int getOrCreateBuddyId(String accountName, Context cxt, boolean needToCreate) {
        String domain = accountName;
        // Strip the resource part after the last '/'
        int domainIdx = accountName.lastIndexOf("/");
        if (domainIdx >= 0) {
            domain = accountName.substring(0, domainIdx);
        }
        getBuddyLabelOrAccount(domain, cxt);
        // Returns 0 when neither the cache nor the provider has the name, and that 0 drives the
        // create branch below.
        int id = getIdByAccountName(domain, cxt);
        if (needToCreate && id <= 0) {
            MyLog.info(String.format("数据库中找不到%s对应的buddy", new Object[]{accountName}));
            String local = JIDUtils.getLocalPart(domain);
            // With no local part in the name, no row is created and 0 is returned.
            if (TextUtils.isEmpty(local)) {
                MyLog.info(String.format("该用户的smtp(%s)中找不到local part, 忽略之", new Object[]{domain}));
                return 0;
            }
            MyLog.info(String.format("数据库中创建该用户", new Object[0]));
            ContentValues value = new ContentValues();
            value.put("ACCOUNT_NAME", domain);
            value.put("display_name", CommonUtils.toDisplayName(local));
            // A new row gets only three columns: the stripped account name, a display name built
            // from the local part, and type 7.
            value.put("type", Integer.valueOf(7));
            Uri newBuddyUri = cxt.getContentResolver().insert(BuddyProvider.CONTENT_URI, value);
            // The new id is read from path segment index 1; for segments [x, 42] the method
            // returns 42.
            if (newBuddyUri.getPathSegments().size() > 1) {
                try {
                    return Integer.parseInt(newBuddyUri.getPathSegments().get(1));
                } catch (NumberFormatException e) {
                    MyLog.error("cannot parse the uri" + newBuddyUri.toString(), e);
                }
            }
            // Reached when the returned URI has fewer than two segments or its second segment is
            // not a number, so the caller sees 0 as if nothing had been created.
            id = 0;
        }
        return id;
    }

    /**
     * Returns the _id of the first row the provider yields with type 4, or 0 when there is none.
     */
    public static long getOwnerBuddyId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[]{"_id"}, "type= 4", null, null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as getOwnerDetailFromContext, but uses the application object from AppGlobals as its
     * Context.
     */
    public static BuddyEntryDetail getOwnerDetail() {
        CommonApplication context = AppGlobals.getApplication();
        return getDetailById(getOwnerBuddyId(context), context);
    }

    /**
     * Requires a non-empty accountId. Most text fields are put only when non-empty, and type only
     * when nonzero, so an update with these values leaves those stored columns unchanged.
     * comments, bind_values, verified_type, relation_ts, relation_source, signature, sex, company,
     * school and location are always put, even when null, so they overwrite what is stored.
     */
    public static void fillValues(ContentValues values, BuddyEntry entry) {
        if (TextUtils.isEmpty(entry.accountId)) {
            throw new IllegalArgumentException("account name 不能为空");
        }
        if (!TextUtils.isEmpty(entry.phoneNumMd5)) {
            values.put("phone_num_md5", entry.phoneNumMd5);
        }
        if (!TextUtils.isEmpty(entry.getDisplayName())) {
            values.put("display_name", entry.getDisplayName());
        }
        values.put("ACCOUNT_NAME", entry.accountId);
        if (!TextUtils.isEmpty(entry.presenceStatus)) {
            values.put("PRESENCE_STATUS", entry.presenceStatus);
        }
        values.put("comments", entry.remarkName);
        if (!TextUtils.isEmpty(entry.richStatus)) {
            values.put("RICH_STATUS", entry.richStatus);
        }
        // A buddyType of 0 is left out rather than written as 0.
        if (entry.buddyType != 0) {
            values.put("type", Integer.valueOf(entry.buddyType));
        }
        if (!TextUtils.isEmpty(entry.email)) {
            values.put("Email", entry.email);
        }
        if (!TextUtils.isEmpty(entry.emailMd5)) {
            values.put("Email_md5", entry.emailMd5);
        }
        if (!TextUtils.isEmpty(entry.photoUrl)) {
            values.put("photo_url", entry.photoUrl);
        }
        values.put("bind_values", entry.getExternalIds());
        if (!TextUtils.isEmpty(entry.reasonMsg)) {
            values.put("reason_msg", entry.reasonMsg);
        }
        if (!TextUtils.isEmpty(entry.detailFriendRelation)) {
            values.put("detail_friend_relation", entry.detailFriendRelation);
        }
        values.put("verified_type", Integer.valueOf(entry.verifiedType));
        values.put("relation_ts", Long.valueOf(entry.relationTimestamp));
        values.put("relation_source", entry.source);
        values.put("signature", entry.signature);
        values.put("sex", entry.gender);
        values.put("company", entry.workInfo);
        values.put("school", entry.detailInfo);
        values.put("location", entry.location);
    }

    /**
     * Cancels each reminder's alarm before the rows are deleted, because the reminder ids can no
     * longer be queried once the rows are gone.
     */
    private static void deleteRemindsForBuddy(Context context, long buddyId) {
        Cursor cursor = context.getContentResolver().query(WifiMessage$Remind.CONTENT_URI, new String[]{"_id"}, "buddy_id=?", new String[]{String.valueOf(buddyId)}, null);
        while (cursor != null && cursor.moveToNext()) {
            Uri uri = ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, cursor.getLong(0));
            WifiMessage$Remind.cancelAlarm(uri, context);
        }
        // Deletes every reminder row for the buddy in one call, after all the alarms have been
        // cancelled.
        context.getContentResolver().delete(WifiMessage$Remind.CONTENT_URI, "buddy_id=?", new String[]{String.valueOf(buddyId)});
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns null when no row has the entry's accountId. Besides filling the new detail, it also
     * sets the passed entry's external ids from the row.
     */
    private static BuddyEntryDetail loadDetail(BuddyEntry entry, Context context) {
        Cursor cursor = null;
        BuddyEntryDetail ret = new BuddyEntryDetail(entry);
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, null, "ACCOUNT_NAME= ?", new String[]{entry.accountId}, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The profile columns are not kept in the cached entry, so they are read here from the
            // full row.
            ret.entry.gender = cursor.getString(cursor.getColumnIndex("sex"));
            ret.entry.location = cursor.getString(cursor.getColumnIndex("location"));
            ret.entry.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            ret.entry.detailInfo = cursor.getString(cursor.getColumnIndex("school"));
            ret.entry.workInfo = cursor.getString(cursor.getColumnIndex("company"));
            ret.entry.bio = cursor.getString(cursor.getColumnIndex("bio"));
            ret.entry.signature = cursor.getString(cursor.getColumnIndex("signature"));
            // more_photo_url holds the more photos joined by ';' (see getMorePhotoUrls).
            String morePhotoUrl = cursor.getString(cursor.getColumnIndex("more_photo_url"));
            // For "u1;u2;u3" icon2 is u1, icon3 is u2 and u3 is dropped; an empty or null column
            // sets both to null.
            String[] morePhotos = TextUtils.isEmpty(morePhotoUrl) ? new String[0] : morePhotoUrl.split(";");
            // The first icon always comes from the entry's photo_url, not from more_photo_url.
            ret.setIcon(entry.photoUrl);
            ret.setIcon2(morePhotos.length > 0 ? morePhotos[0] : null);
            ret.setIcon3(morePhotos.length > 1 ? morePhotos[1] : null);
            ret.timestamp = cursor.getLong(cursor.getColumnIndex("last_update"));
            entry.setExternalIds(cursor.getString(cursor.getColumnIndex("bind_values")));
            ret.extra = cursor.getString(cursor.getColumnIndex("recommend"));
            // For a type-4 row with no bind_values the timestamp is forced to 0. insertDetail and
            // bulkInsertDetails write last_update only when the timestamp is positive.
            if (TextUtils.isEmpty(entry.getExternalIds()) && entry.buddyType == 4) {
                ret.timestamp = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Reads only BuddyCache and returns null when it has no entry for the id.
     */
    public static String getAccountNameById(long id, Context context) {
        BuddyEntry buddyEntry = BuddyCache.getById(id, context);
        return buddyEntry != null ? buddyEntry.accountId : null;
    }

    /**
     * Does the reverse of fillValues, but only for keys present in values; absent keys leave the
     * entry's fields as they were. display_name is stored into nickname, while birthday, bio and
     * flags are not read.
     */
    public static void readValues(BuddyEntry entry, ContentValues values) {
        if (values.containsKey("ACCOUNT_NAME")) {
            entry.accountId = values.getAsString("ACCOUNT_NAME");
        }
        if (values.containsKey("phone_num_md5")) {
            entry.phoneNumMd5 = values.getAsString("phone_num_md5");
        }
        if (values.containsKey("display_name")) {
            entry.nickname = values.getAsString("display_name");
        }
        if (values.containsKey("comments")) {
            entry.remarkName = values.getAsString("comments");
        }
        if (values.containsKey("type")) {
            entry.buddyType = values.getAsInteger("type").intValue();
        }
        if (values.containsKey("Email")) {
            entry.email = values.getAsString("Email");
        }
        if (values.containsKey("Email_md5")) {
            entry.emailMd5 = values.getAsString("Email_md5");
        }
        if (values.containsKey("photo_url")) {
            entry.photoUrl = values.getAsString("photo_url");
        }
        if (values.containsKey("bind_values")) {
            entry.setExternalIds(values.getAsString("bind_values"));
        }
        if (values.containsKey("reason_msg")) {
            entry.reasonMsg = values.getAsString("reason_msg");
        }
        if (values.containsKey("detail_friend_relation")) {
            entry.detailFriendRelation = values.getAsString("detail_friend_relation");
        }
        if (values.containsKey("verified_type")) {
            entry.verifiedType = values.getAsInteger("verified_type").intValue();
        }
        if (values.containsKey("relation_ts")) {
            entry.relationTimestamp = values.getAsLong("relation_ts").longValue();
        }
        if (values.containsKey("relation_source")) {
            entry.source = values.getAsString("relation_source");
        }
        if (values.containsKey("signature")) {
            entry.signature = values.getAsString("signature");
        }
        if (values.containsKey("sex")) {
            entry.gender = values.getAsString("sex");
        }
        if (values.containsKey("school")) {
            entry.detailInfo = values.getAsString("school");
        }
        if (values.containsKey("company")) {
            entry.workInfo = values.getAsString("company");
        }
        if (values.containsKey("location")) {
            entry.location = values.getAsString("location");
        }
    }

    /**
     * Always includes more_photo_url in the values.
     */
    public static void insertDetail(BuddyEntryDetail detail, Context context) {
        insertDetailWithPhoto(detail, true, context);
    }

    /**
     * Starts from fillValues, so it throws on an empty accountId. It then adds birthday when
     * non-empty, and always adds recommend, bio and signature.
     */
    public static void insertDetailWithPhoto(BuddyEntryDetail detail, boolean isNeedInsertPhotos, Context context) {
        ContentValues values = new ContentValues();
        fillValues(values, detail.entry);
        if (!TextUtils.isEmpty(detail.entry.gender)) {
            values.put("sex", detail.entry.gender);
        }
        if (!TextUtils.isEmpty(detail.entry.birthday)) {
            values.put("birthday", detail.entry.birthday);
        }
        if (!TextUtils.isEmpty(detail.entry.detailInfo)) {
            values.put("school", detail.entry.detailInfo);
        }
        if (!TextUtils.isEmpty(detail.entry.workInfo)) {
            values.put("company", detail.entry.workInfo);
        }
        values.put("recommend", detail.extra);
        values.put("bio", detail.entry.bio);
        values.put("signature", detail.entry.signature);
        // When false, more_photo_url is left out of the values entirely instead of being written
        // as null.
        if (isNeedInsertPhotos) {
            values.put("more_photo_url", detail.getAliases());
        }
        // A non-positive timestamp, such as the 0 that loadDetail can set, leaves last_update out
        // of the values.
        if (detail.timestamp > 0) {
            values.put("last_update", Long.valueOf(detail.timestamp));
        }
        context.getContentResolver().insert(BuddyProvider.CONTENT_URI, values);
    }

    /**
     * Uses the current account's cached entry as the base through fillValues, which supplies
     * ACCOUNT_NAME and the always-written columns. Non-empty profile fields then replace the
     * matching values.
     */
    public static void insertFromProfile(UserProfile profile, Context context) {
        ContentValues values = new ContentValues();
        BuddyEntry old = BuddyCache.getByAccount(XiaoMiAccount.getInstance(context).getAccountName(), context);
        fillValues(values, old);
        if (!TextUtils.isEmpty(profile.displayName)) {
            values.put("display_name", profile.displayName);
        }
        if (!TextUtils.isEmpty(profile.email)) {
            values.put("Email", profile.email);
        }
        if (!TextUtils.isEmpty(profile.birthday)) {
            values.put("birthday", profile.birthday);
        }
        if (!TextUtils.isEmpty(profile.location)) {
            values.put("location", profile.location);
        }
        if (!TextUtils.isEmpty(profile.school)) {
            values.put("school", profile.school);
        }
        if (!TextUtils.isEmpty(profile.company)) {
            values.put("company", profile.company);
        }
        if (!TextUtils.isEmpty(profile.bio)) {
            values.put("bio", profile.bio);
        }
        context.getContentResolver().insert(BuddyProvider.CONTENT_URI, values);
    }

    /**
     * Does nothing unless BuddyCache has an entry for the account with a positive rowId. Both
     * branches finish by clearing reminders and the attachment cache.
     */
    public static void deleteBuddy(String accountName, Context context) {
        BuddyEntry entry = BuddyCache.getByAccount(accountName, context);
        if (entry != null && entry.rowId > 0) {
            if (entry.isLinkedType()) {
                // For linked types it deletes the row, the conversation keyed by rowId, and
                // messages whose multi_sender_id is the rowId.
                context.getContentResolver().delete(BuddyProvider.CONTENT_URI, "ACCOUNT_NAME= ?", new String[]{accountName});
                context.getContentResolver().delete(Uri.withAppendedPath(WifiMessage.Threads.CONVERSATIONS_URI, String.valueOf(entry.rowId)), null, null);
                context.getContentResolver().delete(WifiMessage$Sms.CONTENT_URI, "multi_sender_id=?", new String[]{String.valueOf(entry.rowId)});
            } else {
                // Keep the row when another buddy still references this account
                boolean hasMatch = false;
                // Scans every cached entry, so the cost grows with the number of buddies.
                for (BuddyEntry buddy : BuddyCache.getAllEntries(context)) {
                    if (buddy.getExternalIds().contains(accountName)) {
                        hasMatch = true;
                        break;
                    }
                }
                // The row is kept as type 9 with empty comments rather than deleted, so the row
                // that refers to this account can still find it.
                if (hasMatch) {
                    ContentValues downgradeValues = new ContentValues();
                    downgradeValues.put("type", Integer.valueOf(9));
                    downgradeValues.put("comments", "");
                    updateByAccountName(context, downgradeValues, accountName);
                } else {
                    context.getContentResolver().delete(BuddyProvider.CONTENT_URI, "ACCOUNT_NAME= ?", new String[]{accountName});
                }
                context.getContentResolver().delete(Uri.withAppendedPath(WifiMessage.Threads.CONVERSATIONS_URI, String.valueOf(entry.rowId)), null, null);
                // The task is posted to the main thread's handler and not run here, so it runs
                // after this method has issued the deletes that follow.
                CommonApplication.getMainHandler().post(new BuddyEntryTask(context, entry));
                // Removes only messages sent by this buddy whose multi_sender_id is "0".
                context.getContentResolver().delete(WifiMessage$Sms.CONTENT_URI, "sender_id=? and multi_sender_id=?", new String[]{String.valueOf(entry.rowId), "0"});
                context.getContentResolver().delete(WallProvider.CONTENT_URI, "poster_id=?", new String[]{String.valueOf(entry.rowId)});
            }
            deleteRemindsForBuddy(context, entry.rowId);
            AttachmentUtils.clearCache();
        }
    }

    /**
     * Creates an entry with type 8 and writes it through the sync URI. It throws
     * IllegalArgumentException when account is empty.
     */
    public static void insertNewBuddy(String localName, String account, String extraInfo, Context context) {
        BuddyEntry entry = new BuddyEntry(account);
        entry.buddyType = 8;
        entry.nickname = localName;
        entry.setExternalIds(extraInfo);
        ArrayList<BuddyEntry> threadRes = new ArrayList<>(1);
        threadRes.add(entry);
        bulkInsertEntries(context, threadRes, true);
    }

    /**
     * Sends all details to the provider in one bulkInsert. Unlike insertDetailWithPhoto, it always
     * writes more_photo_url and does not write signature beyond what fillValues already sets.
     */
    public static void bulkInsertDetails(ArrayList<BuddyEntryDetail> details, Context context) {
        ContentValues[] bulkToInsert = new ContentValues[details.size()];
        for (int i = 0; i < details.size(); i++) {
            BuddyEntryDetail detail = details.get(i);
            bulkToInsert[i] = new ContentValues();
            fillValues(bulkToInsert[i], detail.entry);
            if (!TextUtils.isEmpty(detail.entry.birthday)) {
                bulkToInsert[i].put("birthday", detail.entry.birthday);
            }
            bulkToInsert[i].put("recommend", detail.extra);
            bulkToInsert[i].put("bio", detail.entry.bio);
            bulkToInsert[i].put("more_photo_url", detail.getAliases());
            if (detail.timestamp > 0) {
                bulkToInsert[i].put("last_update", Long.valueOf(detail.timestamp));
            }
        }
        context.getContentResolver().bulkInsert(BuddyProvider.CONTENT_URI, bulkToInsert);
    }

    /**
     * Replaces the whole flags int instead of OR-ing in new bits, so callers must pass the full
     * combined value. Returns true when at least one row changed.
     */
    public static boolean setFlagsById(long id, int flags, Context context) {
        String selection = "_id= " + id;
        ContentValues values = new ContentValues();
        values.put("flags", Integer.valueOf(flags));
        if (context.getContentResolver().update(BuddyProvider.CONTENT_URI, values, selection, null) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same as setFlagsById, but matches rows by ACCOUNT_NAME through a bound argument.
     */
    public static boolean setFlagsByAccount(String account, int flags, Context context) {
        String selection = "ACCOUNT_NAME= ?";
        ContentValues values = new ContentValues();
        values.put("flags", Integer.valueOf(flags));
        if (context.getContentResolver().update(BuddyProvider.CONTENT_URI, values, selection, new String[]{account}) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Matches the plain phone_num column, not the md5. Returns -1 for an empty number or when no
     * row matches.
     */
    public static long getIdByPhoneNum(String phoneNum, Context context) {
        if (TextUtils.isEmpty(phoneNum)) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, null, "phone_num= ?", new String[]{phoneNum}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Cache-only lookup that returns null when the id is not cached.
     */
    public static String getPhoneNumMd5ById(long id, Context context) {
        BuddyEntry entry = BuddyCache.getById(id, context);
        return entry != null ? entry.phoneNumMd5 : null;
    }

    /**
     * Collects the non-null md5 values, and duplicates collapse in the set.
     */
    public static Set<String> getPhoneNumMd5Set(Context context) {
        Set<String> result = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[]{"phone_num_md5"}, "phone_num_md5 NOT NULL", null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped
                // and an empty set is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Does nothing when detail or its entry is null.
     */
    public static void updateTypeAndClean(BuddyEntryDetail detail, boolean isWifiContact, Context context) {
        if (detail != null && detail.entry != null) {
            int id = getIdByAccountName(detail.entry.accountId, context);
            // An existing row keeps its id but gets empty comments and type 14 or 15. Its thread,
            // thread-bump record and wall posts are then removed.
            if (id > 0) {
                ContentValues vals = new ContentValues();
                vals.put("comments", "");
                vals.put("type", Integer.valueOf(isWifiContact ? 14 : 15));
                updateByAccountName(context, vals, detail.entry.accountId);
                WifiMessage.ThreadBump.deleteThread(id, context);
                WifiMessage.Threads.deleteThread(id, context);
                context.getContentResolver().delete(WallProvider.CONTENT_URI, "poster_id=?", new String[]{String.valueOf(id)});
                return;
            }
            // With no existing row, the detail is inserted with its photos.
            insertDetail(detail, context);
        }
    }

    /**
     * Returns 0 both when the row has no bits set and when no row has the id, so callers cannot
     * tell the two cases apart.
     */
    public static int getFlagsById(long id, Context context) {
        String selection = "_id= " + id;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[]{"flags"}, selection, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same as getFlagsById, but matches rows by ACCOUNT_NAME through a bound argument.
     */
    public static int getFlagsByAccount(String account, Context context) {
        String selection = "ACCOUNT_NAME= ?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[]{"flags"}, selection, new String[]{account}, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * When there is no type-4 row the owner id is 0, and the result depends on getDetailById
     * finding id 0.
     */
    public static BuddyEntryDetail getOwnerDetailFromContext(Context context) {
        return getDetailById(getOwnerBuddyId(context), context);
    }

    /**
     * Cache-only lookup that returns null when the id is not cached.
     */
    public static String getDisplayNameById(long id, Context context) {
        BuddyEntry buddyEntry = BuddyCache.getById(id, context);
        if (buddyEntry == null) {
            return null;
        }
        return buddyEntry.getDisplayName();
    }

    /**
     * Cache-only lookup that returns null when the account is not cached.
     */
    public static String getBuddyLabelByAccount(String account, Context context) {
        BuddyEntry be = BuddyCache.getByAccount(account, context);
        return be == null ? null : be.getDisplayName();
    }

    /**
     * Returns 0 for an empty name and for a name with no row. A cached id of 0 counts as a miss
     * and triggers the provider query. A nonzero cached id is narrowed to int.
     */
    public static int getIdByAccountName(String name, Context context) {
        int i = 0;
        if (!TextUtils.isEmpty(name)) {
            long id = BuddyCache.getIdByAccount(name, context);
            if (id == 0) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[]{"_id"}, "ACCOUNT_NAME= ?", new String[]{name}, null);
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                i = (int) id;
            }
        }
        return i;
    }

    /**
     * Same as getDisplayNameById: a cache-only lookup that returns null on a miss.
     */
    public static String getBuddyLabelById(long id, Context context) {
        BuddyEntry be = BuddyCache.getById(id, context);
        if (be != null) {
            return be.getDisplayName();
        }
        return null;
    }

    /**
     * Returns -1 for an empty account or for an account in neither the cache nor the provider.
     */
    public static int getTypeByAccount(String account, Context context) {
        if (TextUtils.isEmpty(account)) {
            return -1;
        }
        BuddyEntry buddyEntry = BuddyCache.getByAccount(account, context);
        if (buddyEntry != null) {
            return buddyEntry.buddyType;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[]{"type"}, "ACCOUNT_NAME= ?", new String[]{account}, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as getBuddyLabelById, except a cache miss returns "" instead of null.
     */
    public static String getBuddyLabelOrEmptyById(long id, Context context) {
        BuddyEntry be = BuddyCache.getById(id, context);
        if (be != null) {
            return be.getDisplayName();
        }
        return "";
    }

    /**
     * Cache-only lookup that returns -1 on a miss. Unlike getTypeByAccount, it does not query the
     * provider.
     */
    public static int getTypeById(long id, Context context) {
        BuddyEntry buddyEntry = BuddyCache.getById(id, context);
        return buddyEntry != null ? buddyEntry.buddyType : -1;
    }

    /**
     * Falls back to the account string itself, so the result is non-null whenever account is
     * non-null.
     */
    public static String getBuddyLabelOrAccount(String account, Context context) {
        BuddyEntry be = BuddyCache.getByAccount(account, context);
        if (be != null) {
            return be.getDisplayName();
        }
        return account;
    }

    public static String getPhotoUrlById(long id, Context context) {
        BuddyEntry be = BuddyCache.getById(id, context);
        if (be != null) {
            return be.photoUrl;
        }
        return null;
    }

    /**
     * Sets type 1 on rows matching the account. A missing row leaves the table unchanged.
     */
    public static void markAsFriend(String fromAddress, Context context) {
        ContentValues value = new ContentValues();
        value.put("type", Integer.valueOf(1));
        context.getContentResolver().update(BuddyProvider.CONTENT_URI, value, "ACCOUNT_NAME= ? ", new String[]{fromAddress});
    }

    /**
     * Returns 0 when the id is not cached.
     */
    public static int getVerifiedTypeById(long id, Context context) {
        BuddyEntry buddyEntry = BuddyCache.getById(id, context);
        if (buddyEntry != null) {
            return buddyEntry.verifiedType;
        }
        return 0;
    }

    /**
     * Returns null when the account is not cached, or when loadDetail finds no row for it.
     */
    public static BuddyEntryDetail getDetailByAccount(String account, Context context) {
        BuddyEntry entry = BuddyCache.getByAccount(account, context);
        return entry == null ? null : loadDetail(entry, context);
    }

    /**
     * On a cache miss it builds the entry from a query by _id. loadDetail then queries again by
     * account name, so a miss costs two provider queries.
     */
    public static BuddyEntryDetail getDetailById(long id, Context context) {
        Cursor c = null;
        BuddyEntry entry = BuddyCache.getById(id, context);
        if (entry == null) {
            try {
                c = context.getContentResolver().query(BuddyProvider.CONTENT_URI, BuddyCache.BUDDY_COLUMNS, "_id= " + id, null, null);
                if (c.moveToFirst()) {
                    entry = MLBuddyEntryHelper.fromCursor(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return entry == null ? null : loadDetail(entry, context);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the id.
     */
    public static int updateType(long id, int type, Context context) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        return context.getContentResolver().update(BuddyProvider.CONTENT_URI, values, "_id= ?", new String[]{String.valueOf(id)});
    }
}
