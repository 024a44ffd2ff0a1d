/*
 * Drives the GIF recording screen. It lays out the camera preview and controls, opens the camera
 * on resume and releases it on pause or destroy, and starts or pauses frame capture in
 * XMCameraPreview. Captured frames go into the shared GIFDataModel singleton, which is reset on
 * create and whenever recording is discarded. Progress counts frames toward a cap of 24. Reaching
 * the cap stops capture and opens GIFPreviewActivity, either at once or after a waiting dialog
 * while frame bitmaps are pending. An OK result from the preview is passed back to this screen's
 * caller.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.LogConfigRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.MyLog;

import java.lang.reflect.Method;

/**
 * The activity class of GIF record.
 */
public class XMGIFRecorderActivity extends Activity {
    /**
     * The currently open camera; null between releaseCamera and the next onResume.
     */
    Camera camera;
    int cameraCount;
    int currentCameraId;
    Handler handler;
    XMCameraPreview cameraPreview;
    ProgressDialog progressDialog;
    private static final int PROGRESS_MAX = 100;
    final GIFDataModel dataModel = GIFDataModel.getInstance();
    /**
     * Set when finishEncoding starts and cleared on resume.
     */
    boolean encoding = false;
    private Context context;
    private ProgressBar progressBar;
    private TextView countdownText;
    private ImageButton recordButton;
    private Button confirmButton;
    private ImageView recordingIndicator;
    private ImageButton switchCameraButton;
    private MediaPlayer soundPlayer;
    private int backCameraId;
    /**
     * Released when idle, Pressed after startRecording, and LongPressed once the first frame of a
     * press has played the sound.
     */
    private RecordState recordState = RecordState.Released;

    /**
     * Also clears the preview's reference so it does not keep using a released camera.
     */
    final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            cameraPreview.setCamera(null);
        }
    }

    /**
     * Update progress bar.
     */
    @SuppressWarnings("checkstyle:magicnumber")
    private void updateProgress(boolean isRecording) {
        // Refreshes the bar, countdown and confirm button from the frame count. onResume passes
        // false, so the sound and the 24-frame handoff fire only during capture.
        int progress = dataModel.frameCount;
        int max = progressBar.getMax();
        // Example: with a bar max of 100 and 6 frames, the bar shows 25 and the countdown shows
        // 18.
        progressBar.setProgress(max * progress / 24);
        countdownText.setText(context.getString(ResourceIds.gif_frames_left,
                24 - progress));
        int minFrameCount = 2;
        if (progress >= minFrameCount) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        // The sound plays once per press, because the state stays LongPressed until startRecording
        // or pauseRecording sets it again.
        if (progress > 0 && isRecording) {
            if (recordState != RecordState.LongPressed && soundPlayer != null) {
                soundPlayer.start();
                recordState = RecordState.LongPressed;
            }
        }
        if (progress == 24 && isRecording) {
            MyLog.c("GIF: go to preview activity because we take enough frames.");
            // Stop recording frames.
            cameraPreview.pause();
            finishEncoding();
        }
    }

    private void initViews() {
        recordButton = (ImageButton) findViewById(IdRes.gif_record_button);
        recordButton.setOnTouchListener(new GIFRecorderTouchListener(this));

        Button closeButton = (Button) findViewById(IdRes.gif_close_button);
        closeButton.setOnClickListener(new GIFRecorderClickListener(this));

        Button previewButton = (Button) findViewById(IdRes.gif_preview_button);
        previewButton.setOnClickListener(new GIFRecorderPreviewClickListener(this));
        progressBar = (ProgressBar) findViewById(IdRes.gif_progress_bar);
        countdownText = (TextView) findViewById(IdRes.gif_countdown_text);
        countdownText.setText(context.getString(ResourceIds.gif_frames_left, 24));

        // The confirm button is the same view as the preview button wired above, so enabling it
        // controls that button.
        confirmButton = (Button) findViewById(IdRes.gif_preview_button);
        recordingIndicator = (ImageView) findViewById(IdRes.gif_recording_indicator);

        switchCameraButton = (ImageButton) findViewById(IdRes.gif_switch_camera_button);
        switchCameraButton.setOnClickListener(new GIFRecorderCameraClickListener(this));
    }

    /**
     * Flips the mirrored flag, then picks the first back camera when mirrored is now true, or else
     * the first front camera. It only updates currentCameraId and does not reopen the camera. If
     * no camera faces that way, the id stays unchanged while the flag still flips.
     */
    final void switchCamera() {
        dataModel.mirrored = !dataModel.mirrored;
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, ci);
            if (dataModel.mirrored && ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                currentCameraId = i;
                break;
            }
            if (!dataModel.mirrored && ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                currentCameraId = i;
                break;
            }
        }
    }

    final void discardAndFinish() {
        // Discard the recorded data.
        dataModel.reset();
        finish();
    }

    /**
     * Stops capture and restores the idle button images; onPause also calls it.
     */
    final void pauseRecording() {
        recordState = RecordState.Released;
        cameraPreview.pause();
        recordingIndicator
                .setVisibility(android.view.View.INVISIBLE);

        recordButton.setImageResource(DrawableResources.gif_record_icon);
        recordButton.setBackgroundResource(DrawableResources.gif_record_background);
    }

    final void startRecording() {
        recordState = RecordState.Pressed;
        cameraPreview.resume();
        recordingIndicator.setVisibility(android.view.View.VISIBLE);

        recordButton.setImageResource(DrawableResources.gif_record_icon_pressed);
        recordButton.setBackgroundResource(DrawableResources.gif_record_background_pressed);
    }

    final void finishEncoding() {
        encoding = true;
        // While bitmapItems still has fewer entries than frameCount, shows a cancelable
        // indeterminate waiting dialog instead of opening the preview.
        if (dataModel.bitmapItems.size() < dataModel.frameCount) {
            progressDialog = ProgressDialog.show(context, "",
                    context.getString(ResourceIds.gif_waiting_frames), true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new GIFRecorderCancelListener(this));
        } else {
            openPreview();
        }
    }

    /**
     * onActivityResult checks for request code 0.
     */
    final void openPreview() {
        Intent intent = new Intent(context, GIFPreviewActivity.class);
        startActivityForResult(intent, 0);
    }

    final void refreshProgress() {
        updateProgress(true);
    }

    /**
     * Calls setDisplayOrientation by reflection. If looking it up or invoking it throws, sets the
     * "orientation" parameter to portrait instead; the angle is used only on the reflective path.
     */
    protected void applyCameraOrientation(Camera camera, int angle) {
        try {
            Method m = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (m != null) {
                m.invoke(camera, angle);
            }
        } catch (Exception e) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("orientation", "portrait");
            camera.setParameters(parameters);
        }
    }

    /**
     * Only an OK result finishes this screen, passing OK on and discarding the recorded data.
     * Other results leave the user here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            discardAndFinish();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        discardAndFinish();
    }

    /**
     * Despite its name, ratio is width - 0.6 * height, and a value at or below about zero means
     * the screen is at least 5:3 tall. Example: 480 x 800 gives 480 - 480 = 0, so the tall layout;
     * 480 x 720 gives 48, so the normal one.
     */
    @SuppressWarnings("checkstyle:magicnumber")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double ratio = (float) metrics.widthPixels - (float) metrics.heightPixels * 0.6;
        double epsilon = 1e-05;
        if (ratio <= Math.abs(epsilon)) {
            setContentView(LayoutIds.gif_recorder_tall);
        } else {
            setContentView(LayoutIds.gif_recorder);
        }

        cameraPreview = new XMCameraPreview(this);
        FrameLayout preview = (FrameLayout) findViewById(IdRes.gif_camera_preview);
        preview.addView(cameraPreview);
        cameraPreview.setProgressListener(new GIFRecorderProgressListener(this));

        // context must be set before initViews, which formats strings through it.
        context = this;
        handler = new GIFRecorderHandler(this);
        dataModel.reset();
        dataModel.previewThread.handler = handler;

        initViews();

        soundPlayer = MediaPlayer.create(this, LogConfigRes.gif_record_sound);
        // Camera enumeration runs only on API level 9 or later. On older versions cameraCount
        // stays 0, so the switch button is never made visible and onResume has no fallback open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameraCount = Camera.getNumberOfCameras();
            if (cameraCount >= 2) {
                switchCameraButton.setVisibility(android.view.View.VISIBLE);
            }
            Camera.CameraInfo ci = new Camera.CameraInfo();
            // If several cameras face back, backCameraId ends as the last of them.
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, ci);
                if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                }
            }
        }
    }

    /**
     * Detaches this screen's handler from the shared preview thread before releasing the sound and
     * the camera.
     */
    protected void onDestroy() {
        super.onDestroy();
        dataModel.previewThread.handler = null;
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        releaseCamera();
    }

    /**
     * Capture is paused before the camera is released, so a resumed screen does not record until
     * recording starts again.
     */
    protected void onPause() {
        super.onPause();
        pauseRecording();
        releaseCamera();
    }

    /**
     * Clears encoding and refreshes the progress views without triggering the 24-frame handoff,
     * then reopens the camera.
     */
    protected void onResume() {
        super.onResume();
        encoding = false;
        updateProgress(false);
        camera = Camera.open();
        if (camera == null && cameraCount > 0) {
            // No back-facing camera, so fall back to the first camera the device has.
            camera = Camera.open(0);
        }
        // 90 degrees gives a portrait display orientation before the camera is handed to the
        // preview.
        applyCameraOrientation(camera, 90);
        cameraPreview.setCamera(camera);
    }
}
