/*
 * Decodes a hand-assembled two-frame GIF with GifDecoder and checks the frame count, pixel
 * colours, the second frame drawn over the first, the frame delay and subsampling. It also checks
 * the status codes for data that is not a GIF, data cut short and a null stream.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
    /**
     * Colours are compared as ARGB ints, so full alpha 0xFF sits in the top byte.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    /**
     * A 2x2 GIF: red, blue / blue, red; then a second frame shown after 200 ms that paints only
     * the pixel at (1, 1) blue.
     */
    private static byte[] twoFrameGif() {
        // Kept as ints so values above 0x7F need no casts. The loop below narrows each to a byte,
        // keeping its low 8 bits, so 0xFF becomes -1.
        int[] bytes = {
            'G', 'I', 'F', '8', '9', 'a',
            2, 0, 2, 0, 0x80, 0, 0,                 // 2x2 screen, global table of 2 colours
            0xFF, 0x00, 0x00, 0x00, 0x00, 0xFF,     // red, blue
            0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0,        // image 2x2 at 0,0
            2, 3, 0x44, 0x02, 0x05, 0,              // LZW: clear 0 1 1 0 end
            0x21, 0xF9, 4, 0, 20, 0, 0, 0,          // graphic control: 20/100 s
            0x2C, 1, 0, 1, 0, 1, 0, 1, 0, 0,        // image 1x1 at 1,1
            2, 2, 0x4C, 0x01, 0,                    // LZW: clear 1 end
            0x3B
        };
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return data;
    }

    @Test
    public void decodesFramesOnTheLogicalScreen() {
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(twoFrameGif())));
        assertEquals(2, decoder.getFrameCount());

        Bitmap first = decoder.getBitmap();
        assertEquals(2, first.getWidth());
        assertEquals(RED, first.getPixel(0, 0));
        assertEquals(BLUE, first.getPixel(1, 0));
        assertEquals(BLUE, first.getPixel(0, 1));
        assertEquals(RED, first.getPixel(1, 1));

        // the second frame is drawn over the first
        Bitmap second = decoder.getFrame(1);
        // (0, 0) is still red because the second frame covers only (1, 1), so the rest comes from
        // the first frame.
        assertEquals(RED, second.getPixel(0, 0));
        assertEquals(BLUE, second.getPixel(1, 1));
        // The graphic control block gives 20 hundredths of a second, and getDelay reports
        // milliseconds: 20 × 10 = 200.
        assertEquals(200, decoder.getDelay(1));
    }

    @Test
    public void sampleSizeKeepsEveryNthPixel() {
        GifDecoder decoder = new GifDecoder();
        // A sample size of 2 keeps every second pixel in each direction, so 2x2 becomes 1x1,
        // holding the red pixel from (0, 0).
        decoder.setSampleSize(2);
        decoder.read(new ByteArrayInputStream(twoFrameGif()));
        Bitmap bitmap = decoder.getBitmap();
        assertEquals(1, bitmap.getWidth());
        assertEquals(1, bitmap.getHeight());
        assertEquals(RED, bitmap.getPixel(0, 0));
    }

    @Test
    public void dataThatIsNoGifGivesNoBitmap() {
        GifDecoder decoder = new GifDecoder();
        // Data that does not start with the GIF signature fails with a format error and leaves no
        // bitmap.
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR,
                decoder.read(new ByteArrayInputStream("PNG not a gif".getBytes())));
        assertNull(decoder.getBitmap());

        // The first 20 bytes end before the first image is complete, so the read fails as a format
        // error.
        byte[] cut = new byte[20];
        System.arraycopy(twoFrameGif(), 0, cut, 0, cut.length);
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read(new ByteArrayInputStream(cut)));
        // A null stream gives the open error rather than a format error.
        assertEquals(GifDecoder.STATUS_OPEN_ERROR, decoder.read(null));
    }
}
