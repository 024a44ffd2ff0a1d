/*
 * Receives camera preview frames and turns each accepted one into planar Y, V, U order. It then
 * rotates or flips the frame to suit the camera mounting, copies it into the shared two-slot
 * preview buffers for display, and feeds it to the video encoder. Frames are dropped during a
 * ten-frame warm-up, while only black frames arrive, and when they come ahead of the 100 ms encode
 * schedule. Every path after a non-null frame ends in addCaptureBuffer, which hands the capture
 * buffer back to the camera. A new instance is created on each camera open, so the warm-up
 * restarts unless startVideo has just set mPreviewStartedFirstTime.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.hardware.Camera;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

class MyPreviewCallBack implements Camera.PreviewCallback {
  final YYVideo owner;
  private boolean firstNonblackImageArrived = false;
  /**
   * Starting at 1, frames are dropped while the counter runs from 1 to 10, and accepted from 11
   * on.
   */
  private int frameCounter = 1;

  MyPreviewCallBack(YYVideo o) {
    this.owner = o;
  }

  /**
   * Writes W output rows of H bytes into transformedData: output row i, column y, takes input row
   * y, column W-1-i. At 320x240, output index 0 reads input 319, the top-right pixel. Both
   * quarter-size chroma planes get the same mapping at even coordinates.
   */
  private byte[] rotate270Degree(byte[] rawData) {
    int uOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth;
    int vOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth * 5 / 4;
    for (int i = 0; i < this.owner.mCaptureWidth; i++) {
      for (int y = 0; y < this.owner.mCaptureHeight; y++) {
        this.owner.transformedData[(this.owner.mCaptureHeight * i + y)] = rawData[(this.owner.mCaptureWidth * y + (this.owner.mCaptureWidth - 1 - i))];
        if ((i % 2 == 0) && (y % 2 == 0)) {
          this.owner.transformedData[(uOffset + i / 2 * this.owner.mCaptureHeight / 2 + y / 2)] = rawData[(uOffset + y / 2 * this.owner.mCaptureWidth / 2 + this.owner.mCaptureWidth / 2 - 1 - i / 2)];
          this.owner.transformedData[(vOffset + i / 2 * this.owner.mCaptureHeight / 2 + y / 2)] = rawData[(vOffset + y / 2 * this.owner.mCaptureWidth / 2 + this.owner.mCaptureWidth / 2 - 1 - i / 2)];
        }
      }
    }
    return this.owner.transformedData;
  }

  /**
   * Opposite quarter turn: output row i, column y, takes input row H-1-y, column i. At 320x240,
   * output index 0 reads input 239*320 = 76480, the bottom-left pixel.
   */
  private byte[] rotate90Degree(byte[] rawData) {
    int uOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth;
    int vOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth * 5 / 4;
    for (int i = 0; i < this.owner.mCaptureWidth; i++) {
      for (int y = 0; y < this.owner.mCaptureHeight; y++) {
        this.owner.transformedData[(this.owner.mCaptureHeight * i + y)] = rawData[((this.owner.mCaptureHeight - 1 - y) * this.owner.mCaptureWidth + i)];
        if ((i % 2 == 0) && (y % 2 == 0)) {
          this.owner.transformedData[(uOffset + i / 2 * this.owner.mCaptureHeight / 2 + y / 2)] = rawData[(uOffset + (this.owner.mCaptureHeight / 2 - 1 - y / 2) * this.owner.mCaptureWidth / 2 + i / 2)];
          this.owner.transformedData[(vOffset + i / 2 * this.owner.mCaptureHeight / 2 + y / 2)] = rawData[(vOffset + (this.owner.mCaptureHeight / 2 - 1 - y / 2) * this.owner.mCaptureWidth / 2 + i / 2)];
        }
      }
    }
    return this.owner.transformedData;
  }

  /**
   * Half turn: output (i, y) takes input (H-1-i, W-1-y), so index 0 receives the last Y byte; the
   * chroma planes are reversed the same way at half resolution.
   */
  private byte[] upsideDown(byte[] rawData)
  {
    int uOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth;
    int vOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth * 5 / 4;
    for (int i = 0; i < this.owner.mCaptureHeight; i++) {
      for (int y = 0; y < this.owner.mCaptureWidth; y++) {
        this.owner.transformedData[(this.owner.mCaptureWidth * i + y)] = rawData[(this.owner.mCaptureWidth * (this.owner.mCaptureHeight - 1 - i) + this.owner.mCaptureWidth - 1 - y)];
        if ((i % 2 == 0) && (y % 2 == 0)) {
          this.owner.transformedData[(uOffset + i / 2 * this.owner.mCaptureWidth / 2 + y / 2)] = rawData[(uOffset + (this.owner.mCaptureHeight / 2 - 1 - i / 2) * this.owner.mCaptureWidth / 2 + this.owner.mCaptureWidth / 2 - 1 - y / 2)];
          this.owner.transformedData[(vOffset + i / 2 * this.owner.mCaptureWidth / 2 + y / 2)] = rawData[(vOffset + (this.owner.mCaptureHeight / 2 - 1 - i / 2) * this.owner.mCaptureWidth / 2 + this.owner.mCaptureWidth / 2 - 1 - y / 2)];
        }
      }
    }
    return this.owner.transformedData;
  }

  /**
   * In portrait the capture dimensions passed here are swapped, because frames reach the encoder
   * already rotated.
   */
  public void initEncoder() {
    YYLogger.info("yy-video", "open video encoder, encodeType " + this.owner.mEncodeType + " initRate " + this.owner.mInitCodeRate + " frameRate " + this.owner.mInitFrameRate);
    EncodeCallback encodeCB = new EncodeCallback(this);
    ConnectionHub.getConnProberInfo().setMinMaxCodeRate(this.owner.mMinCodeRate, this.owner.mMaxCodeRate);
    ConnectionHub.getVideoEncoder().setEncodeCallback(encodeCB);
    ConnectionHub.getVideoEncoder().setEncodeMode(this.owner.mRCMethodType);
    ConnectionHub.getVideoEncoder().open(this.owner.mEncodeType, this.owner.mEncodeWidth, this.owner.mEncodeHeight, this.owner.portrait ? this.owner.mCaptureHeight : this.owner.mCaptureWidth, this.owner.portrait ? this.owner.mCaptureWidth : this.owner.mCaptureHeight, this.owner.mInitCodeRate, this.owner.mInitFrameRate);
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera)
  {
    if (data == null) {
      YYLogger.info("yy-video", "empty preview frame data");
      return;
    }

    // Set by startVideo, so the first callback after it skips both the warm-up and the black-frame
    // check.
    if (this.owner.mPreviewStartedFirstTime) {
      this.frameCounter = 11;
      this.firstNonblackImageArrived = true;
      this.owner.mPreviewStartedFirstTime = false;
    }

    if (this.frameCounter <= 10) {
      this.frameCounter += 1;
      this.owner.addCaptureBuffer();
      return;
    }

    long now = System.currentTimeMillis();
    this.owner.sysCaptureTime = (now - this.owner.addBufferTime);
    // sysCaptureTime is how long the camera took to fill the buffer since addBufferTime, and
    // addCaptureBuffer uses it to time the next re-queue. Frames that arrive before
    // nextEncodeFrameTime are dropped.
    if ((this.owner.nextEncodeFrameTime != 0) && (this.owner.nextEncodeFrameTime > now)) {
      this.owner.addCaptureBuffer();
      return;
    }

    // A frame counts as black while every Y byte is 0 and every chroma byte is -128. The first
    // frame with any other byte ends this check for this instance.
    if (!this.firstNonblackImageArrived) {
      int i = 0; for (int len = this.owner.mCaptureHeight * this.owner.mCaptureWidth; i < len; i++) {
        if (data[i] == 0)
          continue;
        this.firstNonblackImageArrived = true;
        break;
      }

      if (!this.firstNonblackImageArrived) {
        for (i = this.owner.mCaptureHeight * this.owner.mCaptureWidth; i < data.length; i++) {
          if (data[i] != -128) {
            this.firstNonblackImageArrived = true;
            break;
          }
        }
      }

      if (!this.firstNonblackImageArrived) {
        this.owner.addCaptureBuffer();
        return;
      }
    }

    // Frames on these models are treated as Y, U, V planes, so U and V are swapped through
    // convertBuffer to get Y, V, U.
    if (this.owner.isYuv420p) {
      int uOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth;
      int vOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth * 5 / 4;

      System.arraycopy(data, uOffset, this.owner.convertBuffer, 0, this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4);
      System.arraycopy(data, vOffset, data, uOffset, this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4);
      System.arraycopy(this.owner.convertBuffer, 0, data, vOffset, this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4);
    }
    else if (!this.owner.yv12Supported) {
      int uOffset = this.owner.mCaptureHeight * this.owner.mCaptureWidth;

      int i = 0; for (int n = 1; n < this.owner.mCaptureHeight * this.owner.mCaptureWidth / 2; n += 2) this.owner.convertBuffer[(i++)] = data[(uOffset + n)];
      int j = 0; for (int m = 0; m < this.owner.mCaptureHeight * this.owner.mCaptureWidth / 2; m += 2) data[(uOffset + j++)] = data[(uOffset + m)];
      System.arraycopy(this.owner.convertBuffer, 0, data, uOffset + j, this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4);
    }

    // After a transform, data points to transformedData rather than to the camera's buffer.
    if (this.owner.portrait) {
      if (this.owner.upsideDown)
        data = rotate90Degree(data);
      else
        data = rotate270Degree(data);
    }
    else if (this.owner.upsideDown) {
      data = upsideDown(data);
    }

    // The frame is copied into the fill slot under previewDataLock. The slot advances only if the
    // renderer has reached it; otherwise the next frame overwrites it.
    this.owner.previewDataLock.lock();
    if (this.owner.OpenGLES2Supported) {
      System.arraycopy(data, 0, this.owner.previewYData[this.owner.previewFillPosition], 0, this.owner.mCaptureHeight * this.owner.mCaptureWidth);

      System.arraycopy(data, this.owner.mCaptureHeight * this.owner.mCaptureWidth, this.owner.previewVData[this.owner.previewFillPosition], 0, this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4);

      System.arraycopy(data, this.owner.mCaptureHeight * this.owner.mCaptureWidth + this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4, this.owner.previewUData[this.owner.previewFillPosition], 0, this.owner.mCaptureHeight * this.owner.mCaptureWidth / 4);
    }
    else
    {
      this.owner.decodeYV12(this.owner.previewRgbData[this.owner.previewFillPosition], data, this.owner.mCaptureWidth, this.owner.mCaptureHeight);
    }

    if ((this.owner.previewRenderPosition - this.owner.previewFillPosition + 2) % 2 == 1)
    {
      YYLogger.warn("yy-video", "preview data buffer is full");
    }
    else
    {
      this.owner.previewFillPosition = ((this.owner.previewFillPosition + 1) % 2);
    }
    this.owner.previewDataLock.unlock();
    if (this.owner.isPreviewInFront)
      this.owner.mFrontView.requestRender();
    else {
      this.owner.mBackView.requestRender();
    }
    // The encoder receives the same transformed frame that is displayed.
    ConnectionHub.getVideoEncoder().inputFrame(data);

    long later = System.currentTimeMillis();
    // The schedule advances 100 ms per encoded frame, which allows at most about 10 frames per
    // second. It adds to the previous target rather than to the current time, so after a late
    // frame the next targets are already past and frames pass until the schedule catches up.
    if (this.owner.nextEncodeFrameTime == 0)
      this.owner.nextEncodeFrameTime = (later + 100L);
    else {
      this.owner.nextEncodeFrameTime += 100L;
    }

    this.owner.addCaptureBuffer();
  }

  /**
   * Resizes the encoder that is already open, swapping the capture dimensions in portrait just as
   * initEncoder does.
   */
  public void resetEncoderSize() {
    ConnectionHub.getVideoEncoder().setSize(this.owner.mEncodeWidth, this.owner.mEncodeHeight, this.owner.portrait ? this.owner.mCaptureHeight : this.owner.mCaptureWidth, this.owner.portrait ? this.owner.mCaptureWidth : this.owner.mCaptureHeight);
  }
}
