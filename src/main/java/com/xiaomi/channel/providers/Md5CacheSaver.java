/*
 * Writes a map of original strings to their MD5 values into MD5CacheContentProvider as one bulk
 * insert, after a 20-second delay. Each map entry becomes one row with original_value and
 * md5_value columns. run sleeps on whatever thread executes it.
 */
package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

class Md5CacheSaver implements Runnable {

    HashMap<String, String> entries = null;

    Context context;

    public Md5CacheSaver(Context context, HashMap<String, String> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void run() {
        // An interrupted sleep is only logged, and the insert still runs, just sooner.
        try {
            Thread.sleep(20 * 1000);
        } catch (InterruptedException e) {
            MyLog.logException(e);
        }
        int logid = MyLog.beginTrace("存储md5值");
        // The array is sized from the map after the wait, so entries the caller adds during those
        // 20 seconds are included.
        ContentValues cvArray[] = new ContentValues[entries.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            cvArray[index] = new ContentValues();
            cvArray[index].put("original_value", entry.getKey());
            cvArray[index].put("md5_value", entry.getValue());
            index++;
        }
        context.getContentResolver().bulkInsert(MD5CacheContentProvider.CONTENT_URI, cvArray);
        MyLog.endTrace(logid);
    }
}
