/*
 * Loads a name card's background bitmap from the app's assets and sets it, scaled to the builder's
 * available width, as the background of the builder's container. For a custom background,
 * onPreExecute first shows the default image, reusing the builder's shared weak cache while it is
 * still alive. doInBackground then decodes the named asset and onPostExecute swaps it in.
 * Otherwise the named asset is decoded and applied right away in onPreExecute, and the background
 * step does nothing. As an AsyncTask it must be started from the UI thread, since both callbacks
 * touch views.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.lang.ref.WeakReference;

class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {
    final CardBuilder owner;
    final boolean fromCustom;
    final String backgroundName;

    /**
     * Shared by the callbacks: set in onPreExecute, overwritten by doInBackground for custom
     * backgrounds, and read by onLoaded; a null result from the asset load leaves the default
     * image showing.
     */
    protected Bitmap bitmap = null;

    BackgroundLoadTask(CardBuilder builder, boolean fromCustom, String backgroundName) {
        this.owner = builder;
        this.fromCustom = fromCustom;
        this.backgroundName = backgroundName;
    }

    protected Void loadBitmap(Void ...params) {
        if (this.fromCustom) {
            this.bitmap = CommonUtils.loadAssetBitmap(this.owner.activity, "namecards/" + this.backgroundName);
        }
        return null;
    }

    protected void applyBackground(Bitmap bitmap) {
        BitmapDrawable background = new BitmapDrawable(bitmap);

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        // scale the density so the bitmap's width fits the available width
        float target = owner.availableWidth;
        // Example: a 480 px wide bitmap of density 240 with an available width of 720 gets target
        // density 240 * 720 / 480 = 360, so it draws 480 * 360 / 240 = 720 px wide; the int cast
        // truncates.
        background.setTargetDensity((int) (bitmap.getDensity() * target / bitmapWidth));
        this.owner.container.setBackgroundDrawable(background);
    }

    protected void onLoaded(Void result) {
        if (this.fromCustom && this.bitmap != null) {
            applyBackground(this.bitmap);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        if (this.fromCustom) {
            if (CardBuilder.cachedBackground != null && CardBuilder.cachedBackground.get() != null) {
                this.bitmap = CardBuilder.cachedBackground.get();
            } else {
                this.bitmap = CommonUtils.loadAssetBitmap(this.owner.activity, "namecards/default.jpg");
                if (this.bitmap != null) {
                    CardBuilder.cachedBackground = new WeakReference<Bitmap>(this.bitmap);
                }
            }
            if (this.bitmap != null) {
                applyBackground(this.bitmap);
            }
        } else {
            this.bitmap = CommonUtils.loadAssetBitmap(this.owner.activity, "namecards/" + this.backgroundName);
            // A missing or undecodable asset leaves the container without a background.
            if (this.bitmap != null) {
                applyBackground(this.bitmap);
            }
        }
    }
}
