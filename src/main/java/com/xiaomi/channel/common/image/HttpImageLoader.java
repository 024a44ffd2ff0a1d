/*
 * Implements loadBitmap for url requests on the worker thread. It tries the cache's memory and
 * disk levels under the request's key, and otherwise downloads the bytes. The bytes are decoded to
 * the requested size, and the bitmap is stored in both levels. Sources that are not
 * ImageLoadRequests give null, so the worker shows nothing for them. Every failure path returns
 * null instead of throwing.
 */
package com.xiaomi.channel.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.channel.common.image.cache.CacheOptions;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.image.source.ImageSource;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads ImageLoadRequests: from the cache if it has the image, else over HTTP, keeping what it
 * fetched in the cache.
 */
public class HttpImageLoader extends ImageWorker {

    public HttpImageLoader(Context context) {
        super(context);
    }

    @Override
    protected Bitmap loadBitmap(ImageSource source, CacheOptions options) {
        if (!(source instanceof ImageLoadRequest)) {
            return null;
        }
        ImageLoadRequest request = (ImageLoadRequest) source;
        String key = request.getKey();
        // With no cache set, every call downloads and nothing is kept.
        Bitmap bitmap = imageCache == null ? null
                : imageCache.getBitmap(key, options, request.width, request.height);
        if (bitmap != null) {
            return bitmap;
        }
        byte[] data = download(request.url);
        if (data == null) {
            return null;
        }
        // Null when the bytes are not an image BitmapFactory can decode; that result is not
        // cached, so the next request downloads again.
        bitmap = ImageCache.decodeBitmap(data, request.width, request.height, options);
        // The downsampled bitmap is what gets stored, which matches the key because the key
        // carries width and height.
        if (bitmap != null && imageCache != null) {
            imageCache.putBitmap(key, bitmap);
        }
        return bitmap;
    }

    private byte[] download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            HttpRequestHelper.setTimeouts(conn);
            conn.setRequestProperty("User-Agent", HttpRequestHelper.getUserAgent(context));
            // Any status other than 200 is logged and gives null, without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyLog.error("image download " + url + " answered " + conn.getResponseCode());
                return null;
            }
            in = conn.getInputStream();
            return ImageCache.readBytes(in);
        } catch (IOException e) {
            MyLog.error("image download " + url, e);
            return null;
        } finally {
            // The stream and connection are released on every path, including the early returns
            // inside try.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
