/*
 * Loads a preview page's image from a local file off the main thread. Before starting it registers
 * the path in the activity's loadingPaths and disables the controls if its page is current; when
 * done it caches the bitmap, shows it if the page view still exists, unregisters the path and
 * enables the controls again for the current page.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;

class LocalImageTask extends AsyncTask<Void, Void, Bitmap> {

    final PreviewFragment fragment;

    final String path;

    LocalImageTask(PreviewFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    /* Blocking */
    protected Bitmap loadImage(Void... unused) {
        // Caps decoding at the screen's pixel count, e.g. 1080 by 1920 gives 2,073,600.
        int maxPixels = this.fragment.activity.displayMetrics.widthPixels * this.fragment.activity.displayMetrics.heightPixels;
        return ImageLoader.loadBitmap(this.path, maxPixels);
    }

    protected void showBitmap(Bitmap bitmap) {
        // A null result changes nothing: the path stays registered and the controls stay as they
        // were.
        if (bitmap != null) {
            this.fragment.activity.cacheBitmap(this.path, bitmap);
            if (this.fragment.previewImage != null) {
                this.fragment.previewImage.setImageBitmap(bitmap);
            }
            this.fragment.activity.loadingPaths.remove(this.path);

            if (this.fragment.position == this.fragment.activity.viewPager.getCurrentItem()) {
                this.fragment.activity.setControlsEnabled(true);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.activity.loadingPaths.add(this.path);

        if (this.fragment.position == this.fragment.activity.viewPager.getCurrentItem()) {
            this.fragment.activity.setControlsEnabled(false);
        }
    }

}
