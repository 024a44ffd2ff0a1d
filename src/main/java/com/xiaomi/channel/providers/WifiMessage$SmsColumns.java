package com.xiaomi.channel.providers;

import android.provider.BaseColumns;

/**
 * Column names of the sms table.
 */
public interface WifiMessage$SmsColumns extends BaseColumns {
}
