/*
 * Keeps a process-wide snapshot of the device's contacts: phone numbers and email addresses with
 * their MD5 hashes, phone/email pairs keyed by lookup key, and account names taken from the app's
 * profile rows. init registers a content observer and must come before any load, because loading
 * and hashing use appContext. reloadContacts builds every structure anew under loadLock and then
 * swaps them into the static fields, so readers see either the old snapshot or the new one, never
 * a half-built one. Getters either read the current snapshot or, when given a flag, call
 * ensureLoaded first.
 */
package com.xiaomi.channel.caches;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.providers.MD5Cache;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class ContactCache {

    /**
     * Created by init on the calling thread; the change observer's callbacks and delayed reloads
     * run on its looper.
     */
    static Handler handler;
    /**
     * loaded becomes true after the first completed reload and nothing in this class resets it;
     * reloading is true while a reload holds loadLock.
     */
    static boolean loaded = false;
    static boolean reloading = false;
    private static Object loadLock = new Object();
    private static boolean initialized = false;
    private static boolean closed = false;

    private static ContactChangeObserver contactObserver = null;

    private static HashMap<String, AggregatedContactInfo> aggregatedContacts = new HashMap<String, AggregatedContactInfo>();
    private static HashSet<String> profileIds = new HashSet<String>();

    static Context appContext = null;

    /**
     * Set by the change observer while a delayed reload is pending and cleared by
     * ReloadAndResetTask.
     */
    static boolean reloadScheduled = false;

    private static final long RELOAD_INTERVAL_MS = 15 * 60 * 1000L;
    /**
     * Written at the end of each reload and read by the change observer, under the same literal
     * key, to throttle reloads.
     */
    private static final String LAST_UPLOAD_TIME_KEY = "last_upload_contact_time";

    private static ContactPhoneCache phoneCache = new ContactPhoneCache();
    private static ContactEmailCache emailCache = new ContactEmailCache();

    private static final String[] CONTACT_PROJECTION = {
            Data.DISPLAY_NAME, // 0
            Phone.NUMBER, // 1
            Phone.PHOTO_ID, // 2
            Data.MIMETYPE, // 3
            Data.DATA1, // 4
            Data.LOOKUP_KEY, // 5
    };

    /**
     * Indices into CONTACT_PROJECTION, which must follow its order. For phone rows, indices 1 and
     * 4 both hold the number, since Phone.NUMBER is Data.DATA1.
     */
    private static int COL_DISPLAY_NAME = 0;
    private static int COL_DATA1 = 1;
    private static int COL_PHOTO_ID = 2;
    private static int COL_MIMETYPE = 3;
    private static int COL_DATA1_SECOND  = 4;
    private static int COL_LOOKUP_KEY = 5;

    /**
     * A separate cache, filled by single-number provider queries made before the first full load;
     * reloads do not replace it.
     */
    private static ContactPhoneCache lookupPhoneCache = new ContactPhoneCache();

    private static AggregatedContactInfo getOrCreateAggregated(HashMap<String, AggregatedContactInfo> map, String key) {
        AggregatedContactInfo info = map.get(key);
        if (info == null) {
            info = new AggregatedContactInfo(key);
            map.put(key, info);
        }
        return info;
    }

    /**
     * Returns null for a null hash, and also after close.
     */
    public static ContactPhoneInfo getPhoneInfoByHash(String phoneHash) {
        if (phoneHash != null && phoneCache != null) {
            return phoneCache.phoneByHash.get(phoneHash);
        }
        return null;
    }

    /**
     * Returns the snapshot's own list, not a copy. A later reload replaces the snapshot, so a list
     * held by a caller does not see newer contacts.
     */
    public static ArrayList<ContactPhoneInfo> getPhoneInfos(boolean needReload) {
        if (needReload) {
            ensureLoaded();
        }
        return phoneCache.phoneInfos;
    }

    public static HashMap<String, AggregatedContactInfo> getAggregatedContacts() {
        return aggregatedContacts;
    }

    /**
     * Handler() binds to the calling thread's Looper, so init must run on a thread that has one. A
     * second call throws in debug builds and only logs otherwise.
     */
    public static void init(Context context) {
        if (initialized) {
            if (BuildSettings.IS_DEBUG) {
                throw new IllegalStateException("Cannot initalize CacheCache twice");
            } else {
                MyLog.warn("Cannot initalize CacheCache twice");
                return;
            }
        }
        appContext = context;
        handler = new Handler();
        contactObserver = new ContactChangeObserver(handler);
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(Data.CONTENT_URI, true, contactObserver);
        initialized = true;
    }

    /**
     * Before the first full load, a miss falls back to a provider query; after it, a miss returns
     * null without querying.
     */
    public static ContactPhoneInfo findPhoneInfo(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        ContactPhoneInfo info = phoneCache.phoneByNumber.get(phone);
        if (info == null && !loaded) {
            info = queryPhoneInfo(phone);
        }
        return info;
    }

    public static ArrayList<String> getPhoneHashes(boolean forceReload) {
        if (forceReload) {
            ensureLoaded();
        }
        return phoneCache.phoneHashes;
    }

    public static void clearAggregated() {
        aggregatedContacts.clear();
    }

    /**
     * After close the three caches are null, and getPhoneInfoByHash guards this by returning null.
     * A second close throws.
     */
    public static void close(Context context) {
        if (closed) {
            throw new IllegalStateException("Cannot close ContactCache twice");
        }
        context.getContentResolver().unregisterContentObserver(ContactCache.contactObserver);
        aggregatedContacts.clear();
        emailCache = null;
        phoneCache = null;
        lookupPhoneCache = null;
        closed = true;
    }

    public static ContactEmailInfo getEmailInfo(String emailHash) {
        return (emailHash == null || TextUtils.isEmpty(emailHash)) ? null : emailCache.emailByHash.get(emailHash);
    }

    public static List<String> getEmailHashes(boolean forceReload) {
        if (forceReload) {
            ensureLoaded();
        }
        return emailCache.emailHashes;
    }

    /**
     * Runs the load on the calling thread when no reload is in progress. Once loaded it does
     * nothing, so later provider changes arrive only through the observer.
     */
    public static void ensureLoaded() {
        if (!loaded) {
            if (reloading) {
                // waits until the running reload releases the lock
                synchronized (loadLock) {
                }
            } else {
                reloadContacts();
            }
        }
    }

    public static String getPhoneHash(String joinId) {
        ContactPhoneInfo info = ContactCache.getPhoneInfoByHash(joinId);
        return info == null ? null : info.getPhoneHash();
    }

    public static String getEmailAddress(String joinId) {
        ContactEmailInfo info = ContactCache.getEmailInfo(joinId);
        return info == null ? null : info.emailAddress;
    }

    public static boolean isProfileContact(String lookup) {
        boolean flag;
        synchronized(profileIds) {
            flag = profileIds.contains(lookup);
        }
        return flag;
    }

    public static void addProfileContact(String lookup) {
        synchronized(profileIds) {
            profileIds.add(lookup);
        }
    }

    /**
     * Matches rows whose DATA1 ends with the given string (LIKE '%' + phone) and uses only the
     * first row. The row is stored under its normalized number but read back under the caller's
     * string, so it is found only when the two are equal. When nothing is stored, the next call
     * for the same number queries again.
     */
    private static ContactPhoneInfo queryPhoneInfo(String phone) {
        if (!lookupPhoneCache.phoneByNumber.containsKey(phone)) {
            ContentResolver resolver = appContext.getContentResolver();
            String where = Data.DATA1 + " LIKE ?";
            Cursor cursor = resolver.query(Data.CONTENT_URI, CONTACT_PROJECTION, where, new String[] {"%" + phone}, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    String phoneNum = cursor.getString(COL_DATA1);
                    String normalizedNum = PhoneNumUtils.normalizePhoneNumber(appContext, phoneNum);
                    String displayName = cursor.getString(COL_DISPLAY_NAME);
                    int photoId = cursor.getInt(COL_PHOTO_ID);
                    if (normalizedNum != null) {
                        lookupPhoneCache.addPhone(normalizedNum, displayName, photoId);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return lookupPhoneCache.phoneByNumber.get(phone);
    }

    /**
     * Holding loadLock serializes reloads and lets ensureLoaded wait for one that is running.
     */
    static void reloadContacts() {
        synchronized (loadLock) {
            Integer id = MyLog.startTimer("ContactCache reloading");
            try {
                reloading = true;
                ContactPhoneCache phoneCache = new ContactPhoneCache();
                ContactEmailCache emailCache = new ContactEmailCache();
                HashMap<String, AggregatedContactInfo> aggregatedContacts = new HashMap<String, AggregatedContactInfo>();
                HashSet<String> profileIds = new HashSet<String>();

                Cursor cursor = null;
                try {
                    // One query returns phone, profile and email rows together, and the loop
                    // dispatches on each row's MIME type.
                    String where = "mimetype='"+ Phone.CONTENT_ITEM_TYPE + "' OR mimetype='" + "vnd.android.cursor.item/vnd.com.xiaomi.channel.profile" + "' OR " +
                            "mimetype='" + Email.CONTENT_ITEM_TYPE + "'";

                    ContentResolver cr = appContext.getContentResolver();
                    cursor = cr.query(Data.CONTENT_URI, CONTACT_PROJECTION, where, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            String mimeType = cursor.getString(COL_MIMETYPE);
                            String lookup = cursor.getString(COL_LOOKUP_KEY);
                            if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
                                String number = cursor.getString(COL_DATA1_SECOND);
                                String normalizedNum = PhoneNumUtils.normalizePhoneNumber(appContext, number);
                                String displayName = cursor.getString(COL_DISPLAY_NAME);
                                int photoId = cursor.getInt(COL_PHOTO_ID);
                                if (normalizedNum != null) {
                                    phoneCache.addPhone(normalizedNum, displayName, photoId);
                                    // Keyed by lookup key: when one contact has several numbers,
                                    // the last row read sets contactPhone, while phoneCache keeps
                                    // the first row for each number.
                                    getOrCreateAggregated(aggregatedContacts, lookup).contactPhone = normalizedNum;
                                }
                            } else if (Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
                                String emailAddress = cursor.getString(COL_DATA1_SECOND);
                                if (!TextUtils.isEmpty(emailAddress)) {
                                    // Lowercased before hashing, so addresses that differ only in
                                    // case get the same hash and key.
                                    emailAddress = emailAddress.toLowerCase();
                                    String displayName = cursor.getString(COL_DISPLAY_NAME);
                                    int photoId = cursor.getInt(COL_PHOTO_ID);
                                    emailCache.addEmail(emailAddress, displayName, photoId);
                                    getOrCreateAggregated(aggregatedContacts, lookup).contactEmail = emailAddress;
                                }
                            } else if ("vnd.android.cursor.item/vnd.com.xiaomi.channel.profile".equalsIgnoreCase(mimeType)) {
                                String accountName = cursor.getString(COL_DATA1_SECOND);
                                 // Profile rows contribute their DATA1 value, the account name, to
                                 // profileIds.
                                 profileIds.add(accountName);
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged, not rethrown; whatever was built before the
                    // failure is still swapped in, and loaded becomes true.
                    MyLog.logException(e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            MyLog.logException(e);
                        }
                    }
                }

                ArrayList<String> simNames = new ArrayList<String>();
                ArrayList<String> simNumbers = new ArrayList<String>();
                // SIM entries are added after the device rows, so a number present in both keeps
                // its device name; SIM entries always get photo id 0.
                SimCardContactLoader.loadSimContacts(appContext, simNames, simNumbers);
                for (int i = 0; i < simNames.size(); i++) {
                    phoneCache.addPhone(simNumbers.get(i), simNames.get(i), 0);
                }
                // The swap point: all four structures are replaced together, after each is fully
                // built.
                ContactCache.emailCache = emailCache;
                ContactCache.phoneCache = phoneCache;
                ContactCache.aggregatedContacts = aggregatedContacts;
                ContactCache.profileIds = profileIds;
                loaded = true;

                MD5Cache.save(appContext);

                // This timestamp drives the observer's fifteen-minute throttle, so any reload,
                // including one started by ensureLoaded, restarts the window.
                MLPreferenceUtils.putLong2(appContext, LAST_UPLOAD_TIME_KEY, System.currentTimeMillis());

                Intent intent = new Intent("com.xiaomi.channel.caches.contact_cache.contact_reload_complete");
                appContext.sendBroadcast(intent);
            } finally {
                MyLog.stopTimer(id);
                // Reset in finally, so a failed reload does not leave the observer blocked by a
                // stale flag.
                reloading = false;
            }
        }
    }
}
