/*
 * Round-trips two solid-colour frames through AnimatedGifEncoder into a temporary file and reads
 * them back with GifDecoder. The test checks frame count, canvas size, delay and colour. The
 * encoder is called in the order start, addFrame, finish, and the decoder opens the file only
 * after finish has returned.
 */
package com.xiaomi.channel.common.controls.gif_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.xiaomi.channel.common.controls.ImageViewer.GifDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Compares red, green and blue with a tolerance of 8 per channel, so small colour shifts from
     * palette reduction still pass; alpha is not compared.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue("expected " + Integer.toHexString(expected) + " got " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    @Test
    public void framesComeBackInOrderWithTheirDelayAndSize() throws Exception {
        File file = folder.newFile("out.gif");
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // Repeat and delay are set before start; the 500 given here is expected back unchanged
        // from getDelay(0).
        encoder.setRepeat(0);
        encoder.setDelay(500);
        encoder.start(file.getPath());
        encoder.addFrame(solid(8, 6, Color.RED));
        // a frame of another size is scaled to the first one
        encoder.addFrame(solid(16, 12, Color.BLUE));
        encoder.finish();

        GifDecoder decoder = new GifDecoder();
        FileInputStream in = new FileInputStream(file);
        try {
            assertEquals(GifDecoder.STATUS_OK, decoder.read(in));
        } finally {
            in.close();
        }
        assertEquals(2, decoder.getFrameCount());
        // The GIF keeps the first frame's 8x6 size, so the 16x12 blue frame is read back at 8x6
        // and (7, 5) is its bottom-right pixel.
        assertEquals(8, decoder.getWidth());
        assertEquals(6, decoder.getHeight());
        assertEquals(500, decoder.getDelay(0));
        assertNear(Color.RED, decoder.getFrame(0).getPixel(3, 3));
        assertNear(Color.BLUE, decoder.getFrame(1).getPixel(7, 5));
    }
}
