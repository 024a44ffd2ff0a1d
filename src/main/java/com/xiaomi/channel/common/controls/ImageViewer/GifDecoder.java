/*
 * read() buffers the whole stream into data, and readHeader and readContents then walk it with
 * pos, choosing by block introducer. A graphic control extension sets the disposal, transparency
 * and delay for the next image only. readImage LZW-decodes that image, undoes the previous frame
 * as its disposal says, draws the new pixels onto screen and copies screen into a Bitmap. Data
 * that is cut short shows up as ArrayIndexOutOfBoundsException from readByte, which read() turns
 * into STATUS_FORMAT_ERROR. The buffers are dropped after reading, while frames, delays and the
 * sizes remain until the next read.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a or 89a) into its frames: the LZW image data of each frame is drawn on the
 * logical screen as the frame's disposal method says, and every frame is kept as a full-screen
 * bitmap, scaled down by the sample size (2 keeps every second pixel of every second row).
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    /** The data is not a GIF or is cut short */
    public static final int STATUS_FORMAT_ERROR = 1;
    /** The stream could not be read */
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * GIF codes are at most 12 bits wide, so the LZW table never needs more than 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /**
     * Frames are scaled while decoding, so the sample size must be set before read().
     */
    private int sampleSize = 1;
    private int status;

    private byte[] data;
    /**
     * Cursor into data; every readByte advances it.
     */
    private int pos;

    private int width;
    private int height;
    /**
     * Stays null when the header has no global table, and an image without a local table then
     * fails.
     */
    private int[] globalColorTable;

    // graphic control extension of the next image
    private int disposal;
    private boolean transparency;
    private int transIndex;
    /**
     * In milliseconds. It starts at 0, so a first image without a graphic control gets delay 0,
     * and later ones get the 100 set after each image.
     */
    private int delay;

    /**
     * The logical screen as ARGB, row by row, width*height. Pixels never drawn stay 0, which is
     * transparent.
     */
    private int[] screen;
    private int[] savedScreen;
    // previous frame, for its disposal
    private int lastDisposal;
    private int lastX, lastY, lastW, lastH;

    private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    private final ArrayList<Integer> delays = new ArrayList<Integer>();

    public void setSampleSize(int sampleSize) {
        // Values below 1 become 1.
        this.sampleSize = sampleSize < 1 ? 1 : sampleSize;
    }

    /**
     * Reads the whole stream and decodes every frame.
     * 
     * @return STATUS_OK, or STATUS_FORMAT_ERROR / STATUS_OPEN_ERROR; frames decoded before a
     *         format error are kept
     */
    public int read(InputStream is) {
        // Results of the previous read are cleared even when this read fails.
        frames.clear();
        delays.clear();
        if (is == null) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        // The version bytes are not checked, only "GIF".
        pos = 0;
        status = STATUS_OK;
        try {
            readHeader();
            if (status == STATUS_OK) {
                readContents();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            status = STATUS_FORMAT_ERROR;
        }
        // The big buffers are released; width, height and the frames stay.
        data = null;
        screen = null;
        savedScreen = null;
        // A well-formed file that contains no image also counts as a format error.
        if (frames.isEmpty() && status == STATUS_OK) {
            status = STATUS_FORMAT_ERROR;
        }
        return status;
    }

    public int getStatus() {
        return status;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * @return the first frame, or null when nothing was decoded
     */
    public Bitmap getBitmap() {
        return getFrame(0);
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    /**
     * @return how long frame n shows, in milliseconds
     */
    public int getDelay(int n) {
        return n >= 0 && n < delays.size() ? delays.get(n).intValue() : 0;
    }

    private int readByte() {
        // Masks the signed byte to 0..255, so byte -1 becomes 255. Reading past the end throws
        // ArrayIndexOutOfBoundsException.
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        // Little-endian: the bytes 0x40 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int ncolors) {
        // The table always has 256 entries, so any pixel index, which is at most 255, is in range;
        // unused slots are 0, which is transparent.
        int[] table = new int[256];
        for (int i = 0; i < ncolors; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            // Alpha is forced to opaque; only transparency and disposal produce clear pixels.
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void readHeader() {
        // 13 is the 6-byte signature plus the 7-byte logical screen descriptor.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        boolean gctFlag = (packed & 0x80) != 0;
        // The table holds 2^(n+1) colors: low bits 7 give 256 and 0 gives 2.
        int gctSize = 2 << (packed & 7);
        readByte(); // background color index
        readByte(); // pixel aspect ratio
        if (gctFlag) {
            globalColorTable = readColorTable(gctSize);
        }
        // The size is checked only after the color table is read, which keeps pos consistent; a
        // zero size is rejected.
        if (width <= 0 || height <= 0) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        screen = new int[width * height];
    }

    private void readContents() {
        // The loop ends at the trailer or on an error; running off the end of data throws instead.
        while (status == STATUS_OK) {
            int code = readByte();
            switch (code) {
                case 0x2C: // image
                    readImage();
                    break;
                case 0x21: // extension
                    // Only the graphic control extension is parsed. Other extensions, such as
                    // comments or application blocks, are skipped by their sub-blocks.
                    if (readByte() == 0xF9) {
                        readGraphicControl();
                    } else {
                        skipBlocks();
                    }
                    break;
                case 0x3B: // trailer
                    return;
                case 0x00: // padding
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
                    return;
            }
        }
    }

    private void readGraphicControl() {
        // The block size is assumed to be 4 and is not checked.
        readByte(); // block size, 4
        int packed = readByte();
        // Disposal sits in bits 2-4: packed 0x09 gives disposal 2 with transparency on.
        disposal = (packed & 0x1C) >> 2;
        transparency = (packed & 1) != 0;
        // A delay of 0 or 1 hundredths is shown as 100 ms, as browsers do.
        int d = readShort() * 10;
        // d < 20 catches exactly 0 and 1 hundredths; 2 hundredths gives 20 ms and is kept.
        delay = d < 20 ? 100 : d;
        // The index is always read, but drawImage uses it only when the transparency flag is set.
        transIndex = readByte();
        readByte(); // block terminator
    }

    private void skipBlocks() {
        int size;
        // Each sub-block is a length byte followed by that many bytes, and a zero length ends the
        // chain.
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    private void readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean lctFlag = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        int lctSize = 2 << (packed & 7);
        int[] colorTable = lctFlag ? readColorTable(lctSize) : globalColorTable;
        // Without any color table the image data is left unread, and decoding stops.
        if (colorTable == null) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        // The LZW data is consumed first; only then is the screen changed.
        byte[] pixels = decodeImageData(iw * ih);

        // The previous frame's disposal is applied only now, so every stored bitmap shows its
        // frame as drawn and not as disposed.
        applyLastDisposal();
        if (disposal == 3) {
            // The copy is taken before drawing, so a later restore returns the screen to how it
            // was before this frame.
            savedScreen = screen.clone();
        }
        drawImage(pixels, colorTable, ix, iy, iw, ih, interlace);
        frames.add(createFrame());
        delays.add(Integer.valueOf(delay));

        // Kept so that the next image can undo this one.
        lastDisposal = disposal;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // The graphic control holds for one image only.
        disposal = 0;
        transparency = false;
        delay = 100;
    }

    private void applyLastDisposal() {
        if (lastDisposal == 2) {
            // restore to background: the area of the last frame becomes transparent
            for (int y = lastY; y < lastY + lastH && y < height; y++) {
                for (int x = lastX; x < lastX + lastW && x < width; x++) {
                    screen[y * width + x] = 0;
                }
            }
        } else if (lastDisposal == 3 && savedScreen != null) {
            // restore to previous: the screen as it was before the last frame
            screen = savedScreen;
            savedScreen = null;
        }
    }

    private void drawImage(byte[] pixels, int[] colorTable, int ix, int iy, int iw, int ih, boolean interlace) {
        // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. For ih 10 the rows are 0,8,4,2,6,1,3,5,7,9.
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                if (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        case 4:
                            line = 1;
                            inc = 2;
                            break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            // Rows below the screen are skipped; coordinates cannot be negative because readShort
            // gives 0..65535.
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < iw; j++) {
                int x = ix + j;
                if (x >= width) {
                    break;
                }
                // The source row is i, in stream order, while the target row y went through the
                // interlace mapping.
                int index = pixels[i * iw + j] & 0xFF;
                // A transparent pixel leaves whatever lies beneath it on the screen.
                if (transparency && index == transIndex) {
                    continue;
                }
                screen[y * width + x] = colorTable[index];
            }
        }
    }

    private Bitmap createFrame() {
        // Integer division with at least 1 pixel: width 5 with sample size 2 gives 2.
        int w = Math.max(1, width / sampleSize);
        int h = Math.max(1, height / sampleSize);
        int[] colors;
        if (sampleSize == 1) {
            // Cloned, because screen keeps changing with the frames that follow.
            colors = screen.clone();
        } else {
            colors = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Takes the top-left pixel of each block: with sample size 2, output pixel
                    // (1,1) comes from screen pixel (2,2).
                    colors[y * w + x] = screen[(y * sampleSize) * width + x * sampleSize];
                }
            }
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * LZW-decodes the image data sub-blocks into npix color indexes; missing pixels stay 0.
     */
    private byte[] decodeImageData(int npix) {
        byte[] pixels = new byte[npix];
        int dataSize = readByte();
        // With dataSize 8, clear is 256, end of information is 257, the first free code is 258 and
        // codes start 9 bits wide.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int oldCode = -1;
        // Each code above the roots stands for the string of its prefix code followed by its
        // suffix byte.
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
        // The root codes 0..clear-1 stand for their own index.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        // datum and bits form the bit buffer, first is the first byte of the last string, top is
        // the depth of pixelStack and pi is the output position.
        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        boolean done = false;
        int blockSize;
        while ((blockSize = readByte()) > 0) {
            // After done, the rest of each sub-block is skipped, but the chain is still read up to
            // its zero terminator, so pos ends past the image data.
            int end = pos + blockSize;
            while (pos < end) {
                if (done) {
                    pos = end;
                    break;
                }
                // GIF packs codes least significant bit first, so new bytes go above the bits
                // already buffered.
                datum += readByte() << bits;
                bits += 8;
                while (bits >= codeSize && !done) {
                    int code = datum & codeMask;
                    datum >>= codeSize;
                    bits -= codeSize;
                    // Clear restores the root-only table and the starting code width.
                    if (code == clear) {
                        codeSize = dataSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                        continue;
                    }
                    if (code == endOfInformation || code > available) {
                        done = true;
                        break;
                    }
                    // The first code after a clear is a root and is output directly, with nothing
                    // added to the table.
                    if (oldCode == -1) {
                        if (pi < npix) {
                            pixels[pi++] = suffix[code];
                        }
                        oldCode = code;
                        first = code;
                        continue;
                    }
                    int inCode = code;
                    // A code that is not in the table yet stands for the previous string plus that
                    // string's first byte.
                    if (code == available) {
                        pixelStack[top++] = (byte) first;
                        code = oldCode;
                    }
                    // Walks the chain from the last byte to the first; the stack reverses the
                    // order on output.
                    while (code >= clear) {
                        pixelStack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    first = suffix[code] & 0xFF;
                    pixelStack[top++] = (byte) first;
                    // When the table is full at 4096, no more entries are added and codes stay 12
                    // bits wide.
                    if (available < MAX_STACK_SIZE) {
                        prefix[available] = (short) oldCode;
                        suffix[available] = (byte) first;
                        available++;
                        // The width grows when available reaches a power of two: with codeSize 9
                        // and mask 511, available 512 gives codeSize 10 and mask 1023.
                        if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                            codeSize++;
                            codeMask += available;
                        }
                    }
                    oldCode = inCode;
                    while (top > 0) {
                        top--;
                        // Output beyond npix is dropped, so a stream that is too long cannot
                        // overrun pixels.
                        if (pi < npix) {
                            pixels[pi++] = pixelStack[top];
                        }
                    }
                }
            }
        }
        return pixels;
    }
}
