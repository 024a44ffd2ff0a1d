/*
 * Converts between rotation angles and the EXIF orientation values 1, 6, 3 and 8, which stand for
 * 0, 90, 180 and 270 degrees. Any other input maps to orientation 1 or to 0 degrees.
 */
package com.xiaomi.channel.common.utils;

public final class ImageExifUtils
{
    public static final int ROTATION_UNKNOWN = -1;
    public static final int ROTATION_LIMIT = 2147483647;

    public static int exifOrientationFromDegrees(float degree) {
        int orientation = 1;
        // floatEquals allows 1e-7, far below the float spacing near 90 (about 7.6e-6), so in
        // practice only exact values match; 89.9 gives 1.
        if (!ImageUtils.floatEquals(degree, 0.0F)) {
            if (ImageUtils.floatEquals(degree, 90.0F))
                orientation = 6;
            else if (ImageUtils.floatEquals(degree, 180.0F))
                orientation = 3;
            else if (ImageUtils.floatEquals(degree, 270.0F)) {
                orientation = 8;
            }
        }
        return orientation;
    }

    public static int exifOrientationFromAngle(int degree) {
        int orientation = 1;
        // Brings angles from -360 upward into range: -90 becomes 270 and gives 8, and 450 becomes
        // 90 and gives 6, but -450 stays -90 and gives 1.
        degree = (degree + 360) % 360;
        if (degree == 0)
            orientation = 1;
        else if (degree == 90)
            orientation = 6;
        else if (degree == 180)
            orientation = 3;
        else if (degree == 270)
            orientation = 8;
        return orientation;
    }

    public static float degreesFromExifOrientation(int orientation) {
        float degrees = 0.0F;
        if (orientation == 6)
            degrees = 90.0F;
        else if (orientation == 3)
            degrees = 180.0F;
        else if (orientation == 8) {
            degrees = 270.0F;
        }
        return degrees;
    }
}
