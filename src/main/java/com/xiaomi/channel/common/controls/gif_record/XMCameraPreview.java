/*
 * Shows the camera preview on a surface and, while recording, samples preview frames into the
 * shared GIF data model. setCamera picks a preview size and frame rate. startPreview applies them
 * and registers this view as the frame callback; it runs from reopenCamera or when the surface
 * changes. resume and pause switch recording on and off. While recording, onPreviewFrame keeps
 * about three frames per second, up to 24, and hands NV21 frames to the model's preview thread.
 * Destroying the surface stops and releases the camera.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.List;

/**
 * Camera Preview class.
 */
public class XMCameraPreview extends SurfaceView implements Camera.PreviewCallback,
        SurfaceHolder.Callback {
    private static final int SURFACE_TYPE = 3;
    private final SurfaceHolder holder;
    private final GIFDataModel dataModel = GIFDataModel.getInstance();
    private Integer frameRate;
    private Camera.Size previewSize;
    private List<Camera.Size> supportedPreviewSizes;
    private List<Integer> supportedFrameRates;
    private Camera camera;
    /**
     * Starts paused, so frames that arrive before resume are ignored.
     */
    private boolean paused = true;
    private IOnRecordingProgress progressListener = null;
    private boolean firstFrame = true;

    XMCameraPreview(Context context) {
        super(context);

        // Install a SurfaceHolder.Callback to be able to handle life cycle events
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SURFACE_TYPE);
    }

    /**
     * Returns the supported size whose aspect ratio is within 0.1 of w/h, that meets the minimums,
     * and whose height is closest to h. If no size matches the ratio, it drops that requirement.
     * Returns null when sizes is null or nothing qualifies.
     */
    @SuppressWarnings("checkstyle:magicnumber")
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h, int minWidth,
                                int minHeight) {
        final double thresh = 0.1;
        final double ratio = (double) w / h;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size.
        for (Camera.Size size : sizes) {
            double r = (double) size.width / size.height;
            // Example: with w 240 and h 320 the target ratio is 0.75, so a 320 x 240 size (ratio
            // 1.33) is skipped here.
            if (Math.abs(r - ratio) > thresh)
                continue;

            if (size.width < minWidth || size.height < minHeight)
                continue;

            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // Cannot find one that matches the aspect ratio. Ignore the requirement.
        if (optimalSize == null) {
            // This fallback needs sizes strictly larger than the minimums, while the first pass
            // also accepts equal ones.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff
                        && size.width > minWidth && size.height > minHeight) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Picks the highest supported rate, preferring multiples of 3 because onPreviewFrame keeps
     * every (rate / 3)th frame. Uses the camera's current rate when no list is available.
     */
    private void updateFrameRate() {
        supportedFrameRates = camera.getParameters()
                .getSupportedPreviewFrameRates();
        if (supportedFrameRates == null) {
            frameRate = camera.getParameters().getPreviewFrameRate();
        } else {
            frameRate = supportedFrameRates.get(0);
            for (Integer fr : supportedFrameRates) {
                // Once a multiple of 3 is held, only a larger multiple of 3 replaces it. Example:
                // 15, 20, 24, 30, 31 yields 30. 20 is rejected because 15 is a multiple of 3, and
                // 31 is rejected because 30 is.
                if (fr > frameRate && (frameRate % 3 != 0 || fr % 3 == 0)) {
                    frameRate = fr;
                }
            }
        }

        MyLog.c("GIF: The optimal fps is " + frameRate);
    }

    /**
     * Parameters are applied before the preview starts, and the frame callback is attached after
     * it. Any exception, including one from previewSize or frameRate not yet being set, is only
     * logged.
     */
    private void startPreview() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPreviewFrameRate(frameRate);
            camera.setParameters(parameters);

            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            MyLog.d("Error starting camera preview: " + e.getMessage());
        }
    }

    public void pause() {
        paused = true;
    }

    /**
     * Queries the camera's sizes and frame rates; with null it only clears the reference. The
     * model's thumbnail size is the minimum, so preview frames are not smaller than thumbnails.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            supportedPreviewSizes = this.camera.getParameters()
                    .getSupportedPreviewSizes();
            if (supportedPreviewSizes != null) {
                previewSize = getOptimalSize(supportedPreviewSizes, 240,
                        320, dataModel.thumbWidth, dataModel.thumbHeight);
                MyLog.c("GIF: The optimal preview size is: width " + previewSize.width
                        + ", height " + previewSize.height);
            }

            updateFrameRate();
        }
    }

    public void setProgressListener(IOnRecordingProgress listener) {
        progressListener = listener;
    }

    /**
     * Resetting firstFrame makes each recording burst keep its first frame and realign the count.
     */
    public void resume() {
        paused = false;
        firstFrame = true;
    }

    /**
     * Configures the new camera and starts its preview at once, instead of waiting for a surface
     * change.
     */
    public void reopenCamera(Camera camera) {
        setCamera(camera);
        startPreview();
    }

    public boolean isRecording() {
        return !paused;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        if (camera == null) {
            // Error case, do nothing.
            return;
        }

        // The 24-frame cap matches the recorder's maximum. currentIndex counts every preview frame
        // seen while recording.
        if (!paused && dataModel.frameCount < 24) {
            dataModel.currentIndex++;
            int index = dataModel.currentIndex % frameRate;
            // Align the first recorded frame to the next full second.
            if (firstFrame) {
                firstFrame = false;
                dataModel.currentIndex += frameRate - index;
            } else {
                // We want to get 3 frames from 1s.
                int step = frameRate / 3;
                // Example at 30 fps: step 10 keeps indices 0, 10 and 20, which is three per
                // second. At 20 fps, step 6 keeps 0, 6, 12 and 18, which is four per second.
                if (index % step != 0) {
                    return;
                }
            }
            // Only NV21 frames are handed to previewThread. frameCount rises only when offerFrame
            // accepts the frame, but the listener is notified either way.
            if (camera.getParameters().getPreviewFormat() == ImageFormat.NV21
                    && dataModel.previewThread.offerFrame(data,
                    previewSize.width, previewSize.height)) {
                dataModel.frameCount++;
                dataModel.previewThread.startThread();
            }

            if (progressListener != null) {
                progressListener.onFrameRecorded();
            }
        }
    }

    /**
     * Restarts the preview after any surface change so new settings apply; does nothing until both
     * a surface and a camera exist.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null || camera == null) {
            // preview surface does not exist
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e) {
            // Ignore: tried to stop a non-existent preview.
        }

        // start preview with new settings
        startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            MyLog.a("IOException caused by setPreviewDisplay()", e);
        }
    }

    /**
     * After this the view holds no camera until setCamera is called again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Call stopPreview() to stop updating the preview surface.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public interface IOnRecordingProgress {
        void onFrameRecorded();
    }
}
