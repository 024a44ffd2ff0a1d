/*
 * Groups a uri, a mode and a timestamp that set always replaces together.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;

class UriInfo {
    Uri uri;
    int mode;
    long timestamp;

    public void set(Uri uri, int mode, long timestamp) {
        this.uri = uri;
        this.mode = mode;
        this.timestamp = timestamp;
    }
}
