/*
 * Matches the phone's numbered contacts to buddies through an MD5 of each normalized number, then
 * writes one batch with three operations per matched buddy: a raw contact, its profile data row,
 * and an aggregation rule that ties it to the phone's raw contact. The two delete methods find
 * profile rows by a selection and remove the raw contacts that hold them. Every write goes through
 * syncAdapterUri and applyBatch. applyBatch skips an empty list and only logs provider failures,
 * so callers never learn whether the batch worked. getProfileAccounts reads DATA1 back, which is
 * how later calls avoid adding a second entry.
 */
package com.xiaomi.channel.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.providers.BuddyProvider;
import com.xiaomi.channel.providers.MD5Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Puts a profile entry of each buddy into the phone's contact that has the buddy's number, so that
 * the system contacts show it and ContactCache knows the contact as a buddy. Each entry is a raw
 * contact of the Xiaomi system account, named by the owner's account, joined to the contact.
 */
public class ContactLauncherUtils {
    public static final String PROFILE_MIME_TYPE = "vnd.android.cursor.item/vnd.com.xiaomi.channel.profile";

    /**
     * Adds the entries of the owner's buddies whose phone hash matches a contact's number and
     * that have no entry yet.
     */
    public static void addProfilesForContacts(Context context, String accountId) {
        ContentResolver cr = context.getContentResolver();
        // Keys are MD5 hashes of normalized numbers and values are raw contact ids. When two
        // contacts share a number, the row read later overwrites the earlier one.
        HashMap<String, Long> rawContactByHash = new HashMap<String, Long>();
        Cursor cursor = cr.query(Data.CONTENT_URI, new String[] {
                Data.RAW_CONTACT_ID, Phone.NUMBER
        }, Data.MIMETYPE + "=?", new String[] {
            Phone.CONTENT_ITEM_TYPE
        }, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String normalized = PhoneNumUtils.normalizePhoneNumber(context, cursor.getString(1));
                    // Numbers that normalize to empty are left out, so they can never match a
                    // buddy.
                    if (!TextUtils.isEmpty(normalized)) {
                        // The key is built the same way the buddy table's phone_num_md5 values are
                        // looked up below, so the two must agree for any match.
                        rawContactByHash.put(MD5Cache.getMd5(normalized, context), cursor.getLong(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // With no numbered contact nothing can match, so the buddy table is never queried.
        if (rawContactByHash.isEmpty()) {
            return;
        }

        // This holds the buddy accounts that already have an entry under this owner. It grows as
        // entries are queued, so a buddy that appears twice in the cursor gets only one entry.
        HashSet<String> existing = getProfileAccounts(cr, accountId);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        cursor = cr.query(BuddyProvider.CONTENT_URI, new String[] {
                "ACCOUNT_NAME", "display_name", "phone_num_md5"
        }, "phone_num_md5 IS NOT NULL", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String buddyAccount = cursor.getString(0);
                    Long rawContactId = rawContactByHash.get(cursor.getString(2));
                    // Skips a buddy whose number no contact has, a buddy with no account name, and
                    // a buddy already present or already queued.
                    if (rawContactId == null || TextUtils.isEmpty(buddyAccount) || existing.contains(buddyAccount)) {
                        continue;
                    }
                    existing.add(buddyAccount);
                    // back is the index of the raw contact insert. The next two operations take
                    // the id it creates by back reference, which works because the batch runs in
                    // order. For example, the second matched buddy uses indexes 3, 4 and 5, with
                    // back = 3.
                    int back = ops.size();
                    ops.add(ContentProviderOperation.newInsert(syncAdapterUri(RawContacts.CONTENT_URI))
                            .withValue(RawContacts.ACCOUNT_TYPE, XMAccount.ACCOUNT_TYPE)
                            .withValue(RawContacts.ACCOUNT_NAME, accountId)
                            .build());
                    // DATA1 holds the buddy account, which getProfileAccounts and the existing
                    // check rely on. DATA2 holds the buddy's display name.
                    ops.add(ContentProviderOperation.newInsert(syncAdapterUri(Data.CONTENT_URI))
                            .withValueBackReference(Data.RAW_CONTACT_ID, back)
                            .withValue(Data.MIMETYPE, PROFILE_MIME_TYPE)
                            .withValue(Data.DATA1, buddyAccount)
                            .withValue(Data.DATA2, cursor.getString(1))
                            .build());
                    // Aggregation exceptions are written by update. KEEP_TOGETHER makes the
                    // provider merge the new raw contact into the same contact as the phone's raw
                    // contact.
                    ops.add(ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                            .withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER)
                            .withValue(AggregationExceptions.RAW_CONTACT_ID1, rawContactId)
                            .withValueBackReference(AggregationExceptions.RAW_CONTACT_ID2, back)
                            .build());
                }
            } finally {
                cursor.close();
            }
        }
        // All buddies go in one batch. A failure here is only logged.
        applyBatch(cr, ops);
    }

    /**
     * Removes the entries that another account put in, as after a change of account.
     */
    public static void deleteOtherProfiles(Context context, String accountId) {
        // RawContacts.ACCOUNT_NAME can be used on the Data URI because data rows expose their raw
        // contact's columns. This keeps the entries named by accountId and removes the rest.
        deleteProfiles(context, Data.MIMETYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "<>?", new String[] {
                PROFILE_MIME_TYPE, accountId
        });
    }

    /**
     * Removes every entry, as when the user's data is cleared.
     */
    public static void deleteProfileEntries(Context context) {
        deleteProfiles(context, Data.MIMETYPE + "=?", new String[] {
            PROFILE_MIME_TYPE
        });
    }

    /**
     * Returns the DATA1 values of the profile rows whose raw contact is named by accountId; the
     * set is empty when the query returns no cursor.
     */
    private static HashSet<String> getProfileAccounts(ContentResolver cr, String accountId) {
        HashSet<String> accounts = new HashSet<String>();
        Cursor cursor = cr.query(Data.CONTENT_URI, new String[] {
            Data.DATA1
        }, Data.MIMETYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=?", new String[] {
                PROFILE_MIME_TYPE, accountId
        }, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    accounts.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return accounts;
    }

    /**
     * Deletes the raw contacts that hold the matching profile rows; they hold nothing else.
     */
    private static void deleteProfiles(Context context, String selection, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Cursor cursor = cr.query(Data.CONTENT_URI, new String[] {
            Data.RAW_CONTACT_ID
        }, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Deleting as a sync adapter makes the provider remove the raw contact
                    // outright, not just flag it as deleted.
                    ops.add(ContentProviderOperation.newDelete(syncAdapterUri(RawContacts.CONTENT_URI))
                            .withSelection(RawContacts._ID + "=?", new String[] {
                                String.valueOf(cursor.getLong(0))
                            })
                            .build());
                }
            } finally {
                cursor.close();
            }
        }
        applyBatch(cr, ops);
    }

    private static Uri syncAdapterUri(Uri uri) {
        // Adds CALLER_IS_SYNCADAPTER=true to the URI so the provider treats the write as coming
        // from the account's sync adapter.
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    private static void applyBatch(ContentResolver cr, ArrayList<ContentProviderOperation> ops) {
        // An empty list never reaches the provider.
        if (ops.isEmpty()) {
            return;
        }
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            MyLog.error(e);
        } catch (OperationApplicationException e) {
            MyLog.error(e);
        }
    }
}
