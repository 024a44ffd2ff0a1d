/*
 * Memory cache of background thumbnails keyed by path. The capacity passed to the constructor
 * counts the sizes BitmapSizer reports, not the number of entries, because sizeOf routes each
 * entry through bitmapSize.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.xiaomi.channel.common.image.BitmapSizer;

class BitmapLruCache extends LruCache<String, Bitmap>
{
  final BackgroundSelectActivity activity;
  
  BitmapLruCache(BackgroundSelectActivity paramBackgroundSelectActivity, int paramInt)
  {
    super(paramInt);
    this.activity = paramBackgroundSelectActivity;
  }
  
  protected int bitmapSize(String paramString, Bitmap paramBitmap)
  {
    return BitmapSizer.getBitmapSize(paramBitmap);
  }
  
  @Override
  protected int sizeOf(String paramString, Bitmap paramBitmap)
  {
    return bitmapSize(paramString, paramBitmap);
  }
}
