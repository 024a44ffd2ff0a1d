/*
 * Re-registers reminder alarms on the IntentService worker thread. It scans every reminder row and
 * calls scheduleAlarm for each one that qualifies, logging each one registered. The cursor is
 * closed only when the query returned one.
 */
package com.xiaomi.channel.tongUi.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$Remind;

public class RegisterRemindAfterBootService extends IntentService {

    public RegisterRemindAfterBootService() {
        super("RegisterRemindAfterBootService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyLog.log("RegisterRemindAfterBootService start");
        Cursor remindCursor = this.getContentResolver().query(WifiMessage$Remind.CONTENT_URI, WifiMessage$Remind.PROJECTION, null, null, null);
        if (remindCursor != null) {
            // Starting before the first row, moveToNext visits each row once and returns false at
            // the end or on an empty table.
            while (remindCursor.moveToNext()) {
                // Indexes follow WifiMessage$Remind.PROJECTION. A row qualifies when column 6 is 0
                // and either column 7, the repeat mode, is positive, or column 1 is later than now
                // and column 5 is 0. So a repeating reminder is rescheduled whatever its time,
                // while a non-repeating one whose time has passed is skipped.
                if (remindCursor.getLong(6) == 0 && (remindCursor.getLong(7) > 0 || (remindCursor.getLong(1) > System.currentTimeMillis() && remindCursor.getLong(5)==0))) {
                    // The alarm uses column 1 as its time and a content URI built by appending
                    // column 0, the row id, to CONTENT_URI.
                    WifiMessage$Remind.scheduleAlarm(remindCursor.getLong(1),
                            ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, remindCursor.getLong(0)),
                            remindCursor.getLong(7), this);
                    MyLog.log(" Register remind alarms after boot: " + " repeateMode=" + remindCursor.getLong(7) + ", remindText=" + remindCursor.getString(2)
                        + ", remindAttachmentId=" + remindCursor.getLong(3));
                }
            }
            remindCursor.close();
        }
    }
}
