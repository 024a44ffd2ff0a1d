package com.xiaomi.channel.providers;

import android.provider.BaseColumns;

/**
 * Column names of the buddy table.
 */
public interface WifiMessage$BuddyColumns extends BaseColumns {
}
