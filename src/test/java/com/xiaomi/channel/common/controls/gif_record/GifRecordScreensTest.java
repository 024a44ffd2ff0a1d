/*
 * Exercises the GIF recording screens through the GIFDataModel singleton. Each test fills the
 * model with the recorded bitmaps, frame count, committed count and output path. The preview
 * screen should commit every recorded frame. The encoding screen should write the file in the
 * background and finish with RESULT_OK. The management grid should list the frames, and the
 * recorder should show its camera-switch button when two cameras exist. The model outlives each
 * test, so @After resets it.
 */
package com.xiaomi.channel.common.controls.gif_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

import com.xiaomi.channel_mface.LayoutTestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class GifRecordScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Taken from getInstance, so this is the same model the screens obtain; clearModel resets it
     * after every test.
     */
    private final GIFDataModel dataModel = GIFDataModel.getInstance();

    /**
     * Clears the list first so repeated calls do not pile up, then adds count 4x4 bitmaps
     * alternating red and green and sets frameCount to the list size.
     */
    private void recordFrames(int count) {
        dataModel.bitmapItems.clear();
        for (int i = 0; i < count; i++) {
            GIFDataModel.GIFBitmapItem item = new GIFDataModel.GIFBitmapItem();
            item.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            item.bitmap.eraseColor(i % 2 == 0 ? Color.RED : Color.GREEN);
            dataModel.bitmapItems.add(item);
        }
        dataModel.frameCount = count;
    }

    @After
    public void clearModel() {
        dataModel.bitmapItems.clear();
        dataModel.frameCount = 0;
        // committedCount is reset too, because the preview test asserts it and the encoding test
        // sets it by hand.
        dataModel.committedCount = 0;
    }

    @Test
    public void previewCommitsEveryRecordedFrame() {
        recordFrames(3);
        // as XMGIFRecorderActivity opens it
        Robolectric.buildActivity(GIFPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GIFPreviewActivity.class)).setup();
        assertEquals(3, dataModel.committedCount);
    }

    @Test
    public void encodingWritesTheGifAndFinishesWithOk() throws Exception {
        recordFrames(2);
        // Set by hand to what the preview would have committed, since the preview screen is not
        // opened in this test.
        dataModel.committedCount = 2;
        File out = new File(folder.getRoot(), "rec.gif");
        dataModel.outputPath = out.getPath();
        // as GIFPreviewEncodeClickListener opens it
        Activity activity = Robolectric.buildActivity(GIFEncodingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GIFEncodingActivity.class)).setup().get();
        // the encode task runs in the background and finishes the screen on the main thread
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            // Up to 200 rounds of 20 ms, about 4 s in all; each round drains the main looper so
            // work posted there while the test holds the main thread can run.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A non-empty file, a finishing activity and RESULT_OK together show the encode completed;
        // if the loop ran out of rounds these assertions fail.
        assertTrue(out.length() > 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void managementGridShowsTheFrames() {
        recordFrames(2);
        GIFManagementGridActivity activity = Robolectric.buildActivity(GIFManagementGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GIFManagementGridActivity.class)).setup().get();
        android.widget.GridView grid = (android.widget.GridView) activity.findViewById(
                com.xiaomi.channel_mface.R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void recorderOffersTheSwitchWhenThePhoneHasTwoCameras() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a back camera as id 0 and a front camera as id 1 with Robolectric's camera
        // shadow, so two cameras are reported.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        // as GifClickListener opens it, with the output path in the shared model
        dataModel.outputPath = new File(folder.getRoot(), "rec.gif").getPath();
        XMGIFRecorderActivity activity = Robolectric.buildActivity(XMGIFRecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XMGIFRecorderActivity.class)).setup().get();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(
                com.xiaomi.channel.common.IdRes.gif_switch_camera_button).getVisibility());
        // A parent shows the camera preview view was placed in the layout during setup.
        assertTrue(activity.cameraPreview.getParent() != null);
    }
}
