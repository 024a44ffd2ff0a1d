/*
 * Snapshot of one message row, read at the cursor's current position by fixed column index: 0
 * text, 1 inbound flag, 2 folder, 3 delivery status, 6 timestamp, 8 message id and 9 type, plus 5,
 * 7, 10 and 11 in some cases. The constructor formats the date once and, for linked-type buddies,
 * looks up the sender's photo, display name and account from column 5.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

import java.util.regex.Pattern;

public class MessageItem {
    private static String TAG = MessageItem.class.getSimpleName();
    public static final int DATE_FORMAT_FLAGS =
            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_TIME;

    private long deliveryStatus;

    final long msgId;
    final boolean inbound;
    final Context context;
    int folder;
    String text;
    String address;
    Pattern highlightPattern;
    boolean checked;
    int localStatus;
    int remoteStatus;
    String formattedDate;
    long timestamp;
    String photoName;
    String wifiAddress;
    long auxTime; // aux data for msg
    long auxTimestamp; // aux timestamp data for msg
    int msgType = 1;

    /**
     * The cursor must be positioned on a valid row and buddy must be non-null; both are used
     * without checks.
     */
    MessageItem(Context context, Cursor cursor, Pattern highlightPattern, BuddyEntry buddy) {
        this.context = context;
        msgId = cursor.getLong(8);
        this.highlightPattern = highlightPattern;
        deliveryStatus = cursor.getInt(3);
        inbound = cursor.getInt(1) != 0;
        folder = cursor.getInt(2);
        text = cursor.getString(0);

        // placeholder body that stands for the welcome message
        if ("?&*__@@@com.xm.wm@@@__*&?".equals(text)) {
            text = ComposeMessageActivity.getWelcomeMessage(context, buddy);
        }

        address = buddy.accountId;
        timestamp = cursor.getLong(6);
        formattedDate = DateUtils.formatDateTime(this.context, timestamp, DATE_FORMAT_FLAGS);
        msgType = cursor.getInt(9);
        // For linked buddies, column 5 is the id for all three lookups, and address is overwritten
        // with the looked-up account name.
        if (buddy.isLinkedType()) {
            remoteStatus = cursor.getInt(5);
            localStatus = cursor.getInt(7);
            photoName = WifiMessage$Buddy.getPhotoUrlById(remoteStatus, this.context);
            wifiAddress = WifiMessage$Buddy.getDisplayNameById(remoteStatus, context);
            address = WifiMessage$Buddy.getAccountNameById(remoteStatus, context);
        } else {
            photoName = buddy.photoUrl;
        }
        // Only types 16 and 27 read column 10; every other type leaves auxTime at 0.
        if (msgType == 16) {
            auxTime = cursor.getLong(10);
        } else if (msgType == 27) {
            auxTime = cursor.getLong(10);
        }

        // auxTimestamp is read from column 11 only for types that isRemind accepts.
        if (MediaTypeChecker.isRemind(msgType)) {
            auxTimestamp = cursor.getLong(11);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setChecked(boolean check) {
        this.checked = check;
    }

    /**
     * Examples: a span of 20 s gives within_s_secs; 90,000 ms gives 90000/60000 + 0.5 = 2.0,
     * rounded to 2 minutes. A span of zero or less (timestamp at or after now), or one of at least
     * an hour, gives the preformatted date.
     */
    public String getRelativeTime() {
        long now = System.currentTimeMillis();
        long span = now - timestamp;
        if (span <= 0 || span >= DateUtils.HOUR_IN_MILLIS) {
            return formattedDate;
        } else if (span < DateUtils.MINUTE_IN_MILLIS / 2) {
            return context.getString(R.string.within_s_secs);
        } else {
            long mins = Math.round(span / 60000d + 0.5d);// min counted as ceil
            // of the interval
            return context.getString(R.string.within_1_hour, mins);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public long getDeliveryStatus() {
        return deliveryStatus;
    }

    /**
     * Compares the two status columns that only linked-type buddies fill; for other buddies both
     * stay 0, so this returns true.
     */
    public boolean isStatusEqual() {
        return remoteStatus == localStatus;
    }

    // for logging
    @Override
    public String toString() {
        return " isInbound: " + inbound + " msgId: " + msgId + " delivery status: " + deliveryStatus;
    }
}
