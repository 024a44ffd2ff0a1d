/*
 * Reads the SIM card's contact entries from the icc/adn content provider. It appends names and
 * normalized numbers to two caller-supplied lists in step, so index i in both refers to one entry.
 * Exceptions are caught here and never reach the caller.
 */
package com.xiaomi.channel.caches;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

import java.util.ArrayList;

public abstract class SimCardContactLoader {

    public static final String NAME_COLUMN = "name";
    public static final String NUMBER_COLUMN = "number";
    public static final int NAME_INDEX = 0;
    public static final int NUMBER_INDEX = 1;
    public static final String[] PROJECTION = {NAME_COLUMN, NUMBER_COLUMN};

    public static void loadSimContacts(Context context, ArrayList<String> simNames, ArrayList<String> simNumbers) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://icc/adn"),
                    PROJECTION, null, null, null);
            // On an empty table moveToFirst fails and the lists stay untouched; rows appended
            // before an exception remain in them.
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String name = cursor.getString(NAME_INDEX);
                    String number = PhoneNumUtils.normalizePhoneNumber(context, cursor.getString(NUMBER_INDEX));
                    // Rows whose number fails to normalize are skipped entirely; a name may still
                    // be null.
                    if (number != null) {
                        simNames.add(name);
                        simNumbers.add(number);
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // ignored without logging
        } catch (Exception e) {
            MyLog.logException(e);
        } finally {
            // Closed on every path, including after an exception is caught.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
