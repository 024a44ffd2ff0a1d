/*
 * Full-screen QR scanner that decodes camera preview frames and hands any recognised code to the
 * name card screen. onResume opens the camera, picks a preview size and sets up the SurfaceView
 * once; surfaceCreated or onResume then starts the preview and autofocus. Each successful focus
 * requests one frame (AutoFocusListener), which PreviewFrameListener hands to a DecodeFrameTask;
 * that task calls decodeFrame and either opens the card or refocuses, so the loop repeats. onPause
 * and surfaceDestroyed cancel the decode task and release the camera, and the listeners check
 * camera for null before use.
 */
package com.xiaomi.channel.common.namecard.mycard.barcodescanner;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.namecard.mycard.ThemeUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    // Surface camera setting.
    private static final int MIN_PREVIEW_PIXELS = 320 * 240;
    /**
     * Candidate preview sizes must hold between 76800 and 384000 pixels.
     */
    private static final int MAX_PREVIEW_PIXELS = 800 * 480;
    
    /**
     * Opened in onResume and released and set to null in onPause and surfaceDestroyed, so every
     * user of it checks for null first.
     */
    protected Camera camera = null;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed, and read by onResume to decide
     * whether the preview can start at once.
     */
    protected boolean hasSurface = false;
    SurfaceView surfaceView = null;
    
    // View size
    protected int previewHeight = -1;
    /**
     * previewWidth and previewHeight hold the camera frame size in sensor orientation and are used
     * to decode frames; viewWidth and viewHeight are the on-screen size of the SurfaceView.
     */
    protected int previewWidth = -1;
    protected int viewWidth = -1;
    protected int viewHeight = -1;
    
    // Decode
    protected AsyncTask<Void, Void, Pair<String, String>> decodeTask = null;
    /**
     * Created lazily by getDecoder; onCreate restricts it to QR codes through hints.
     */
    private MultiFormatReader decoder = null;
    
    // Camera callback.
    final Camera.PreviewCallback previewCallback = new PreviewFrameListener(this);
    final Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
    
    /**
     * The crop covers the whole frame, so the luminance source reads the Y plane directly without
     * copying. A NotFoundException leaves result null, and that null is still passed to
     * parseThemeCode. The reader is reset in finally so that state from this frame does not carry
     * into the next.
     */
    protected Pair<String, String> decodeFrame(byte[] data, int width, int height) {
        // Process frame.
        YuvLuminanceSource source = new YuvLuminanceSource(data, width, height, 0, 0, width,
                height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        
        // Decode.
        Result result = null;
        try {
            result = getDecoder().decodeWithState(bitmap);
        } catch (NotFoundException e) {
            // NotFoundException, just let it go.
        } finally {
            getDecoder().reset();
        }
        return ThemeUtils.parseThemeCode(result);
    }
    
    protected void applyCameraOrientation() {
        // setDisplayOrientation exists only from API level 8, so older devices get the "portrait"
        // camera parameter instead; either way frames stay in sensor orientation.
        if (Build.VERSION.SDK_INT >= 8) {
            camera.setDisplayOrientation(90);
        } else {
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("orientation", "portrait");
            camera.setParameters(parameters);
        }
    }
    
    /**
     * Needs the surface to exist. A missing camera or a failed preview display closes the screen,
     * and a successful start begins the autofocus and decode loop.
     */
    protected void startCameraPreview(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                
                // Start auto-focus.
                camera.autoFocus(autoFocusCallback);
            } else {
                MyLog.d("mCamera is null.");
                finish();
            }
        } catch (IOException e) {
            MyLog.logError("Init camera failed.", e);
            finish();
        }
    }
    
    /**
     * Picks the largest supported size within the pixel range, or keeps the first size when none
     * fits, so the list must be non-empty. Example: 1280x720 (921600) is too large, 800x480
     * (384000) wins over 640x480 (307200), and 320x240 ties the minimum but is smaller.
     */
    protected void configurePreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        int maxResolution = -1;
        Camera.Size optimalPreviewSize = supportedSizes.get(0);
        for (Camera.Size size : supportedSizes) {
            int resolution = size.width * size.height;
            if (resolution >= CaptureActivity.MIN_PREVIEW_PIXELS
                    && resolution <= CaptureActivity.MAX_PREVIEW_PIXELS) {
                if (resolution > maxResolution) {
                    maxResolution = resolution;
                    optimalPreviewSize = size;
                }
            }
        }
        parameters.setPreviewSize(optimalPreviewSize.width,
                optimalPreviewSize.height);
        camera.setParameters(parameters);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        previewHeight = optimalPreviewSize.height;
        previewWidth = optimalPreviewSize.width;
        // Height over width because the preview is rotated 90 degrees on screen. Example: 800x480
        // gives 0.6; a 720x1280 screen gives 0.5625. Since 0.6 is not below that, viewWidth = 720
        // and viewHeight = 720 / 0.6 = 1200.
        float previewRatio = (float) previewHeight / previewWidth;
        float screenRatio = (float) screenWidth / screenHeight;
        
        if (previewRatio < screenRatio) {
            viewHeight = screenHeight;
            viewWidth = (int) (viewHeight * previewRatio);
        } else {
            viewWidth = screenWidth;
            viewHeight = (int) (viewWidth / previewRatio);
        }
    }
    
    /**
     * Only a running task is cancelled, but the reference is dropped in every case, so a new task
     * can replace it.
     */
    protected void cancelDecodeTask() {
        if (decodeTask != null) {
            AsyncTask.Status status = decodeTask.getStatus();
            if (AsyncTask.Status.RUNNING == status) {
                decodeTask.cancel(true);
            }
            decodeTask = null;
        }
    }
    
    /**
     * One reader is shared by onCreate (hints), decodeFrame and onResume (reset).
     */
    protected MultiFormatReader getDecoder() {
        if (decoder == null) {
            decoder = new MultiFormatReader();
        }
        return decoder;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.captureActivity);
        // Without a camera or autofocus the decoder hints are never set, and the screen is
        // finished before onResume would open the camera.
        if (!(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
            Toast.makeText(this, ResourceIds.cameraNotSupported, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else if (!(this.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS))) {
            Toast.makeText(this, ResourceIds.cameraNotSupported, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            // Init decoder.
            Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
            List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
            
            decodeFormats.add(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS,
                    decodeFormats);
            
            getDecoder().setHints(hints);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        MyLog.d("CaptureActivity onPause mHasSurface "
                + String.valueOf(hasSurface));
        // Cancels decoding before the camera is released; the task's refocus step then finds
        // camera null and does nothing.
        cancelDecodeTask();
        
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        MyLog.d("CaptureActivity onResume mHasSurface "
                + String.valueOf(hasSurface));
        
        // Releases any camera still held before opening it again, since the device allows only one
        // open instance.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        camera = Camera.open();
        
        applyCameraOrientation();
        configurePreviewSize();
        
        // The SurfaceView is built only on the first resume; later resumes reuse it and its holder
        // callback.
        if (surfaceView == null) {
            // Camera preview.
            surfaceView = new SurfaceView(this);
            surfaceView.setMinimumWidth(viewWidth);
            surfaceView.setMinimumHeight(viewHeight);
            FrameLayout preview = (FrameLayout) findViewById(IdRes.previewFrame);
            preview.addView(surfaceView, viewWidth, viewHeight);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(layoutParams);
            
            // FrameLayout draws children in the order they were added, so re-adding the overlay
            // keeps it above the newly added preview surface.
            View captureView = findViewById(IdRes.captureOverlay);
            preview.removeView(captureView);
            preview.addView(captureView);
            
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // Camera preview on older platform versions needs a push-buffers surface.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // After a pause the existing surface may survive without a new surfaceCreated call, so the
        // preview is started here instead.
        if (hasSurface) {
            startCameraPreview(surfaceView.getHolder());
        }
        getDecoder().reset();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MyLog.d("CaptureActivity surfaceCreated mHasSurface "
                + String.valueOf(hasSurface));
        // Starts the preview only on the first creation, and only if onResume has already opened
        // the camera.
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                startCameraPreview(holder);
            }
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyLog.d("CaptureActivity surfaceDestroyed mHasSurface "
                + String.valueOf(hasSurface));
        // Clears the flag, stops decoding and releases the camera, so the next onResume reopens
        // the camera and waits for a new surface.
        hasSurface = false;
        cancelDecodeTask();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
