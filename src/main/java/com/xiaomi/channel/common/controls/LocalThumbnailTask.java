/*
 * Decodes a local background file into a thumbnail for one grid cell, passing itemWidth times
 * itemHeight as the size argument. On the main thread the result is shown with center crop or
 * deferred. A null bitmap leaves the placeholder in place.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

class LocalThumbnailTask
  extends AsyncTask<Void, Void, Bitmap>
{
  final BkgImageAdapter adapter;
  final ImageView imageView;
  final String path;
  
  LocalThumbnailTask(BkgImageAdapter paramBkgImageAdapter, String paramString, ImageView paramImageView)
  {
    this.adapter = paramBkgImageAdapter;
    this.path = paramString;
    this.imageView = paramImageView;
  }
  
  protected Bitmap loadThumbnail(Void... paramVarArgs)
  {
    return com.xiaomi.channel.common.controls.ImageViewer.ImageLoader.loadBitmap(this.path, this.adapter.activity.itemWidth * this.adapter.activity.itemHeight);
  }
  
  protected void showThumbnail(Bitmap paramBitmap)
  {
    if (paramBitmap != null)
    {
      // While the grid scrolls, the bitmap is handed over to be set later
      if (!this.adapter.activity.isScrolling)
      {
        this.imageView.setImageBitmap(paramBitmap);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
      else
      {
        this.adapter.activity.deferredBinder.addPending(this.imageView, paramBitmap);
      }
      // The bitmap is cached even when deferred, so the next getView for this path uses the cache
      // and starts no task.
      this.adapter.activity.cacheBitmap(this.path, paramBitmap);
    }
  }
  
  @Override
  protected Bitmap doInBackground(Void... paramVarArgs)
  {
    return loadThumbnail(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(Bitmap paramBitmap)
  {
    showThumbnail(paramBitmap);
  }
}
