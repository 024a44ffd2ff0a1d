package com.xiaomi.channel.util;

/**
 * Callback telling whether setting the password succeeded.
 */
public interface MLCommonUtils$SetPasswordResult {
        public void onResult(boolean successful);
    }
