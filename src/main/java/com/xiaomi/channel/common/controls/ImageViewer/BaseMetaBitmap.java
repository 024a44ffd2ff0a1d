/*
 * A BaseMeta backed by a bitmap already in memory: its size comes from that bitmap, so ensureSize
 * never decodes, and decodeDrawable wraps the same bitmap whatever pixel budget is asked.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BaseMetaBitmap extends BaseMeta {
    Bitmap bitmap;
    public BaseMetaBitmap(Bitmap paramBitmap,String  paramString)
    {
        this.bitmap = paramBitmap;
        parseMimeType(paramString);
        this.width = paramBitmap.getWidth();
        this.height = paramBitmap.getHeight();
    }
    @Override
    public Drawable decodeDrawable(int paramInt)
    {
        if (this.bitmap != null)
            return new BitmapDrawable(Resources.getSystem(), this.bitmap);
        return null;
    }
}
