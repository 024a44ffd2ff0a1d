/*
 * Fills a grid cell whose online thumbnail is not on disk yet. In the background it fetches the
 * URL to the local thumb path with uploadBackground and decodes it only if that fetch succeeds,
 * passing itemWidth times itemHeight as the size argument. On the main thread it shows or defers
 * the bitmap and caches it by path, so later getView calls find both the file and the cached
 * bitmap. A failed fetch returns null and the placeholder stays.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

class ThumbnailFallbackTask
  extends AsyncTask<Void, Void, Bitmap>
{
  final BkgImageAdapter adapter;
  final ImageView imageView;
  final String path;
  final String url;
  
  /**
   * The constructor takes the URL before the local path.
   */
  ThumbnailFallbackTask(BkgImageAdapter paramBkgImageAdapter, String paramString1, String paramString2, ImageView paramImageView)
  {
    this.adapter = paramBkgImageAdapter;
    this.url = paramString1;
    this.path = paramString2;
    this.imageView = paramImageView;
  }
  
  protected Bitmap loadFallbackThumbnail(Void... paramVarArgs)
  {
    if (BackgroundSelectActivity.uploadBackground(this.adapter.activity, this.url, this.path)) {
      return com.xiaomi.channel.common.controls.ImageViewer.ImageLoader.loadBitmap(this.path, this.adapter.activity.itemWidth * this.adapter.activity.itemHeight);
    }
    return null;
  }
  
  protected void showThumbnail(Bitmap paramBitmap)
  {
    if (paramBitmap != null)
    {
      if (!this.adapter.activity.isScrolling)
      {
        this.imageView.setImageBitmap(paramBitmap);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
      else
      {
        this.adapter.activity.deferredBinder.addPending(this.imageView, paramBitmap);
      }
      this.adapter.activity.cacheBitmap(this.path, paramBitmap);
    }
  }
  
  @Override
  protected Bitmap doInBackground(Void... paramVarArgs)
  {
    return loadFallbackThumbnail(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(Bitmap paramBitmap)
  {
    showThumbnail(paramBitmap);
  }
}
