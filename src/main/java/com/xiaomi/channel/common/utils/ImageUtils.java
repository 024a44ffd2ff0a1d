/*
 * Bitmap helpers: rotateBitmap turns an image about its centre, and scaleAndCrop fits an image to
 * a target size. It either scales and centre-crops, or centres the image on a transparent canvas
 * when it is smaller and fast is off. The equality helpers compare floating values within a fixed
 * absolute tolerance and are used by ImageExifUtils.
 */
package com.xiaomi.channel.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class ImageUtils
{
    private static final float FLOAT_EPSILON = 1.E-007F;
    private static final double DOUBLE_EPSILON = 1E-007D;

    private ImageUtils()
    {
    }

    /**
     * Calls equals on each element, so a null element throws NullPointerException; returns -1 when
     * no element matches.
     */
    public static <T> int indexOf(T[] array, T object)
    {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(object)) {
                return i;
            }
        }
        return -1;
    }

    public static Bitmap rotateBitmap(Bitmap origin, int angle)
    {
        // Only full turns are removed: 360 gives 0 and returns origin unchanged, while -90 stays
        // -90.
        angle %= 360;
        if ((angle == 0) || (origin == null))
        {
            return origin;
        }
        Matrix mMatrix = new Matrix();
        mMatrix.setRotate(angle, origin.getWidth() / 2.0F, origin.getHeight() / 2.0F);
        try
        {
            Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), 
                origin.getHeight(), mMatrix, true);
            // origin is recycled when a new bitmap was made, so the caller must use only the
            // returned one. On OutOfMemoryError the unrotated origin comes back intact.
            if (origin != newBM) {
                origin.recycle();
                origin = newBM;
            }
        }
        catch (OutOfMemoryError ex)
        {
        }
        return origin;
    }

    /**
     * matrix is overwritten with the scale and must be non-null on the scaling path. origin is
     * never recycled here and stays owned by the caller.
     */
    public static Bitmap scaleAndCrop(Matrix matrix, Bitmap origin, int width, int height, boolean fast)
    {
        int widthDiff = origin.getWidth() - width;
        int heightDiff = origin.getHeight() - height;
        Bitmap newBM;
        if ((fast) || ((widthDiff >= 0) && (heightDiff >= 0))) {
            float originRatio = (float) origin.getWidth() / origin.getHeight();
            float bmpRatio = (float) width / height;
            float scale = 0.0F;

            // Scaling factors within [0.9, 1.0] are close enough to skip the resample.
            if (originRatio > bmpRatio) {
                // Scales so the limiting side matches the target. Example: 400x300 into 200x200
                // has ratio 1.33 > 1, so scale = 200/300 ≈ 0.67, giving about 267x200. A centred
                // 200x200 is then cut from it, starting near x = 33.
                scale = (float) height / origin.getHeight();
                if ((scale < 0.9F) || (scale > 1.0F))
                    matrix.setScale(scale, scale);
                else
                    matrix = null;
            }
            else {
                scale = (float) width / origin.getWidth();
                if ((scale < 0.9F) || (scale > 1.0F))
                    matrix.setScale(scale, scale);
                else {
                    matrix = null;
                }
            }

            Bitmap scaledBM = matrix != null ? Bitmap.createBitmap(origin, 0, 0, origin
              .getWidth(), origin.getHeight(), matrix, true) : origin;

            widthDiff = Math.max(0, scaledBM.getWidth() - width);
            heightDiff = Math.max(0, scaledBM.getHeight() - height);
            newBM = Bitmap.createBitmap(scaledBM, widthDiff / 2, heightDiff / 2, width, height);
            if (scaledBM != origin) {
                scaledBM.recycle();
            }
        }
        else {
            // Smaller source, no scaling: 100x300 into 200x200 takes the source rect
            // (0,50,100,250) and draws it into (50,0,150,200), leaving the rest transparent.
            newBM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(newBM);
            int left = Math.max(0, widthDiff / 2);
            int top = Math.max(0, heightDiff / 2);

            Rect source = new Rect(left, top, Math.min(width, origin.getWidth()) + left, 
              Math.min(height, origin
              .getHeight()) + top);
            int destLeft = (width - source.width()) / 2;
            int destTop = (height - source.height()) / 2;

            Rect destRect = new Rect(destLeft, destTop, width - destLeft, height - destTop);
            bmpCanvas.drawBitmap(origin, source, destRect, null);
        }
        return newBM;
    }

    /**
     * Absolute tolerance of 1e-7, so the check is relative to neither operand's size.
     */
    public static boolean doubleEquals(double a, double b) {
        return Math.abs(a - b) <= 1.E-007D;
    }

    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) <= 1.E-007F;
    }
}
