/*
 * Holds parameters read from the query string of a callback Uri.
 */
package com.xiaomi.channel.openApp;

import android.net.Uri;

public class RequestCallback {
    String appId;
    String mas;
    String big;
    String small1;
    String small2;
    String type;
    String text;
    String extra;
    String accessToken;
    String configKey;
    String configValue;
    String filePath;
    String fileTypes;
    String imageSize;
    String smsText;

    /**
     * Only appID (with that capitalization), mas, big, small1, small2, type and text are read. A
     * parameter absent from the query leaves its field null, and the other eight fields are not
     * set here.
     */
    public static RequestCallback fromUri(Uri uri) {
        RequestCallback callback = new RequestCallback();
        callback.appId = uri.getQueryParameter("appID");
        callback.mas = uri.getQueryParameter("mas");
        callback.big = uri.getQueryParameter("big");
        callback.small1 = uri.getQueryParameter("small1");
        callback.small2 = uri.getQueryParameter("small2");
        callback.type = uri.getQueryParameter("type");
        callback.text = uri.getQueryParameter("text");

        return callback;
    }
}
