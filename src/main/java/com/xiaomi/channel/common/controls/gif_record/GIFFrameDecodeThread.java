/*
 * Turns queued camera preview frames into thumbnail bitmaps on a background thread. The loop pulls
 * PreviewBufferItem entries from the owner's pendingFrames queue and converts their YUV data to
 * ARGB with GIFPreviewThread.yuvToArgb. It then crops, rotates and scales each frame, appends the
 * thumbnail to the GIFDataModel singleton's bitmapItems, and pings the owner's handler. The thread
 * runs until the owner's paused flag is set or the thread is interrupted.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.util.concurrent.TimeUnit;

class GIFFrameDecodeThread extends Thread
{
    final GIFPreviewThread owner;

    GIFFrameDecodeThread(GIFPreviewThread owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            while(owner.paused == false)
            {
                // The 500 ms timeout means an empty queue never blocks for long, so a change to
                // paused is seen within about half a second.
                GIFPreviewThread.PreviewBufferItem item = (GIFPreviewThread.PreviewBufferItem) owner.pendingFrames.poll(500, TimeUnit.MILLISECONDS);

                if(item != null)
                {
                    int width = item.width;
                    int height = item.height;

                    int[] uintData = new int[width * height];

                    GIFPreviewThread.yuvToArgb(uintData, item.data, width, height);

                    Bitmap originalImage = Bitmap.createBitmap(uintData, width, height, Bitmap.Config.ARGB_8888);
                    Matrix matrix = new Matrix();
                    // setRotate replaces the matrix rather than adding to it, so unmirrored frames
                    // end up at 270 degrees, not 360.
                    matrix.setRotate(90, 0, 0);

                    if(item.mirrored == false)
                    {
                        MyLog.info("GIF: rotate 270 degrees");
                        matrix.setRotate(270, 0, 0);
                    }

                    GIFDataModel.GIFBitmapItem bitmapItem = new GIFDataModel.GIFBitmapItem();

                    Bitmap largeBitmap;
                    // The crop keeps three quarters of the width: for a width of 320, cropSize is
                    // 240, and an unmirrored frame starts at x = 80.
                    int cropSize = width * 240 / 320;

                    // crop from the left edge when mirrored, otherwise from the right edge.
                    int x = item.mirrored ? 0 : width - cropSize;

                    largeBitmap = Bitmap.createBitmap(originalImage, x, 0, cropSize, height, matrix, false);

                    bitmapItem.bitmap = CommonUtils.scaleBitmap(largeBitmap, GIFDataModel.getInstance().thumbWidth, GIFDataModel.getInstance().thumbHeight,
                            Bitmap.Config.ARGB_8888);

                    GIFDataModel.getInstance().bitmapItems.add(bitmapItem);

                    // Free resources.
                    originalImage.recycle();

                    // scaleBitmap may hand back its input unchanged, and recycling it then would
                    // destroy the thumbnail just stored.
                    if(bitmapItem.bitmap != largeBitmap)
                    {
                        largeBitmap.recycle();
                    }

                    owner.handler.sendEmptyMessage(0);
                }
            }
        } catch (InterruptedException e) {
            MyLog.d(e.getMessage());
        }
    }
}
