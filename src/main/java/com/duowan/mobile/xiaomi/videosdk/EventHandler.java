/*
 * Runs on the handler thread that YYVideo.bind creates and acts on each message by its what code.
 * A statistics message copies four counters into the owner. A new-image message copies a decoded
 * remote frame into the two-slot remote buffers and asks the view not showing the preview to
 * redraw. Every other code is passed to the status listener.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

class EventHandler extends Handler {
  final YYVideo owner;

  public EventHandler(YYVideo o, Looper looper) {
    super(looper);
    this.owner = o;
  }

  @Override
  public void handleMessage(Message msg) {
    Bundle data = msg.getData();
    switch (msg.what) {
    // OP_REFRESH_STATISTICS: the counters are read from the message bundle.
    case 5008:
      this.owner.mReadCodeRate = data.getInt("readCodeRate");
      this.owner.mWriteCodeRate = data.getInt("writeCodeRate");
      this.owner.mBytesSend = data.getInt("bytesSend");
      this.owner.mBytesRecv = data.getInt("bytesRecv");
      break;
    // OP_NEW_IMAGE_RECEIVED: the first one after startVideo reports OP_FIRST_IFRAME_ARRIVE, and
    // mVideoPlaying keeps that report to a single time.
    case 6001:
      if (!this.owner.mVideoPlaying) {
        this.owner.mVideoPlaying = true;
        if (this.owner.mVideoStatusListener != null) {
          this.owner.mVideoStatusListener.onStatusChanged(5002);
        }
      }
      byte[] remoteFrame = RawVideoMemory.inst().popData();
      int newWidth = data.getInt("IMAGEWIDTH");
      int newHeight = data.getInt("IMAGEHEIGHT");
      // A size change replaces both remote slots under remoteDataLock, resets fill and render to
      // 0, and makes the remote-side renderer recompute its viewport.
      if ((newWidth != this.owner.mDecodeWidth) || (newHeight != this.owner.mDecodeHeight)) {
        this.owner.remoteDataLock.lock();
        this.owner.mDecodeWidth = newWidth;
        this.owner.mDecodeHeight = newHeight;
        if (this.owner.OpenGLES2Supported) {
          this.owner.remoteYData = new byte[2][this.owner.mDecodeHeight * this.owner.mDecodeWidth];
          this.owner.remoteUData = new byte[2][this.owner.mDecodeHeight * this.owner.mDecodeWidth / 4];
          this.owner.remoteVData = new byte[2][this.owner.mDecodeHeight * this.owner.mDecodeWidth / 4];
          if (this.owner.isPreviewInFront)
            this.owner.backGles20Render.updateDisplay();
          else
            this.owner.frontGles20Render.updateDisplay();
        }
        else {
          this.owner.remoteRgbData = new byte[2][this.owner.mDecodeHeight * this.owner.mDecodeWidth * 3];
          if (this.owner.isPreviewInFront)
            this.owner.backGles10Render.updateDisplay();
          else {
            this.owner.frontGles10Render.updateDisplay();
          }
        }
        this.owner.remoteFillPosition = 0;
        this.owner.remoteRenderPosition = 0;
        this.owner.remoteDataLock.unlock();
      }
      this.owner.remoteDataLock.lock();
      // The frame is planar Y, then V, then U, and each chroma plane is a quarter of the Y size;
      // at 320x240, V starts at 76800 and U at 96000.
      if (this.owner.OpenGLES2Supported) {
        System.arraycopy(remoteFrame, 0, this.owner.remoteYData[this.owner.remoteFillPosition], 0, this.owner.mDecodeHeight * this.owner.mDecodeWidth);
        System.arraycopy(remoteFrame, this.owner.mDecodeHeight * this.owner.mDecodeWidth, this.owner.remoteVData[this.owner.remoteFillPosition], 0, this.owner.mDecodeHeight * this.owner.mDecodeWidth / 4);
        System.arraycopy(remoteFrame, this.owner.mDecodeHeight * this.owner.mDecodeWidth + this.owner.mDecodeHeight * this.owner.mDecodeWidth / 4, this.owner.remoteUData[this.owner.remoteFillPosition], 0, this.owner.mDecodeHeight * this.owner.mDecodeWidth / 4);
      }
      else {
        this.owner.decodeYV12(this.owner.remoteRgbData[this.owner.remoteFillPosition], remoteFrame, this.owner.mDecodeWidth, this.owner.mDecodeHeight);
      }
      // The pooled frame is released only after its bytes have been copied out.
      RawVideoMemory.inst().finishedReading();
      // With two slots, (render - fill + 2) % 2 is 1 exactly when render differs from fill,
      // meaning the renderer has not yet reached this slot. In that case fill stays where it is
      // and the next frame overwrites the same slot; otherwise fill moves to the other slot.
      if ((this.owner.remoteRenderPosition - this.owner.remoteFillPosition + 2) % 2 == 1)
      {
        YYLogger.warn("yy-video", "remote buffer is full");
      }
      else
      {
        this.owner.remoteFillPosition = ((this.owner.remoteFillPosition + 1) % 2);
      }
      this.owner.remoteDataLock.unlock();
      if (this.owner.isPreviewInFront)
        this.owner.mBackView.requestRender();
      else
        this.owner.mFrontView.requestRender();
      ConnectionHub.getConnProberInfo().onFrameDecoded();
      break;
    default:
      if (this.owner.mVideoStatusListener != null)
        this.owner.mVideoStatusListener.onStatusChanged(msg.what);
      break;
    }
  }
}
