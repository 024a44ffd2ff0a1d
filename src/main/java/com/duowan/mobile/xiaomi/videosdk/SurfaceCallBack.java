/*
 * Ties the camera's lifetime to the dummy preview surface: the camera opens when the surface is
 * created, if the device reports one, and is released when the surface is destroyed; size changes
 * are only logged.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.view.SurfaceHolder;

import com.duowan.mobile.util.YYLogger;

class SurfaceCallBack implements SurfaceHolder.Callback {
  final YYVideo owner;

  SurfaceCallBack(YYVideo o) {
    this.owner = o;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    YYLogger.info("yy-video", "local surface changed");
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    YYLogger.info("yy-video", "local surface created");
    if (!this.owner.checkCameraHardware()) {
      YYLogger.info("yy-video", "there is no camera");
      return;
    }

    this.owner.mCameraCtrl.openCamerma();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    YYLogger.info("yy-video", "local surface destroyed");
    this.owner.mCameraCtrl.safeReleaseCamera();
  }
}
