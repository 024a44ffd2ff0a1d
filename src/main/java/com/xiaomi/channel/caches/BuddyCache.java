/*
 * Keeps an in-memory cache of buddy rows read from the BuddyProvider content provider. Rows are
 * indexed by row id and by account, held in a lazily built list sorted by the pinyin index of
 * display names, and paired with a per-account search matcher. initialize loads the maps once.
 * putEntries, updateEntries and removeByIds then keep the maps, the sorted list and the matchers
 * in step, and each ends by notifying registered listeners and sending a package-restricted
 * broadcast. Account lookups that miss the cache fall back to a provider query without caching the
 * result.
 */
package com.xiaomi.channel.caches;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyMatcher;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.HanziToPinyin;
import com.xiaomi.channel.common.utils.HanziToPinyinICS;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.providers.BuddyProvider;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.util.MLBuddyEntryHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class BuddyCache {
    /**
     * Every provider query in this class projects exactly these columns in this order, and the
     * trailing index comments give each column's cursor position.
     */
    public static final String[] BUDDY_COLUMNS = {
        "_id",// 0
        "display_name", // 1
        "ACCOUNT_NAME", // 2
        "phone_num",// 3
        "Email_md5",// 4
        "Email",// 5
        "phone_num_md5",// 6
        "type",// 7
        "photo_path",// 8
        "photo_url",// 9
        "comments",// 10
        "bind_values",// 11
        "detail_friend_relation", // 12
        "reason_msg",// 13
        "verified_type",// 14
        "signature",// 15
        "relation_ts",// 16
        "sex",// 17
        "company",// 18
        "school",// 19
        "relation_source",// 20
        "location",// 21
        "flags"// 22
        };

    /**
     * Both maps are replaced wholesale when a load finds rows, so a reference obtained earlier
     * through getIdMap or getAccountMap keeps pointing at the old map afterwards.
     */
    private static Map<Long, BuddyEntry> entriesById = Collections.synchronizedMap(new HashMap<Long, BuddyEntry>());
    private static Map<String, BuddyEntry> entriesByAccount = Collections.synchronizedMap(new HashMap<String, BuddyEntry>());
    /**
     * Holds one search matcher per account, built by BuddyEntry.buildSearchIndex and replaced
     * whenever the entry is added or updated.
     */
    private static final ConcurrentHashMap<String, BuddyMatcher> nameCards = new ConcurrentHashMap<String, BuddyMatcher>();

    private static boolean loaded = false;
    /**
     * Set once the sorted set has been built; until then the mutators rebuild it on first use and
     * refreshByPhoneMd5 skips re-sorting.
     */
    private static boolean sortedReady = false;
    private static HashSet<BuddyDataChangeListener> listeners = new HashSet<BuddyDataChangeListener>();
    /**
     * Used only by SortedBuddyEntrySet.compare to order two different pinyin indexes.
     */
    final static Collator collator = Collator.getInstance(Locale.CHINA);

    /**
     * Stays null until ensureSorted first runs, so code reading it must call ensureSorted
     * beforehand.
     */
    private static SortedBuddyEntrySet sortedEntries = null;
    /**
     * Maps a name's first character to its upper-case pinyin index or "#", so each distinct
     * leading character is converted only once.
     */
    private static HashMap<Character, String> pinyinIndexCache = new HashMap<Character, String>();

    private static Object initLock = new Object();
    private static Object sortLock = new Object();

    /**
     * A query that returns no rows leaves the existing maps untouched and sends no notification.
     * The maps are filled privately and swapped in only after the cursor is fully read, so readers
     * never see a half-built map.
     */
    protected static void loadFromProvider(final Context context) {
        int topTrace = MyLog.startTrace("load buddies into cache");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BuddyProvider.BUDDIES_URI, BUDDY_COLUMNS, null, null, null);
            int count = (cursor != null ? cursor.getCount() : 0);
            // Raising a count of 0 to 1 keeps the initial map capacities above zero.
            if (count == 0) {
                count += 1;
            }

            // The capacity is count*8/5, which keeps the map below the default 0.75 load factor.
            // For example, 100 rows give a capacity of 160, which holds 120 entries before
            // resizing.
            HashMap<Long, BuddyEntry> byId = new HashMap<Long, BuddyEntry>(count * 8 / 5);
            HashMap<String, BuddyEntry> byAccount = new HashMap<String, BuddyEntry>(count * 8 / 5);
            final ArrayList<BuddyEntry> unknownTypes = new ArrayList<BuddyEntry>();
            HashSet<String> accounts = new HashSet<String>(count * 8 / 5);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BuddyEntry e = MLBuddyEntryHelper.fromCursor(cursor);
                    byId.put(e.rowId, e);

                    // This one fixed account is forced to type 114, both in memory and through a
                    // provider update, whenever it was stored with any other type.
                    if ("114@service.example".equalsIgnoreCase(e.accountId) && 114 != e.buddyType) {
                        e.buddyType = 114;
                        ContentValues cv = new ContentValues();
                        cv.put("type", 114);
                        WifiMessage$Buddy.updateByAccountName(context, cv, e.accountId);
                    }
                    // Rows with an empty account are reachable by id only. They are not put in the
                    // account map, not reported to listeners, and never queued for a type update.
                    if (!TextUtils.isEmpty(e.accountId)) {
                        byAccount.put(e.accountId, e);
                        accounts.add(e.accountId);

                        if (e.buddyType == 2) {
                            unknownTypes.add(e);
                        }
                    }
                } while (cursor.moveToNext());

                entriesById = Collections.synchronizedMap(byId);
                entriesByAccount = Collections.synchronizedMap(byAccount);

                notifyDataChanged(BuddyDataChangeListener.ACTION_LOAD, accounts);

                // Entries of type 2 are handed to a queued BuddyTypeUpdateTask after the new maps
                // are live and listeners have been told.
                postLoadedEntries(context, unknownTypes);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            MyLog.endTrace(topTrace);
        }
    }

    private static void postLoadedEntries(Context context, final ArrayList<BuddyEntry> unknownTypes) {
        if (unknownTypes != null && unknownTypes.size() > 0) {
            ChannelApplication.queueTask(new BuddyTypeUpdateTask(unknownTypes, context));
        }
    }

    private static void notifyDataChanged(int action, HashSet<String> accounts) {
        // Callbacks run while the listeners set is locked and being iterated. A listener that adds
        // or removes listeners from inside onBuddyDataChanged would change the HashSet
        // mid-iteration, which raises ConcurrentModificationException.
        synchronized (listeners) {
            for (BuddyDataChangeListener listener : listeners) {
                listener.onBuddyDataChanged(action, accounts);
            }
        }

        // After the in-process listeners, the same account set goes out as an extra on a broadcast
        // limited to one package.
        Intent intent = new Intent("com.xiaomi.channel.common.UPDATE_NAMECARD");
        intent.setPackage("com.xiaomi.channel_mface");
        intent.putExtra("ACCOUNTS_CHANGED", accounts);
        AppGlobals.getApplication().sendBroadcast(intent);
    }

    /**
     * The load runs at most once per process. If loadFromProvider throws, loaded stays false and
     * the next call tries again. clearAll does not reset the flag.
     */
    public static void initialize(Context context) {
        synchronized (initLock) {
            if (!loaded) {
                loadFromProvider(context);
            }

            loaded = true;
        }
    }

    public static void addListener(BuddyDataChangeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Writes three fields for either the local name or the nick name: the raw name, the
     * lower-cased full pinyin, and the lower-cased initials. Any other type is logged and leaves
     * fields unchanged.
     */
    private static void fillNameFields(String name, HashMap<BuddySortField, String> fields, BuddySortField type) {
        BuddySortField nameType = null;
        BuddySortField pinyinType = null;
        BuddySortField indexType = null;
        if (type == BuddySortField.BUDDY_LOCAL_NAME) {
            nameType = BuddySortField.BUDDY_LOCAL_NAME;
            pinyinType = BuddySortField.BUDDY_LOCAL_PINYIN;
            indexType = BuddySortField.BUDDY_LOCAL_FIRST_LETTER;
        } else if (type == BuddySortField.BUDDY_NICK_NAME) {
            nameType = BuddySortField.BUDDY_NICK_NAME;
            pinyinType = BuddySortField.BUDDY_NICK_PINYIN;
            indexType = BuddySortField.BUDDY_NICK_FIRST_LETTER;
        } else {
            MyLog.warn("传入参数Type错误， type = " + type);
            return;
        }

        fields.put(nameType, name);

        StringBuilder pinyinBuilder = new StringBuilder();
        StringBuilder pinyinHakeBuilder = new StringBuilder();
        // The SDK level picks which tokenizer splits the name. Both branches then build the two
        // strings the same way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
            if (tokens != null) {
                if (tokens.size() > 0) {
                    for (HanziToPinyin.Token tk : tokens) {
                        pinyinBuilder.append(tk.target);
                        // A type 2 token adds only its first letter to the initials, while every
                        // other token adds its whole text. For example, type 2 tokens Zhang and
                        // San give the pinyin zhangsan and the initials zs.
                        if (tk.type == 2) {
                            if (!TextUtils.isEmpty(tk.target)) {
                                pinyinHakeBuilder.append(tk.target.charAt(0));
                            }
                        } else {
                            pinyinHakeBuilder.append(tk.target);
                        }
                    }
                }
            }
        } else {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyinICS.getInstance().get(name);
            if (tokens != null) {
                if (tokens.size() > 0) {
                    for (HanziToPinyin.Token tk : tokens) {
                        pinyinBuilder.append(tk.target);
                        if (tk.type == 2) {
                            if (!TextUtils.isEmpty(tk.target)) {
                                pinyinHakeBuilder.append(tk.target.charAt(0));
                            }
                        } else {
                            pinyinHakeBuilder.append(tk.target);
                        }
                    }
                }
            }
        }
        fields.put(indexType, pinyinHakeBuilder.toString().toLowerCase());
        fields.put(pinyinType, pinyinBuilder.toString().toLowerCase());
    }

    /**
     * ensureSorted must run first so that sortedEntries exists before insert is called. An entry
     * whose account is already present is inserted into the sorted set a second time, because no
     * remove comes before the insert here.
     */
    public static void putEntries(ArrayList<BuddyEntry> entries) {
        ensureSorted();
        HashSet<String> accounts = new HashSet<String>();
        for (BuddyEntry e : entries) {
            entriesById.put(e.rowId, e);
            entriesByAccount.put(e.accountId, e);
            sortedEntries.insert(e);

            accounts.add(e.accountId);

            BuddyMatcher matcher = e.buildSearchIndex();
            nameCards.put(e.accountId, matcher);
        }

        notifyDataChanged(BuddyDataChangeListener.ACTION_ADD, accounts);
    }

    public static int countByType(int type) {
        int count = 0;

        // Iterating a Collections.synchronizedMap view must be done while holding the map's own
        // lock. Every loop over entriesById in this class therefore locks it.
        synchronized (entriesById) {
            for (BuddyEntry e : entriesById.values()) {
                if (e.buddyType == type) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Reads the cache only; context is not used and a missing id yields null.
     */
    public static BuddyEntry getById(long id, Context context) {
        return entriesById.get(id);
    }

    public static boolean containsId(long id) {
        return entriesById.containsKey(id);
    }

    private static BuddyEntry parseEntry(Cursor cursor, Context context) {
        return MLBuddyEntryHelper.fromCursor(cursor);
    }

    /**
     * 按匹配类型遍历缓存查找联系人
     */
    public static BuddyEntry findByMatch(EntryMatchType type, String key, Context context) {
        // Returns the first match in HashMap iteration order, so when several entries match, which
        // one comes back is not defined.
        synchronized (entriesById) {
            for (Map.Entry<Long, BuddyEntry> ent : entriesById.entrySet()) {

                if (matches(type, ent.getValue(), key)) {
                    return ent.getValue();
                }
            }
        }

        return null;
    }

    /**
     * 根据accountName获取联系人，缓存中没有时从数据库读取
     */
    public static BuddyEntry getByAccount(String accountName, Context context) {
        // On a cache miss, the first provider row for the account is parsed and returned but not
        // added to either map, so repeated misses query again each time.
        BuddyEntry b = entriesByAccount.get(accountName);
        if (b == null) {
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(BuddyProvider.BUDDIES_URI, BUDDY_COLUMNS, "ACCOUNT_NAME= ?",
                        new String[] {
                    String.valueOf(accountName)
                    }, null);

                if (cursor != null && cursor.moveToFirst()) {
                    b = parseEntry(cursor, context);
                    return b;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        return b;
    }

    /**
     * Each match type compares the key with one entry field: EmailMd5 with source, PhoneMd5 with
     * buddyKey, Email with sourceTag. Account does a substring test, so key abc matches the
     * account xabcx. String.contains throws on a null key.
     */
    private static boolean matches(EntryMatchType type, BuddyEntry entry, String key) {
        
        switch (type) {
            case EmailMd5:
                return TextUtils.equals(entry.source, key);
            case PhoneMd5:
                return TextUtils.equals(entry.buddyKey, key);
            case Email:
                return TextUtils.equals(entry.sourceTag, key);
            case Account:
                return entry.accountId != null && entry.accountId.contains(key);
        }

        return false;
    }

    public static boolean containsAccount(String account) {
        return entriesByAccount.containsKey(account);
    }

    /**
     * Returns an empty string instead of null for an unknown id.
     */
    public static String getNameById(long id) {
        String name = "";
        BuddyEntry e = entriesById.get(id);
        if (e != null) {
            name = e.getDisplayName();
        }

        return name;
    }

    /**
     * Unlike getIdByAccount below, this goes through getByAccount and can hit the provider; 0
     * means no entry was found.
     */
    public static int getTypeByAccount(String account, Context context) {
        BuddyEntry e = getByAccount(account, context);

        return (e != null ? e.buddyType : 0);
    }

    /**
     * Cache only; 0 means the account is not cached.
     */
    public static long getIdByAccount(String account, Context context) {
        BuddyEntry e = entriesByAccount.get(account);

        return (e != null ? e.rowId : 0);
    }

    /**
     * Looks up the signed-in user's own bare JID, so the result depends on the user's own row
     * being present.
     */
    public static long getSelfId(Context context) {
        BuddyEntry e = getByAccount(XiaoMiAccount.getInstance(context).getBareJid(), context);
        return (e != null ? e.rowId : 0);
    }

    /**
     * Returns null when getByAccount finds no entry for the account.
     */
    public static BigGroupInfo getBigGroupInfo(String account) {
        BuddyEntry entry = getByAccount(account, AppGlobals.getApplication());
        if (entry == null) {
            return null;
        }
        // External ids of a group entry hold the data that BigGroupInfo parses; the account itself
        // is set as the group id.
        String groupJson = entry.getExternalIds();
        if (!TextUtils.isEmpty(groupJson)) {
            BigGroupInfo info = new BigGroupInfo(groupJson);
            info.setGroupId(account);
            return info;
        }

        return null;
    }

    /**
     * Keeps only entries of a linked or extended type, and drops those equal to any element of
     * excludes. The map lock is held for the whole pass.
     */
    public static ArrayList<BuddyEntry> getEntriesExcluding(Context context, ArrayList<BuddyEntry> excludes) {
        synchronized (entriesById) {
            ArrayList<BuddyEntry> allBuddies = new ArrayList<BuddyEntry>();
            for (Map.Entry<Long, BuddyEntry> entry : entriesById.entrySet()) {
                if (entry.getValue().isLinkedType() || entry.getValue().isExtendedType()) {
                    if (excludes == null || !excludes.contains(entry.getValue())) {
                        allBuddies.add(entry.getValue());
                    }
                }
            }
            return allBuddies;
        }
    }

    public static ArrayList<BuddyEntry> getAllEntries(Context context) {
        return getEntriesExcluding(context, null);
    }

    /**
     * types must be non-null; the result is in map order, not sorted order.
     */
    public static ArrayList<BuddyEntry> getEntriesByTypes(Context context, Set<Integer> types) {
        synchronized (entriesById) {
            ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
            for (Map.Entry<Long, BuddyEntry> entry : entriesById.entrySet()) {
                if (types.contains(entry.getValue().buddyType)) {
                    entries.add(entry.getValue());
                }
            }
            return entries;
        }
    }

    /**
     * The group's external ids are read as a comma-separated account list. Each account is turned
     * into a full JID and looked up, possibly querying the provider. For example, the list a,b
     * leads to two lookups, and accounts with no entry are left out.
     */
    public static ArrayList<BuddyEntry> getEntriesByAccounts(String groupMembers) {
        ArrayList<BuddyEntry> members = new ArrayList<BuddyEntry>();
        BuddyEntry group = getByAccount(groupMembers, AppGlobals.getApplication());
        String externalIds = (group != null ? group.getExternalIds() : null);
        if (TextUtils.isEmpty(externalIds)) {
            return members;
        }

        String[] accounts = externalIds.split(",");

        for (String account : accounts) {
            String jid = JIDUtils.toFullJid(account);
            BuddyEntry buddy = getByAccount(jid, AppGlobals.getApplication());
            if (buddy != null) {
                members.add(buddy);
            }
        }

        return members;
    }

    /**
     * The first call builds the sorted set from every cached entry. From then on the mutators keep
     * it current incrementally instead of rebuilding it.
     */
    public static void ensureSorted() {
        synchronized (sortLock) {
            if (!sortedReady) {
                rebuildSorted();
            }
            sortedReady = true;
        }
    }

    public static void removeListener(BuddyDataChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Ids that are not cached are skipped, yet listeners are still notified, with an empty set
     * when nothing matched.
     */
    public static void removeByIds(ArrayList<Long> ids) {
        ensureSorted();

        HashSet<String> accounts = new HashSet<String>();

        synchronized (entriesById) {
            for (Long id : ids) {
                if (entriesById.containsKey(id)) {
                    BuddyEntry e = entriesById.get(id);
                    entriesById.remove(id);
                    entriesByAccount.remove(e.accountId);
                    sortedEntries.remove(e);
                    accounts.add(e.accountId);
                    nameCards.remove(e.accountId);
                }
            }
        }

        notifyDataChanged(BuddyDataChangeListener.ACTION_REMOVE, accounts);
    }

    /**
     * Each entry is removed before it is reinserted, because its display name and so its sort
     * position may have changed. remove finds the old slot by account, not by name, so it still
     * finds it.
     */
    public static void updateEntries(ArrayList<BuddyEntry> entries) {
        ensureSorted();

        HashSet<String> accounts = new HashSet<String>();

        synchronized (entriesById) {
            for (BuddyEntry e : entries) {
                entriesById.put(e.rowId, e);
                entriesByAccount.put(e.accountId, e);

                sortedEntries.remove(e);
                sortedEntries.insert(e);

                accounts.add(e.accountId);

                BuddyMatcher matcher = e.buildSearchIndex();
                nameCards.put(e.accountId, matcher);
            }
        }

        notifyDataChanged(BuddyDataChangeListener.ACTION_UPDATE, accounts);
    }

    /**
     * Iterates a clone so the loop does not hold the shared set while it runs; friends are the
     * type 8 entries, kept in sorted order.
     */
    public static ArrayList<BuddyEntry> getFriends() {
        BuddyCache.ensureSorted();
        SortedBuddyEntrySet sortedEntries = (SortedBuddyEntrySet) BuddyCache.sortedEntries.clone();

        ArrayList<BuddyEntry> friends = new ArrayList<BuddyEntry>();
        for (BuddyEntry e : sortedEntries)
        {
            if (e.buddyType == 8)
            {
                friends.add(e);
            }
        }

        return friends;
    }

    /**
     * Returns a new map holding the same matcher objects, so callers can change the returned map
     * without affecting the cache.
     */
    public static ConcurrentHashMap<String, BuddyMatcher> getNameCards() {
        ConcurrentHashMap<String, BuddyMatcher> copy = new ConcurrentHashMap<String, BuddyMatcher>();

        synchronized (nameCards) {
            for (String key : nameCards.keySet()) {
                copy.put(key, nameCards.get(key));
            }
        }

        return copy;
    }

    /**
     * Removes listeners and cached data. The sorted set is emptied in place, and sortedReady stays
     * true, so it is not rebuilt afterwards.
     */
    public static void clearAll() {
        synchronized (listeners) {
            listeners.clear();
        }

        entriesById.clear();
        entriesByAccount.clear();
        nameCards.clear();

        if (sortedEntries != null) {
            sortedEntries.clear();
        }
    }

    public static ArrayList<BuddyEntry> getSortedContacts() {
        BuddyCache.ensureSorted();
        SortedBuddyEntrySet sortedEntries = (SortedBuddyEntrySet) BuddyCache.sortedEntries.clone();

        ArrayList<BuddyEntry> contacts = new ArrayList<BuddyEntry>();
        
        // 保证群组一直被置顶
        ArrayList<BuddyEntry> groups = new ArrayList<BuddyEntry>();
        
        // Type 8 entries keep their sorted order, and type 18 groups are collected apart and then
        // put at the front in their own sorted order. For example, contacts A and B with group G
        // give G, A, B.
        for (BuddyEntry e : sortedEntries) {
            if (8 == e.buddyType) {
                contacts.add(e);
            } else if (18 == e.buddyType) {
            	groups.add(e);
            } 
        }
        
        if (groups.size() > 0) {
            contacts.addAll(0, groups);
        }

        return contacts;
    }

    /**
     * 只获取联系人和大群的数据
     */
    public static ArrayList<BuddyEntry> getContactEntries(Context context) {
        // Returns type 8 and type 18 entries in map order, without sorting, while holding the map
        // lock.
        synchronized (entriesById) {
            // 只添加好友和大群
            Set<Integer> types = new HashSet<Integer>();
            types.add(8);
            types.add(18);
            ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
            for (Map.Entry<Long, BuddyEntry> entry : entriesById.entrySet()) {
                if (types.contains(entry.getValue().buddyType)) {
                    if (entry.getValue().isExtendedType()) {
                        
                    }
                    entries.add(entry.getValue());
                }
            }
            return entries;
        }
    }

    /**
     * Scans a clone of the sorted set for type 18 groups whose parsed BigGroupInfo owner id equals
     * ownerId, and returns them in sorted order.
     */
    public static List<BuddyEntry> getGroupMembers(String ownerId) {

        ensureSorted();
        SortedBuddyEntrySet sortedEntries = (SortedBuddyEntrySet) BuddyCache.sortedEntries.clone();

        List<BuddyEntry> buddyEntries = new ArrayList<BuddyEntry>();

        for (BuddyEntry entry : sortedEntries) {

            if (18 == entry.buddyType) {
                /*
                 * TextUtils.isEmpty()这个判断确保了entry的externalInfo不为空， 为空的时候下面的语句会出现异常
                 */
                if (!TextUtils.isEmpty(entry.getExternalIds())
                        && (new BigGroupInfo(entry.getExternalIds()).getOwnerId().equals(ownerId))) {
                    buddyEntries.add(entry);
                }
            }
        }

        return buddyEntries;
    }

    /**
     * Returns the shared instance rather than a clone, so changes made through it change the
     * cache's order for all callers.
     */
    public static SortedBuddyEntrySet getSortedEntries() {
        ensureSorted();
        return sortedEntries;
    }

    private static void rebuildSorted() {
        // The TreeSet keeps only one of several entries that compare treats as equal, that is,
        // entries sharing an account, so duplicates by account collapse to one.
        sortedEntries = new SortedBuddyEntrySet(new HashSet<BuddyEntry>(entriesById.values()));
    }

    /**
     * Maps an index string to its upper-cased first letter when that is A to Z, and to '#'
     * otherwise; zhang gives 'Z', 123 gives '#', and empty gives '#'.
     */
    private static char toIndexChar(String pinyinIndex) {
        char ret = '#';
        if (!TextUtils.isEmpty(pinyinIndex)) {
            char tmp = pinyinIndex.toUpperCase().charAt(0);
            if ((tmp >= 'A' && tmp <= 'Z')) {
                ret = tmp;
            }
        }
        return ret;
    }

    public static char getInitial(String text) {
        String index = getPinyinIndex(text);

        return toIndexChar(index);
    }

    /**
     * Only the first character of the trimmed text matters. null, blank text, or a conversion that
     * is empty or does not start with A to Z all give "#". A conversion result of zhang is stored
     * and returned as ZHANG.
     */
    public static String getPinyinIndex(String text) {
        String index = "#";

        if (text == null) {
            return index;
        }

        text = text.trim();

        if (TextUtils.isEmpty(text)) {
            return index;
        }

        char tmp = text.charAt(0);
        String pinyinIndex = "#";
        if (pinyinIndexCache.containsKey(tmp)) {
            try {
                pinyinIndex = pinyinIndexCache.get(tmp);
            } catch (NullPointerException e) {
                String vl = pinyinIndexCache.get(Character.valueOf(tmp));
                throw new NullPointerException("the hashmap is " + pinyinIndexCache + ", the key:" + tmp + ", the value:"
                        + vl);
            }
        } else {
            pinyinIndex = CommonUtils.toPinyin(String.valueOf(tmp)).toUpperCase();
            if (TextUtils.isEmpty(pinyinIndex)) {
                pinyinIndex = "#";
            } else {
                char first = pinyinIndex.charAt(0);
                if (!(first >= 'A' && first <= 'Z')) {
                    pinyinIndex = "#";
                }
            }
            pinyinIndexCache.put(tmp, pinyinIndex);
        }

        return pinyinIndex;
    }

    /**
     * Rebuilds the matcher for every cached entry. Matchers for accounts no longer cached are left
     * in place.
     */
    public static void refreshNameCards() {
        HashSet<BuddyEntry> allBuddies = new HashSet<BuddyEntry>(entriesById.values());
        for (BuddyEntry b : allBuddies) {
            BuddyMatcher matcher = b.buildSearchIndex();
            nameCards.put(b.accountId, matcher);
        }
    }

    public static Map<Long, BuddyEntry> getIdMapCopy() {

        return entriesById;
    }

    public static Map<Long, BuddyEntry> getIdMap() {

        return entriesById;
    }

    public static void refreshByPhoneMd5(ArrayList<String> phoneMd5s) {

        // Before the sorted set exists there is nothing to reorder, because the later build sorts
        // with the current names anyway.
        if (!sortedReady) {
            return;
        }

        boolean needNotify = false;
        HashSet<String> accounts = new HashSet<String>();

        synchronized (entriesById) {
            for (BuddyEntry entry : entriesById.values()) {
                if (phoneMd5s.contains(entry.buddyKey)) {
                    // 关联的通讯录名称被修改，重新插入以更新排序
                    MyLog.warn("好友" + entry.nickname + "关联的电话通讯录名字被修改，重新插入");

                    // A changed linked phone-contact name changes the display name, so the entry
                    // is removed and reinserted to move it to its new place.
                    sortedEntries.remove(entry);
                    sortedEntries.insert(entry);
                    accounts.add(entry.accountId);
                    needNotify = true;// 遍历结束后再执行notifyDataChanged
                }
            }
        }

        // Notification happens after the map lock is released and only if some entry's buddyKey
        // was in the list.
        if (needNotify) {
            notifyDataChanged(BuddyDataChangeListener.ACTION_UPDATE, accounts);
        }
    }

    /**
     * Returns the live synchronized map, so callers iterating it must lock it themselves.
     */
    public static Map<String, BuddyEntry> getAccountMap()
    {
        return entriesByAccount;
    }

    /**
     * Chooses which entry field findByMatch compares against the key.
     */
    public enum EntryMatchType {
        Account,
        Email, 
        PhoneMd5, 
        EmailMd5,
    }

    /**
     * The action code tells listeners whether the account set came from a load, an add, an update
     * or a removal.
     */
    public interface BuddyDataChangeListener {
        int ACTION_LOAD = 1;
        int ACTION_ADD = 2;
        int ACTION_UPDATE = 3;
        int ACTION_REMOVE = 4;

        void onBuddyDataChanged(int action, HashSet<String> accounts);
    }

    /**
     * Holds entries in a Vector ordered by compare. The mutators reach it through the
     * sortedEntries field, and the readers in BuddyCache iterate clones of it.
     */
    public static class SortedBuddyEntrySet implements Iterable<BuddyEntry> {
        private final Vector<BuddyEntry> entries;

        public void clear() {
            entries.clear();
        }

        public SortedBuddyEntrySet() {
            entries = new Vector<BuddyEntry>();
        }

        public SortedBuddyEntrySet(Collection<BuddyEntry> others) {
            // Sorting goes through a TreeSet built with a comparator that receives this set, and
            // the result is then copied into the Vector in ascending order.
            TreeSet<BuddyEntry> tmp = new TreeSet<BuddyEntry>(new BuddyEntryComparator(this));
            tmp.addAll(others);
            entries = new Vector<BuddyEntry>();
            entries.addAll(tmp);
        }

        /**
         * Picks a position by binary search with compare, stopping early on an entry with the same
         * account, then adds the value at that index. It never checks for an existing entry, so
         * updateEntries and refreshByPhoneMd5 call remove first.
         */
        public void insert(BuddyEntry value) {
            int insertPos = 0;
            int startIdx = 0;
            int endIdx = entries.size();
            while (startIdx < endIdx) {
                int middle = (startIdx + endIdx) / 2;
                BuddyEntry cursor = entries.elementAt(middle);
                int result = compare(value, cursor);
                if (result == 0) {
                    insertPos = middle;
                    break;
                } else if (result > 0) {
                    startIdx = middle + 1;
                } else {
                    endIdx = middle - 1;
                }
                insertPos = startIdx;
            }

            // One more compare with the entry at the chosen index moves the position one step
            // right when the value orders after that entry.
            if (insertPos < entries.size()) {
                BuddyEntry targetPos = entries.elementAt(insertPos);
                if (compare(value, targetPos) > 0) {
                    insertPos++;
                }
            }

            entries.add(insertPos, value);
        }

        public void insertAll(Collection<BuddyEntry> col) {
            for (BuddyEntry entry : col) {
                insert(entry);
            }
        }

        /**
         * Scans linearly and removes the first entry with the same account, which must be non-null
         * on value; an unknown account changes nothing.
         */
        public void remove(BuddyEntry value) {
            int targetIndex = -1;
            for (int i = 0; i < entries.size(); i++) {
                if (value.accountId.equals(entries.get(i).accountId)) {
                    targetIndex = i;
                    break;
                }
            }

            if (targetIndex >= 0) {
                entries.remove(targetIndex);
            }
        }

        @Override
        public Iterator<BuddyEntry> iterator() {
            return entries.iterator();
        }

        @Override
        public Object clone() {
            SortedBuddyEntrySet dest = new SortedBuddyEntrySet();
            synchronized (entries) {
                dest.entries.addAll(entries);
            }
            return dest;
        }

        /**
         * The same account compares as 0. Equal pinyin indexes are ordered by rowId, smaller
         * first, so rowId 3 comes before rowId 7. Otherwise indexes containing # sort last, and
         * two non-# indexes such as LI and WANG go to the Chinese-locale collator.
         */
        public int compare(BuddyEntry a, BuddyEntry b) {
            int ret = 1;

            if (a.accountId.equals(b.accountId)) {
                ret = 0;
            } else {
                String displayName = a.getDisplayName();
                String targetName = b.getDisplayName();

                // #表示以非字母开头的用户，排到最后
                String p1 = BuddyCache.getPinyinIndex(displayName);
                String p2 = BuddyCache.getPinyinIndex(targetName);

                p1 = (p1 == null ? "" : p1);
                p2 = (p2 == null ? "" : p2);

                if (p1 != null && p2 != null && p1.equals(p2)) {
                    ret = (a.rowId <= b.rowId) ? (-1) : 1;
                } else {
                    if (p1.contains("#") && !p2.contains("#")) {
                        ret = 1;
                    } else if (!p1.contains("#") && p2.contains("#")) {
                        ret = -1;
                    } else {
                        ret = BuddyCache.collator.compare(p1, p2);
                    }
                }
            }

            return ret;
        }
    }
}
