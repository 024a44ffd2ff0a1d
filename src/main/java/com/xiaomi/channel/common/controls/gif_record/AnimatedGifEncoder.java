/*
 * Builds a GIF file in one pass over a buffered file stream: start writes the signature, each
 * addFrame quantizes one bitmap to a palette, maps every pixel to its nearest palette index and
 * writes that frame's blocks, and finish adds the trailer and closes the stream. The first frame
 * fixes the size, writes the logical screen descriptor, uses its palette as the global table and
 * carries the loop extension; later frames put their palette in a local table. repeat is read only
 * while writing the first frame, so setRepeat has to come before it.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps as the frames of an animated GIF89a file: each frame gets its own 256-colour
 * palette from NeuQuant (the first one is the global table) and LZW image data from
 * GIFLzwEncoder. Frames of another size than the first are scaled to it.
 */
class AnimatedGifEncoder {
    /** Sample factor of the colour quantizer; 1 is best and slowest, 10 a fair trade */
    private static final int QUANTIZE_SAMPLE = 10;
    /** log2(palette size) - 1 */
    private static final int PALETTE_SIZE = 7;

    private int width;
    private int height;
    /** Frame delay in hundredths of a second */
    private int delay = 0;
    /** -1 plays once, 0 loops for ever, n loops n times */
    private int repeat = -1;
    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;

    /**
     * @param ms how long each frame shows, in milliseconds
     */
    public void setDelay(int ms) {
        // Example: 125 ms becomes 12.5, rounded to 13 hundredths.
        delay = Math.round(ms / 10.0f);
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    /**
     * Opens the file and writes the header.
     */
    public boolean start(String file) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(file));
        out.write("GIF89a".getBytes("US-ASCII"));
        started = true;
        firstFrame = true;
        return true;
    }

    public boolean addFrame(Bitmap image) throws IOException {
        if (image == null || !started) {
            // Before start or after finish there is no stream to write to.
            return false;
        }
        if (firstFrame) {
            width = image.getWidth();
            height = image.getHeight();
        }
        Bitmap frame = image;
        if (image.getWidth() != width || image.getHeight() != height) {
            // Scaled with filtering to the first frame's size, since the screen descriptor has
            // already fixed it.
            frame = Bitmap.createScaledBitmap(image, width, height, true);
        }
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        // The quantizer reads blue, green, red triples.
        byte[] bgr = new byte[argb.length * 3];
        for (int i = 0, k = 0; i < argb.length; i++) {
            // Alpha is dropped: each ARGB int gives its low byte as blue, then green, then red.
            bgr[k++] = (byte) (argb[i] & 0xFF);
            bgr[k++] = (byte) ((argb[i] >> 8) & 0xFF);
            bgr[k++] = (byte) ((argb[i] >> 16) & 0xFF);
        }
        NeuQuant quant = new NeuQuant(bgr, bgr.length, QUANTIZE_SAMPLE);
        byte[] colorTable = quant.buildColormap();
        // The colour map comes as blue, green, red; the file wants red, green, blue.
        for (int i = 0; i < colorTable.length; i += 3) {
            byte b = colorTable[i];
            colorTable[i] = colorTable[i + 2];
            colorTable[i + 2] = b;
        }
        byte[] indexed = new byte[argb.length];
        for (int i = 0, k = 0; i < indexed.length; i++) {
            int b = bgr[k++] & 0xFF;
            int g = bgr[k++] & 0xFF;
            int r = bgr[k++] & 0xFF;
            indexed[i] = (byte) quant.findNearest(b, g, r);
        }

        if (firstFrame) {
            writeLogicalScreenDescriptor();
            out.write(colorTable);
            // With repeat -1 no loop extension is written, and viewers play the animation once.
            if (repeat >= 0) {
                writeNetscapeExtension();
            }
        }
        writeGraphicControlExtension();
        writeImageDescriptor();
        // The local table has to follow the image descriptor that announces it.
        if (!firstFrame) {
            out.write(colorTable);
        }
        new GIFLzwEncoder(width, height, indexed, 8).writeHeader(out);
        firstFrame = false;
        return true;
    }

    /**
     * Writes the trailer and closes the file.
     */
    public boolean finish() throws IOException {
        if (!started) {
            return false;
        }
        started = false;
        // 0x3B is the GIF trailer that ends the file.
        out.write(0x3B);
        out.flush();
        out.close();
        out = null;
        return true;
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF stores its 16-bit fields: 300 is written as 0x2C then 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Width and height come first, then the packed byte 0x80 | 0x70 | 7 = 0xF7, whose size field 7
     * means 2^(7+1) = 256 global table entries.
     */
    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table, 8 bits of colour resolution, unsorted, 256 entries
        out.write(0x80 | 0x70 | PALETTE_SIZE);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeNetscapeExtension() throws IOException {
        // Application extension: introducer 0x21, label 0xFF, an 11-byte identifier, then a 3-byte
        // sub-block whose id 1 precedes the loop count, closed by a zero terminator.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExtension() throws IOException {
        // Graphic control extension: introducer 0x21, label 0xF9, a 4-byte block, then a zero
        // terminator.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0); // no disposal, no transparency
        writeShort(delay);
        out.write(0); // transparent colour index
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        // 0x2C starts an image descriptor; the frame is placed at 0,0 and covers the whole screen,
        // and the first frame's zero flags byte makes it use the global table.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // frames after the first carry a local colour table of 256 entries
        out.write(firstFrame ? 0 : (0x80 | PALETTE_SIZE));
    }
}
