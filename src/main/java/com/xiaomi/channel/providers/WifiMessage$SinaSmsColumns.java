package com.xiaomi.channel.providers;

import android.provider.BaseColumns;

/**
 * Column names of the Sina message table; WifiMessage$SinaSms.PROJECTION lists them with _id, and
 * its INDEX_ constants follow that order.
 */
public interface WifiMessage$SinaSmsColumns extends BaseColumns {

    public static final String BODY = "body";
    public static final String IS_INBOUND = "is_inbound";
    public static final String SENDER_ID = "sender_id";
    public static final String SENT_TIME = "sent_time";
    public static final String SINA_SID = "sina_sid";
    public static final String SEND_FAILED = "send_failed";
    public static final String UNREAD = "unread";
    public static final String SMS_TYPE = "sms_type";
    public static final String ATT_ID = "att_id";
}
