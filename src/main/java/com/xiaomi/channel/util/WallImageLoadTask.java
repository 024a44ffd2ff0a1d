/*
 * Loads a wall image off the UI thread and applies it to an ImageView. Loading checks the shared
 * cache in XMTabActivity first, then decodes from a file or through ImageLoader and caches the
 * result. Applying sets the row height from the image shape and shows the bitmap only if the
 * view's tag still matches.
 */
package com.xiaomi.channel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.controls.WallDeferredBinder;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.ui.XMTabActivity;

final class WallImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    final boolean fillHeight;
    final ViewGroup.LayoutParams layoutParams;
    final int normalHeight;
    final int tallHeight;
    final ImageView imageView;
    final boolean useBinder;
    final ImageView badgeView;
    final WallDeferredBinder binder;

    String imageUrl;
    String tag;
    boolean decodeFromFile;

    WallImageLoadTask(boolean fillHeight, ViewGroup.LayoutParams params, int normalHeight, int tallHeight,
        ImageView imageView, boolean useBinder, ImageView badgeView, WallDeferredBinder binder) {
        this.fillHeight = fillHeight;
        this.layoutParams = params;
        this.normalHeight = normalHeight;
        this.tallHeight = tallHeight;
        this.imageView = imageView;
        this.useBinder = useBinder;
        this.badgeView = badgeView;
        this.binder = binder;
    }

    /**
     * params holds three strings: the image URL or path, "true" or "false" for decoding from a
     * local file, and the tag the view must carry when the result arrives.
     */
    protected Bitmap loadBitmap(String... params) {
        Bitmap ret = null;

        imageUrl = params[0];
        // Boolean.parseBoolean returns false for anything other than "true" in any case, so a
        // missing or misspelled flag means the ImageLoader path.
        decodeFromFile = Boolean.parseBoolean(params[1]);
        tag = params[2];

        if (XMTabActivity.bitmapCache != null) {
            ret = XMTabActivity.bitmapCache.getBitmap(imageUrl);
        }
        if (ret == null) {
            try {
                if (decodeFromFile) {
                    ret = BitmapFactory.decodeFile(imageUrl,
                            ImageLoader.getDefaultOptions());
                } else {
                    ret = ImageLoader.decodeBitmap(
                            imageUrl, 102400,
                            ImageLoader.getDefaultOptions());
                }
                if (XMTabActivity.bitmapCache != null) {
                    XMTabActivity.bitmapCache.put(imageUrl, ret);
                }
            } catch (OutOfMemoryError e) {
                MyLog.error(e);
                ret = ImageLoader.decodeBitmap(
                        imageUrl, 102400,
                        ImageLoader.getDefaultOptions());
                if (XMTabActivity.bitmapCache != null) {
                    XMTabActivity.bitmapCache.put(imageUrl, ret);
                }
            }
        }

        return ret;
    }

    protected void applyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Wide or square images, or any image when fillHeight is set, get normalHeight. For
            // example, 300x200 gives normalHeight, and 200x300 without fillHeight gives
            // tallHeight.
            if (fillHeight
                    || bitmap.getWidth() >= bitmap.getHeight()) {
                layoutParams.height = normalHeight;
            } else {
                layoutParams.height = tallHeight;
            }

            // The layout height above changes even when the tag no longer matches. Only showing
            // the bitmap is skipped for a view that now shows another item.
            if (tag.equals((String) imageView.getTag())) {
                if (!useBinder) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                    // The badge is shown only on the direct path, not when a binder is used.
                    if (fillHeight) {
                        badgeView.setVisibility(View.VISIBLE);
                    }
                } else if (binder != null) {
                    // When useBinder is true but no binder is given, the bitmap is dropped.
                    binder.addPending(imageView, bitmap);
                }
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        applyBitmap(result);
    }
}
