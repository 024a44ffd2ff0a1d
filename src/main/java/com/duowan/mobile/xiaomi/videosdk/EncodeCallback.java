/*
 * Receives encoded frames from the video encoder and passes only key frames to ConnectionHub's
 * stats holder. Each one goes with the owner's encode type, the frame height, offset, size and
 * buffer; all other frames are dropped here.
 */
package com.duowan.mobile.xiaomi.videosdk;

import com.duowan.mobile.codec.VideoEncodeCallback;
import com.duowan.mobile.player.ConnectionHub;

import java.nio.ByteBuffer;

class EncodeCallback implements VideoEncodeCallback {
  final MyPreviewCallBack outer;

  EncodeCallback(MyPreviewCallBack previewCallBack) {
    this.outer = previewCallBack;
  }

  @Override
  public void onVideoEncodeCallBack(boolean isKeyFrame, ByteBuffer buffer, int offset, int size, int width, int height)
  {
    if (isKeyFrame)
      ConnectionHub.getStatsHolder().sendVideoFrame(this.outer.owner.mEncodeType, height, offset, size, buffer);
  }
}
