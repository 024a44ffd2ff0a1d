/*
 * Wraps an in-memory bitmap as a BaseMeta flagged image/jpeg: size and drawable come straight from
 * the bitmap, ignoring any pixel budget, and ensureSize does nothing. A null bitmap gives zero
 * size and no drawable.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapMeta extends BaseMeta
{
  protected Bitmap bitmap = null;

  public BitmapMeta(Bitmap paramBitmap)
  {
    super("", "image/jpeg");
    this.bitmap = paramBitmap;
  }

  @Override
  public Drawable decodeDrawable(int paramInt)
  {
    if (this.bitmap == null)
      return null;
    return new BitmapDrawable(Resources.getSystem(), this.bitmap);
  }

  @Override
  public Drawable getDrawable()
  {
    return decodeDrawable(6000000);
  }
  @Override
  public int getHeight()
  {
    if (this.bitmap != null)
      return this.bitmap.getHeight();
    return 0;
  }

  @Override
  public int getWidth()
  {
    if (this.bitmap != null)
      return this.bitmap.getWidth();
    return 0;
  }

  @Override
  public void ensureSize()
  {
  }
}
