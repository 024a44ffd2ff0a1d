/*
 * Decodes the ppl_images_xingkong drawable off the main thread and sets it on the recording
 * activity's starImage. The screen's pixel count is passed to the decoder as its size argument;
 * for example, 720 × 1280 gives 921,600.
 */
package com.xiaomi.channel.ppl;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel_mface.R;

class LoadBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

    final PPLCompleteRecordingActivity activity;
    final DisplayMetrics metrics;

    LoadBackgroundTask(PPLCompleteRecordingActivity activity, DisplayMetrics metrics) {
        this.activity = activity;
        this.metrics = metrics;
    }

    @Override
    protected Bitmap doInBackground(Void... objs) {
        return ImageLoader.decodeResource(
                R.drawable.ppl_images_xingkong,
                this.metrics.widthPixels * this.metrics.heightPixels, this.activity);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        onBitmapLoaded(bmp);
    }

    protected void onBitmapLoaded(Bitmap bmp) {
        super.onPostExecute(bmp);
        this.activity.starImage.setImageBitmap(bmp);
    }

}
