/*
 * Binds the shared DownloadProvider base to this application's authority and path; the three
 * getters give the base class the identifiers it works with.
 */
package com.xiaomi.channel.providers;

import android.net.Uri;

import com.xiaomi.channel.common.network.DownloadProvider;

/**
 * The application's store of download tasks (see DownloadTaskManager).
 */
public class MLDownloadProvider extends DownloadProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.MLDownloadProvider";
    public static final String PATH = "downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }
}
