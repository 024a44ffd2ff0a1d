/*
 * Opens, configures and releases the camera for the YYVideo instance it is given, and writes every
 * chosen value into that owner's fields instead of keeping state of its own. Opening picks a
 * preview size with getOptimalPreviewSize and derives the encoder size with applyEncodeSize. It
 * then resizes the shared preview buffers, picks YV12 or NV21, starts the encoder and the preview
 * callback, and finally starts preview. Opening and releasing both run while holding the owner's
 * cameraLock, so they never interleave.
 */
package com.duowan.mobile.xiaomi.videosdk;

import com.duowan.mobile.xiaomi.utils.Utils;
import android.hardware.Camera;
import android.os.Build;

import com.duowan.mobile.util.YYLogger;

import java.util.Arrays;
import java.util.List;
import android.annotation.SuppressLint;

@SuppressLint({ "NewApi" })
class CameraCtrl {
  final YYVideo owner;

  CameraCtrl(YYVideo o) {
    this.owner = o;
  }

  // Sets owner.mEncodeWidth and mEncodeHeight from the capture size and the preferred encode size.
  // The result never exceeds the capture size in either dimension, and the preferred aspect is
  // kept whenever the size has to shrink. Example: capture 352x288 with a preference of 640x480
  // reaches the last branch, where the ratios are 0.55 and 0.6; the smaller ratio, 0.55, gives
  // 352x264.
  public void applyEncodeSize(Camera.Size capSize, int prefEnWidth, int prefEnHeight) {
    int w;
    int h;

    // In portrait the width and height of capSize are swapped in place so the comparison uses the
    // rotated orientation. They must be swapped back below, because the caller reads this same
    // Camera.Size object afterwards as the preview size.
    if (this.owner.portrait) {
      w = capSize.width;
      capSize.width = capSize.height;
      capSize.height = w;
    }

    if ((capSize.width >= prefEnWidth) && (capSize.height >= prefEnHeight)) {
      this.owner.mEncodeWidth = prefEnWidth;
      this.owner.mEncodeHeight = prefEnHeight;
    } else if (capSize.width >= prefEnWidth) {
      this.owner.mEncodeWidth = ((int)((double) capSize.height * prefEnWidth / prefEnHeight));
      this.owner.mEncodeHeight = capSize.height;
    } else if (capSize.height >= prefEnHeight) {
      this.owner.mEncodeWidth = capSize.width;
      this.owner.mEncodeHeight = ((int)((double) capSize.width * prefEnHeight / prefEnWidth));
    } else {
      double szRatio = (double) capSize.width / prefEnWidth;
      double szRatioH = (double) capSize.height / prefEnHeight;
      if (szRatio > szRatioH) szRatio = szRatioH;

      this.owner.mEncodeWidth = ((int)(prefEnWidth * szRatio));
      this.owner.mEncodeHeight = ((int)(prefEnHeight * szRatio));
    }

    // Odd results are rounded down to even, so halving either dimension gives a whole number; for
    // example, 301 becomes 300.
    this.owner.mEncodeWidth = (this.owner.mEncodeWidth % 2 == 1 ? this.owner.mEncodeWidth - 1 : this.owner.mEncodeWidth);
    this.owner.mEncodeHeight = (this.owner.mEncodeHeight % 2 == 1 ? this.owner.mEncodeHeight - 1 : this.owner.mEncodeHeight);

    // Restores the original orientation of capSize.
    if (this.owner.portrait) {
      w = capSize.width;
      capSize.width = capSize.height;
      capSize.height = w;
    }

    YYLogger.info("yy-video", "applyEncodeSize size:" + capSize.width + "*" + capSize.height + "perfersize:" + prefEnWidth + "*" + prefEnHeight + "encodesize:" + this.owner.mEncodeWidth + "*" + this.owner.mEncodeHeight);
  }

  // Chooses the size nearest to (w, h) by Euclidean distance, and returns null when sizes is null.
  // Three passes relax the filter in turn. The first keeps sizes at least perferW x perferH and
  // within the MAX_CAPTURE limits, the second keeps any size within the limits, and the third
  // keeps every size, measured against a target taken from MAX_CAPTURE_WIDTH_LIMIT. A candidate
  // must be strictly closer to replace the current one, so ties keep the earlier list entry.
  // Example: for a 480x360 target, 640x480 is 200 away and 352x288 about 147 away, so 352x288
  // wins.
  public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, int perferW, int perferH)
  {
    if (sizes == null) {
      return null;
    }
    Camera.Size optimalSize = null;
    // Starts from the largest double so that the first qualifying size always becomes the
    // candidate.
    double minDiff = 1.7976931348623157E+308D;

    for (Camera.Size size : sizes) {
      if ((size.width >= perferW) && (size.height >= perferH) && (size.width <= this.owner.MAX_CAPTURE_WIDTH_LIMIT) && (size.height <= this.owner.MAX_CAPTURE_HEIGHT_LIMIT))
      {
        if (Math.sqrt((size.width - w) * (size.width - w) + (size.height - h) * (size.height - h)) >= minDiff)
          continue;
        optimalSize = size;
        minDiff = Math.sqrt((size.width - w) * (size.width - w) + (size.height - h) * (size.height - h));
      }
    }

    if (optimalSize == null) {
      minDiff = 1.7976931348623157E+308D;
      for (Camera.Size size : sizes) {
        if ((size.width > this.owner.MAX_CAPTURE_WIDTH_LIMIT) || (size.height > this.owner.MAX_CAPTURE_HEIGHT_LIMIT))
          continue;
        if (Math.sqrt((size.width - w) * (size.width - w) + (size.height - h) * (size.height - h)) >= minDiff)
          continue;
        optimalSize = size;
        minDiff = Math.sqrt((size.width - w) * (size.width - w) + (size.height - h) * (size.height - h));
      }

    }

    if (optimalSize == null) {
      w = this.owner.MAX_CAPTURE_WIDTH_LIMIT;
      h = this.owner.MAX_CAPTURE_WIDTH_LIMIT;

      minDiff = 1.7976931348623157E+308D;
      for (Camera.Size size : sizes) {
        if (Math.sqrt((size.width - w) * (size.width - w) + (size.height - h) * (size.height - h)) >= minDiff)
          continue;
        optimalSize = size;
        minDiff = Math.sqrt((size.width - w) * (size.width - w) + (size.height - h) * (size.height - h));
      }
    }

    YYLogger.error("yy-video", "preview size:" + optimalSize.width + "*" + optimalSize.height);
    return optimalSize;
  }

  // Opens the camera at owner.mCameraIndex with the preferred encode size. Only
  // InvalidCameraIndexException triggers a retry, and the overload below throws it only when
  // starting preview fails. The retry uses camera 0; if the index was already 0, or the retry also
  // fails, the result is false. Failures in Camera.open or in the parameter setup return false
  // directly, without a retry.
  public boolean openCamerma()
  {
    try {
      return openCamerma(this.owner.mCameraIndex, this.owner.mPerferEncodeWidth, this.owner.mPerferEncodeHeight);
    } catch (InvalidCameraIndexException e) {
      if (this.owner.mCameraIndex != 0) {
        this.owner.mCameraIndex = 0;
        try {
          return openCamerma(this.owner.mCameraIndex, this.owner.mPerferEncodeWidth, this.owner.mPerferEncodeHeight);
        }
        catch (InvalidCameraIndexException ignored) {
        }
      }
      return false;
    }
  }

  // On success it returns true and sets owner.mCameraIndex to cameraId. It returns false if
  // Camera.open or the parameter setup fails, releasing the camera in the second case. It throws
  // InvalidCameraIndexException if preview cannot start. The finally releases cameraLock on every
  // path.
  public boolean openCamerma(int cameraId, int encodeWidth, int encodeHeight) throws InvalidCameraIndexException
  {
    this.owner.cameraLock.lock();
    try {
      try {
        // Camera.open(int) is used only when multiple-camera support was detected and the owner
        // allows opening by id; otherwise the default camera opens and cameraId is ignored.
        if ((this.owner.mSupportMutipleCamera) && (this.owner.openCameraWithCameraId)) {
          this.owner.mCamera = Camera.open(cameraId);
        } else {
          YYLogger.info("yy-video", "Camera.open() with apilevel<9");
          this.owner.mCamera = Camera.open();
        }
      } catch (Exception e) {
        YYLogger.error("yy-video", "error when open camera " + cameraId, e);
        // Reports the code YYVideo defines as OP_CAMERRA_OPEN_ERROR.
        if (this.owner.mVideoStatusListener != null) {
          this.owner.mVideoStatusListener.onStatusChanged(5007);
        }
        this.owner.mCamera = null;
        boolean result = false;
        return result;
      }

      // Maps the sensor angle onto the flags that the preview callback uses to transform frames.
      // Angles 0 and 180 set portrait, and 180 and 270 set upsideDown, so 90 needs no transform.
      // Without multiple-camera support, both flags are cleared.
      if (this.owner.mSupportMutipleCamera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        YYLogger.error("yy-video", "camera " + cameraId + " orientation " + cameraInfo.orientation);
        if (cameraInfo.orientation == 0) {
          this.owner.portrait = true;
          this.owner.upsideDown = false;
        } else if (cameraInfo.orientation == 90) {
          this.owner.portrait = false;
          this.owner.upsideDown = false;
        } else if (cameraInfo.orientation == 180)
        {
          this.owner.portrait = true;
          this.owner.upsideDown = true;
        } else if (cameraInfo.orientation == 270) {
          this.owner.portrait = false;
          this.owner.upsideDown = true;
        }
      } else {
        this.owner.portrait = false;
        this.owner.upsideDown = false;
      }

      try {
        Camera.Parameters params = this.owner.mCamera.getParameters();
        // In portrait the encode width and height are swapped so that the target matches the
        // sensor-oriented sizes the camera lists. The 320x240 passed here is the minimum for the
        // first search pass.
        Camera.Size previewSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(), this.owner.portrait ? encodeHeight : encodeWidth, this.owner.portrait ? encodeWidth : encodeHeight, 320, 240);
        applyEncodeSize(previewSize, encodeWidth, encodeHeight);

        // The buffers are reallocated only when the capture size changed, and this is done under
        // previewDataLock so the renderer never reads a half-replaced set. Slot 0 chroma is filled
        // with -128, so an unwritten frame with Y at 0 draws black. Setting fill to slot 1 and
        // render to slot 0 restarts the two-slot exchange.
        if ((this.owner.mCaptureWidth != previewSize.width) || (this.owner.mCaptureHeight != previewSize.height)) {
          this.owner.previewDataLock.lock();
          this.owner.mCaptureWidth = previewSize.width;
          this.owner.mCaptureHeight = previewSize.height;
          if (this.owner.OpenGLES2Supported) {
            this.owner.previewYData = new byte[2][this.owner.mCaptureHeight * this.owner.mCaptureWidth];
            this.owner.previewUData = new byte[2][this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4];
            this.owner.previewVData = new byte[2][this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4];
            Arrays.fill(this.owner.previewUData[0], (byte)-128);
            Arrays.fill(this.owner.previewVData[0], (byte)-128);
            // The renderer showing the preview recomputes its viewport for the new size.
            if (this.owner.isPreviewInFront)
              this.owner.frontGles20Render.updateDisplay();
            else
              this.owner.backGles20Render.updateDisplay();
          }
          else {
            this.owner.previewRgbData = new byte[2][this.owner.mCaptureHeight * this.owner.mCaptureWidth * 3];
            if (this.owner.isPreviewInFront)
              this.owner.frontGles10Render.updateDisplay();
            else {
              this.owner.backGles10Render.updateDisplay();
            }
          }
          this.owner.previewFillPosition = 1;
          this.owner.previewRenderPosition = 0;
          this.owner.previewDataLock.unlock();
        }
        // Bytes in one 4:2:0 frame at 12 bits per pixel; for example, 320x240 gives 115200.
        this.owner.mCaptureSize = (this.owner.mCaptureHeight * this.owner.mCaptureWidth * 3 / 2);
        params.setPreviewSize(this.owner.mCaptureWidth, this.owner.mCaptureHeight);
        YYLogger.error("yy-video", "build model:" + Build.MODEL);
        // YV12 is used only when requested, listed by the camera and not blocked by
        // Yv12UnsupportedModels. The width must also be a multiple of 32, which keeps both the
        // full width and the half width of the chroma rows at multiples of 16.
        if ((this.owner.previewFormat == 1) && (params.getSupportedPreviewFormats().contains(Integer.valueOf(YYVideo.formatMappings[1]))) && (!this.owner.Yv12UnsupportedModels.contains(Build.MODEL)) && (this.owner.mCaptureWidth % 32 == 0))
        {
          params.setPreviewFormat(YYVideo.formatMappings[1]);
          YYLogger.error("yy-video", "preview format: yv12");
          this.owner.yv12Supported = true;
          this.owner.convertBuffer = null;
        } else {
          params.setPreviewFormat(YYVideo.formatMappings[0]);
          YYLogger.error("yy-video", "preview format: nv21");
          this.owner.previewFormat = 0;
          this.owner.yv12Supported = false;
          this.owner.convertBuffer = new byte[this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4];
          this.owner.isYuv420p = this.owner.Yuv420pModels.contains(Build.MODEL);
        }
        if (params.getSupportedFocusModes().contains(this.owner.focusMode))
          params.setFocusMode(this.owner.focusMode);
        this.owner.mCamera.setParameters(params);

        // The frame rate goes in a second setParameters call inside its own try, so a device that
        // rejects the rate still keeps the size, format and focus mode already applied.
        params = this.owner.mCamera.getParameters();
        params.setPreviewFrameRate(this.owner.mInitFrameRate);
        try {
          this.owner.mCamera.setParameters(params);
        }
        catch (RuntimeException ignored)
        {
        }
        // Reports OP_CAMERRA_RESOLUTION_SET.
        if (this.owner.mVideoStatusListener != null) {
          this.owner.mVideoStatusListener.onStatusChanged(5006);
        }
        YYLogger.info("yy-video", "set camera parameters successfully");
      } catch (RuntimeException e) {
        YYLogger.error("yy-video", "invalid camera parameters to set", e);
        this.owner.mCamera.release();
        this.owner.mCamera = null;
        boolean result = false;
        return result;
      }

      try {
        // transformedData is needed only when frames will be rotated or flipped, and it is reused
        // while its length matches the frame size.
        if (((this.owner.upsideDown) || (this.owner.portrait)) && ((this.owner.transformedData == null) || (this.owner.transformedData.length != this.owner.mCaptureSize)))
        {
          this.owner.transformedData = new byte[this.owner.mCaptureSize];
        }

        this.owner.mCamera.setPreviewDisplay(this.owner.mDummyPreview.getHolder());
        MyPreviewCallBack previewCallBack = new MyPreviewCallBack(this.owner);
        // The encoder is opened once; later opens, such as a camera switch or resume, only resize
        // it.
        if (!this.owner.VideoEncoderInited) {
          previewCallBack.initEncoder();
          this.owner.VideoEncoderInited = true;
        } else {
          previewCallBack.resetEncoderSize();
        }
        // From API level 8, with a nonzero frame size, the camera fills the single captureData
        // buffer. The owner re-queues that buffer through addCaptureBuffer after each frame.
        if ((Utils.getApiLevel() >= 8) && (this.owner.mCaptureSize > 0)) {
          this.owner.captureBufEnabled = true;
          if ((this.owner.captureData == null) || (this.owner.captureData.length != this.owner.mCaptureSize))
            this.owner.captureData = new byte[this.owner.mCaptureSize];
          this.owner.addCaptureBuffer();
          this.owner.mCamera.setPreviewCallbackWithBuffer(previewCallBack);
        } else {
          this.owner.captureBufEnabled = false;
          this.owner.mCamera.setPreviewCallback(previewCallBack);
        }
        this.owner.mCamera.startPreview();
        YYLogger.info("yy-video", "start camera preview successfully");
      } catch (Exception e) {
        YYLogger.error("yy-video", "camera start preview failed", e);
        this.owner.mCamera.release();
        this.owner.mCamera = null;
        if (this.owner.mVideoStatusListener != null)
          this.owner.mVideoStatusListener.onStatusChanged(6002);
        throw new InvalidCameraIndexException();
      }

      // The index is recorded only after preview has started.
      this.owner.mCameraIndex = cameraId;
      boolean result = true;
      return result;
    } finally {
      this.owner.cameraLock.unlock();
    }
  }

  // Releases the camera if one is open, and does nothing otherwise. addCaptureBuffer and autoFocus
  // take the same cameraLock before checking mCamera, so they never reach a released camera.
  public void safeReleaseCamera() {
    this.owner.cameraLock.lock();
    try {
      if (this.owner.mCamera == null) return;
      this.owner.mCamera.setPreviewCallback(null);
      this.owner.mCamera.stopPreview();
      this.owner.mCamera.release();
      this.owner.mCamera = null;

      return;
    } finally {
      this.owner.cameraLock.unlock();
    }
  }
}
