/*
 * Loads a row's picture in the background, taking it from the shared XMTabActivity cache when
 * present or else decoding it from the url. The result is set only if the row still shows the same
 * buddy.
 */
package com.xiaomi.channel.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.utils.MyLog;

class ConversationItemImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    long buddyId;

    String imageUrl;

    final ConversationListItem item;

    ConversationItemImageLoadTask(ConversationListItem li) {
        item = li;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        // The args must be {buddy id as a decimal string, image url}. A non-numeric id throws
        // NumberFormatException.
        buddyId = Long.parseLong(args[0]);
        imageUrl = args[1];
        Bitmap returnedBitmap = null;
        if (XMTabActivity.imageCache != null) {
            returnedBitmap = XMTabActivity.imageCache.getBitmap(imageUrl);
        }
        if (returnedBitmap == null) {
            try {
                // Decoded bitmaps are cached under the url, so later loads hit the cache. An
                // OutOfMemoryError is logged and the task returns null, leaving the view
                // untouched.
                returnedBitmap = ImageLoader.decodeBitmap(imageUrl, 3136,
                        ImageLoader.getDefaultOptions());
                if (XMTabActivity.imageCache != null) {
                    XMTabActivity.imageCache.put(imageUrl, returnedBitmap);
                }
            } catch (OutOfMemoryError e) {
                MyLog.logException(e);
            }
        }
        return returnedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        if (bm != null && bm != null) {
            // The view's tag holds the buddy currently bound to the row. A different id means the
            // row was rebound while loading, and the bitmap is dropped. The tag must be a Long or
            // unboxing fails.
            long tagId = (Long) item.pictureView.getTag();
            if (buddyId == tagId) {
                item.pictureView.setImageBitmap(bm);
            }
        }
    }

}
