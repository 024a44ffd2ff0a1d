/*
 * Image worker that decodes animated emoji images through AnimemojiManager and keeps the results
 * in the inherited image cache. loadBitmap looks up the source's key first and decodes only on a
 * miss. File sources are decoded from their path and resource sources from their resource id, and
 * both pass the source's size along.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.channel.common.image.ImageWorker;
import com.xiaomi.channel.common.image.cache.CacheOptions;
import com.xiaomi.channel.common.image.source.FileImageSource;
import com.xiaomi.channel.common.image.source.ImageSource;
import com.xiaomi.channel.common.image.source.ResourceImageSource;

public class SmileyBitmapLoader extends ImageWorker {

    public SmileyBitmapLoader(Context context) {
        super(context);
    }

    @Override
    protected Bitmap loadBitmap(ImageSource s, CacheOptions id) {
        // Any source type other than file or resource yields null and never touches the cache.
        if (s instanceof FileImageSource) {
            FileImageSource fs = (FileImageSource) s;
            Bitmap bitmap = imageCache.getBitmap(fs.getKey(), id, 0, 0);
            if (bitmap == null) {
                bitmap = AnimemojiManager.decodeGifFile(fs.getPath(), fs.getSize());
                // The decoded bitmap is stored under the same key used for the lookup, so the next
                // request for this source is answered from the cache without decoding again.
                imageCache.putBitmap(fs.getKey(), bitmap);
            }

            return bitmap;
        } else if (s instanceof ResourceImageSource) {
            ResourceImageSource rs = (ResourceImageSource) s;

            Bitmap bitmap = imageCache.getBitmap(rs.getKey(), id, 0, 0);
            if (bitmap == null) {
                bitmap = AnimemojiManager.decodeGifResource(context, rs.getResId(), rs.getSize());
                imageCache.putBitmap(rs.getKey(), bitmap);
            }

            return bitmap;
        } else {
            return null;
        }
    }
}
