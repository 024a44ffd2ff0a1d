/*
 * Gets a preview page's image for an entry that has no local file yet, then decodes it off the
 * main thread. It registers the url in the activity's downloadingUrls before it runs and disables
 * the controls for the current page; on success it caches and shows the bitmap, unregisters the
 * url and enables the controls again.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;

class RemoteImageTask extends AsyncTask<Void, Void, Bitmap> {

    final PreviewFragment fragment;

    final String url;

    final String path;

    RemoteImageTask(PreviewFragment fragment, String url, String path) {
        this.fragment = fragment;
        this.url = url;
        this.path = path;
    }

    /* Blocking */
    protected Bitmap loadImage(Void... params) {
        // The static call is given the url and the local path; the file at path is decoded only
        // when it reports true, and otherwise the task yields null.
        boolean success = BackgroundSelectActivity.uploadBackground(this.fragment.activity, this.url, this.path);

        if (success) {
            int maxPixels = this.fragment.activity.displayMetrics.widthPixels * this.fragment.activity.displayMetrics.heightPixels;
            Bitmap s = ImageLoader.loadBitmap(this.path, maxPixels);
            return s;
        }

        return null;
    }

    protected void showBitmap(Bitmap bitmap) {
        // A null bitmap leaves the url registered and the controls as they were.
        if (bitmap != null) {
            this.fragment.activity.cacheBitmap(this.path, bitmap);
            if (this.fragment.previewImage != null) {
                this.fragment.previewImage.setImageBitmap(bitmap);
            }
            this.fragment.activity.downloadingUrls.remove(this.url);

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
        this.fragment.activity.downloadingUrls.add(this.url);

        if (this.fragment.position == this.fragment.activity.viewPager.getCurrentItem()) {
            this.fragment.activity.setControlsEnabled(false);
        }
    }

}
