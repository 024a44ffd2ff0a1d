/*
 * Runs on the GL thread. onSurfaceCreated makes the one texture, and onSurfaceChanged and the two
 * setters recompute the bordered viewport. onDrawFrame takes YYVideo's renderLock and the chosen
 * side's data lock, picks one slot of the two-slot RGB buffer, uploads it and draws YYVideo's
 * shared quad. The render position is kept off the slot that the matching fill position names.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 1.0 renderer for devices without GLES 2.0: draws the packed RGB frames that YYVideo keeps
 * in previewRgbData or remoteRgbData as one texture. The border is left white around a viewport
 * that is borderWidth smaller on every side.
 */
class GLES10ImageRender implements GLSurfaceView.Renderer
{
  final YYVideo owner;
  /**
   * Holds the one texture name. It is generated anew in each onSurfaceCreated, since that runs
   * whenever a new GL context is made.
   */
  private int[] textures;
  private int surfaceWidth;
  private int surfaceHeight;
  private int borderWidth = 0;
  /**
   * True draws the camera preview slots and false the decoded remote slots. It also picks which
   * data lock onDrawFrame takes and releases.
   */
  private boolean drawPreview = false;
  private int viewportWidth = 0;
  private int viewportHeight = 0;

  GLES10ImageRender(YYVideo o)
  {
    this.owner = o;
  }

  @Override
  public void onDrawFrame(GL10 gl)
  {
    // renderLock is taken first and released last, so the data lock is always nested inside it
    // here.
    this.owner.renderLock.lock();
    try {
      // Width and height are swapped as in GLES20ImageRender: the frame is uploaded as a
      // height x width image.
      int height;
      int width;
      if (this.drawPreview) {
        // In portrait the texture is mCaptureHeight wide and mCaptureWidth tall; otherwise it is
        // the other way round.
        height = this.owner.portrait ? this.owner.mCaptureHeight : this.owner.mCaptureWidth;
        width = this.owner.portrait ? this.owner.mCaptureWidth : this.owner.mCaptureHeight;
        this.owner.previewDataLock.lock();
        // If the render slot is the one named as being filled, the renderer switches to the other
        // slot. For example, fill 0 and render 0 make render 1.
        if (this.owner.previewRenderPosition == this.owner.previewFillPosition)
          this.owner.previewRenderPosition = ((this.owner.previewRenderPosition + 1) % 2);
        // Nothing to draw yet. The early return still runs the finally block, which releases both
        // locks.
        if (this.owner.previewRgbData == null)
          return;
      }
      else {
        height = this.owner.mDecodeWidth;
        width = this.owner.mDecodeHeight;
        this.owner.remoteDataLock.lock();
        if (this.owner.remoteRenderPosition == this.owner.remoteFillPosition)
          this.owner.remoteRenderPosition = ((this.owner.remoteRenderPosition + 1) % 2);
        if (this.owner.remoteRgbData == null)
          return;
      }
      // The slot is wrapped without copying, and glTexImage2D reads it while the data lock is
      // still held.
      ByteBuffer rgb = ByteBuffer.wrap(this.drawPreview ? this.owner.previewRgbData[this.owner.previewRenderPosition] : this.owner.remoteRgbData[this.owner.remoteRenderPosition]);

      // The whole surface is cleared white, then the viewport shrinks to the centred inner area,
      // so the border stays white. For example, a 480-wide surface with a 460-wide viewport gives
      // an x offset of 10.
      gl.glViewport(0, 0, this.surfaceWidth, this.surfaceHeight);
      gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
      gl.glViewport((this.surfaceWidth - this.viewportWidth) / 2, (this.surfaceHeight - this.viewportHeight) / 2, this.viewportWidth, this.viewportHeight);

      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[0]);
      // The whole frame is uploaded on every draw, so the slot must hold at least width*height*3
      // bytes.
      gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, height, width, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, rgb);

      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.owner.squareVerticesBuffer);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.owner.textureVerticesBuffer);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

      // After drawing, the render position moves to the other slot. Together with the check above,
      // a render position of 1 becomes 0 here.
      if (this.drawPreview)
        this.owner.previewRenderPosition = ((this.owner.previewRenderPosition + 1) % 2);
      else
        this.owner.remoteRenderPosition = ((this.owner.remoteRenderPosition + 1) % 2);
    }
    finally {
      // The data lock is unlocked only if this thread holds it, so an exception thrown before it
      // was taken does not become an IllegalMonitorStateException.
      if (this.drawPreview) {
        if (this.owner.previewDataLock.isHeldByCurrentThread())
          this.owner.previewDataLock.unlock();
      }
      else if (this.owner.remoteDataLock.isHeldByCurrentThread()) {
        this.owner.remoteDataLock.unlock();
      }
      this.owner.renderLock.unlock();
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    this.surfaceWidth = width;
    this.surfaceHeight = height;
    updateDisplay();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    this.textures = new int[1];
    gl.glGenTextures(1, this.textures, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[0]);
    // Packed RGB rows are 3*width bytes, which need not be a multiple of 4. Alignment 1 keeps GL
    // from expecting padded rows.
    gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
  }

  public void setBorderWidth(int width) {
    this.borderWidth = width;
    updateDisplay();
  }

  public void setDrawPreview(boolean draw) {
    this.drawPreview = draw;
    updateDisplay();
  }

  /**
   * The viewport is the surface less the border on each side.
   */
  public void updateDisplay()
  {
    // For example, a 480x800 surface with border 10 gives 460x780. A border larger than half the
    // surface gives 0 rather than a negative size.
    this.viewportWidth = Math.max(0, this.surfaceWidth - 2 * this.borderWidth);
    this.viewportHeight = Math.max(0, this.surfaceHeight - 2 * this.borderWidth);
  }
}
