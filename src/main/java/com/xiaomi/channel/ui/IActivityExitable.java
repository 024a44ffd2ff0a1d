/*
 * Declares one exit callback that takes a string plus a single key and value.
 */
package com.xiaomi.channel.ui;

public  interface IActivityExitable {
    void exitWithResult(String s, String key, String value);
}
