/*
 * Decodes a thumbnail already on disk for one grid cell off the main thread, passing itemWidth
 * times itemHeight as the size argument; for example, 200 by 300 gives 60000. On the main thread
 * the bitmap is shown with center crop, or queued in deferredBinder while the grid scrolls. Either
 * way it is cached under its path, and a null decode changes nothing.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

class FileThumbnailTask
  extends AsyncTask<Void, Void, Bitmap>
{
  final BkgImageAdapter adapter;
  final ImageView imageView;
  final String path;
  
  FileThumbnailTask(BkgImageAdapter paramBkgImageAdapter, String paramString, ImageView paramImageView)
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
    return loadThumbnail(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(Bitmap paramBitmap)
  {
    showThumbnail(paramBitmap);
  }
}
