/*
 * Checks the two-level ImageCache and FlingState. The memory level is sized in bytes to hold
 * exactly two 10x10 bitmaps while each put also reaches the disk folder. An evicted entry is
 * therefore still found on disk and brought back into memory. FlingState keeps at most one
 * deferred load per view, drops the load of a view passed to track, and runs what remains once on
 * resume.
 */
package com.xiaomi.channel.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics so bitmaps hold real pixels and the PNG round trip keeps the colour checked
 * below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void memoryLevelEvictsByBytesAndDiskLevelStillAnswers() throws IOException {
        Bitmap red = solid(Color.RED);
        int oneBitmap = BitmapSizer.getBitmapSize(red);
        // Room for exactly two bitmaps; if getBitmapSize counts 4 bytes a pixel, that is 2 * 10 *
        // 10 * 4 = 800 bytes.
        ImageCacheConfig config = new ImageCacheConfig("avatar", 2 * oneBitmap);
        // PNG at quality 100 is lossless, so the exact red can be compared after the disk round
        // trip.
        config.setCompressFormat(Bitmap.CompressFormat.PNG, 100);
        ImageCache cache = new ImageCache(folder.newFolder("avatar"), config);

        cache.putBitmap("red", red);
        cache.putBitmap("green", solid(Color.GREEN));
        cache.putBitmap("blue", solid(Color.BLUE));

        // three bitmaps do not fit in a memory level of two: the eldest goes
        assertNull(cache.getBitmapFromMemory("red"));
        assertNotNull(cache.getBitmapFromMemory("blue"));

        // Memory misses here, so getBitmap reads the file and puts the bitmap back into the memory
        // level.
        Bitmap fromDisk = cache.getBitmap("red", null, 0, 0);
        assertNotNull(fromDisk);
        assertEquals(10, fromDisk.getWidth());
        assertEquals(Color.RED, fromDisk.getPixel(5, 5));
        // read back from disk, it is in memory again
        assertNotNull(cache.getBitmapFromMemory("red"));

        // clearCaches empties both levels, so green, which was still in memory and on disk, is
        // found in neither.
        cache.clearCaches();
        assertNull(cache.getBitmap("green", null, 0, 0));
    }

    @Test
    public void flingStateHoldsBackOneLoadPerViewUntilResume() {
        final List<String> ran = new ArrayList<String>();
        FlingState state = new FlingState();
        View first = new ImageView(RuntimeEnvironment.getApplication());
        View second = new ImageView(RuntimeEnvironment.getApplication());
        state.defer(first, record(ran, "first-old"));
        state.defer(second, record(ran, "second"));
        // the first view is bound again: only its newest load stays
        state.defer(first, record(ran, "first-new"));
        // Tracking the second view drops its deferred load, leaving only the first view's newest
        // load for resume.
        state.track(second);
        assertEquals(0, ran.size());

        state.resume();
        assertEquals(1, ran.size());
        assertEquals("first-new", ran.get(0));
        // nothing is run twice
        state.resume();
        assertEquals(1, ran.size());
    }

    private static Runnable record(final List<String> ran, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }
}
