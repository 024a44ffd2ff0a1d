/*
 * Exposes the luminance plane of a YUV preview frame to ZXing, optionally cropped to a rectangle
 * and mirrored horizontally. Only the first dataWidth by dataHeight bytes are read, one byte per
 * pixel. getRow, getMatrix and toGreyscaleBitmap all compute offsets as (row + top) * dataWidth +
 * left.
 */
package com.xiaomi.channel.common.namecard.mycard.barcodescanner;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class YuvLuminanceSource extends LuminanceSource {
    
    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;
    
    public YuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight,
            int left, int top, int width, int height, boolean reverseHorizontal) {
        super(width, height);
        
        // Only the right and bottom edges are checked against the data size; left and top are
        // taken as given.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException(
                    "Crop rectangle does not fit within image data.");
        }
        
        this.data = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        if (reverseHorizontal) {
            // Mirroring writes into the caller's array in place, since data is the same array that
            // was passed in.
            mirrorRows(width, height);
        }
    }
    
    /**
     * Swaps pixels pairwise from both ends of each cropped row. With width 5, x pairs 0-4 and 1-3
     * swap and the middle pixel stays.
     */
    private void mirrorRows(int width, int height) {
        byte[] matrix = data;
        int start = top * dataWidth + left;
        
        for (int y = 0; y < height; y++) {
            int middle = start + (width / 2);
            for (int x1 = start, x2 = start + width - 1; x1 < middle; x1++, x2--) {
                byte temp = matrix[x1];
                matrix[x1] = matrix[x2];
                matrix[x2] = temp;
            }
            start += dataWidth;
        }
    }
    
    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        
        // If the caller asks for the entire underlying image, save the copy and give them the original data.
        if (width == dataWidth && height == dataHeight) {
            return data;
        }
        
        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = top * dataWidth + left;
        
        // If the width matches the full width of the underlying data,
        // perform a single copy.
        if (width == dataWidth) {
            System.arraycopy(data, inputOffset, matrix, 0, area);
            return matrix;
        }
        
        // Otherwise copy one cropped row at a time.
        byte[] yuv = data;
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
            inputOffset += dataWidth;
        }
        return matrix;
    }
    
    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException(
                    "Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A null or too-short buffer is replaced by a new one; a longer buffer is reused, and only
        // its first width bytes are written.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Example: top 10, left 4, dataWidth 640 and y 2 give (2 + 10) * 640 + 4 = 7684.
        int offset = (y + top) * dataWidth + left;
        System.arraycopy(data, offset, row, 0, width);
        return row;
    }
    
    @Override
    public boolean isCropSupported() {
        return true;
    }
    
    public Bitmap toGreyscaleBitmap() {
        int sourceWidth = getWidth();
        int sourceHeight = getHeight();
        int[] pixels = new int[sourceWidth * sourceHeight];
        byte[] yuv = data;
        int inputOffset = top * dataWidth + left;
        
        for (int y = 0; y < sourceHeight; y++) {
            int outputOffset = y * sourceWidth;
            for (int x = 0; x < sourceWidth; x++) {
                int grey = yuv[inputOffset + x] & 0xff;
                // Multiplying by 0x00010101 copies the grey byte into R, G and B, and the high
                // byte sets full alpha; grey 0x80 becomes 0xFF808080.
                pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            inputOffset += dataWidth;
        }
        
        Bitmap bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth,
                sourceHeight);
        return bitmap;
    }
    
}
