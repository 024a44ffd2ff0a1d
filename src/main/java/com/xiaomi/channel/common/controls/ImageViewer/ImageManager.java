/*
 * ImageLoader.loadBitmap uses this to rotate decoded bitmaps. ExifInterface reads the orientation
 * tag and ImageExifUtils turns it into degrees.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.media.ExifInterface;

import com.xiaomi.channel.common.utils.ImageExifUtils;

import java.io.IOException;

/**
 * Reads how an image file must be turned to stand upright.
 */
public final class ImageManager {
    private ImageManager() {
    }

    /**
     * @return 0, 90, 180 or 270 from the EXIF orientation of the file; 0 when it has none or
     *         cannot be read
     */
    public static int getRotationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the tag reads as ORIENTATION_NORMAL. The degree value is cast to int.
            return (int) ImageExifUtils.degreesFromExifOrientation(
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            // A file whose EXIF data cannot be read is simply not rotated.
            return 0;
        }
    }
}
