/*
 * Renders one theme preview bitmap in the background by calling the chooser activity's
 * renderThemeBitmap with the position passed to execute, then shows it on an ImageView. The view
 * is held through a SoftReference, so if it has been cleared by the time the result arrives, the
 * bitmap is not shown.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

class ThemeBitmapTask extends AsyncTask<Integer, Void, Bitmap> {
    final MyCardChooseThemeActivity activity;

    private SoftReference <ImageView> imageViewRef;
    public ThemeBitmapTask(MyCardChooseThemeActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageViewRef = new SoftReference<ImageView>(imageView);
    }

    protected Bitmap loadThemeBitmap(Integer ...params) {
        return this.activity.renderThemeBitmap(params[0].intValue());
    }

    protected void showBitmap(Bitmap result) {
        // AsyncTask's own onPostExecute does nothing, so this call leaves the result untouched.
        super.onPostExecute(result);
        ImageView imageView = this.imageViewRef.get();
        if (imageView != null) {
            imageView.setImageBitmap(result);
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadThemeBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }
}
