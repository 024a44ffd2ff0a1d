/*
 * Draws one YUV stream, either the local preview or the remote video depending on drawPreview,
 * onto a GLSurfaceView using OpenGL ES 2.0. onSurfaceCreated builds the shader program and three
 * textures, and onSurfaceChanged records the surface size. updateDisplay then sizes a centred
 * viewport that covers the surface, possibly spilling past it, and sets the border fractions the
 * fragment shader paints white. onDrawFrame takes renderLock and then the matching data lock,
 * uploads the render slot's Y, U and V planes, and converts them to RGB in the shader.
 */
package com.duowan.mobile.xiaomi.videosdk;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(8)
class GLES20ImageRender implements GLSurfaceView.Renderer
{
  final YYVideo owner;
  /**
   * Texture names for the Y, U and V planes, in that order.
   */
  private int[] textures;
  private int surfaceWidth;
  private int surfaceHeight;
  private int borderWidth = 0;
  /**
   * Fractions of texture x and y, measured from each edge, that the fragment shader paints white
   * instead of sampling.
   */
  private double xPercentage = 0.0D;
  private double yPercentage = 0.0D;

  private boolean drawPreview = false;

  private int viewportWidth = 0;
  private int viewportHeight = 0;
  private int program;
  /**
   * Holds only a look-at view matrix, because the quad already spans clip space.
   */
  private float[] mMVPMatrix = new float[16];

  GLES20ImageRender(YYVideo o)
  {
    this.owner = o;
  }

  /**
   * When the viewport is larger than the surface, the offsets are negative and the overflow is
   * cropped evenly on both sides.
   */
  private void updateViewport()
  {
    GLES20.glViewport((this.surfaceWidth - this.viewportWidth) / 2, (this.surfaceHeight - this.viewportHeight) / 2, this.viewportWidth, this.viewportHeight);
  }

  public int loadShader(int type, String shaderSrc)
  {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, shaderSrc);
    GLES20.glCompileShader(shader);
    return shader;
  }

  @Override
  public void onDrawFrame(GL10 gl)
  {
    this.owner.renderLock.lock();
    try {
      // When the render slot equals the fill slot, the filler writes there next, so the renderer
      // steps to the other slot, which holds the last finished frame. The early return on null
      // planes, which happens after stopVideo, still passes through the finally that unlocks.
      if (this.drawPreview)
      {
        this.owner.previewDataLock.lock();
        if (this.owner.previewRenderPosition == this.owner.previewFillPosition)
          this.owner.previewRenderPosition = ((this.owner.previewRenderPosition + 1) % 2);
        if (this.owner.previewYData == null)
          return;
      }
      else {
        this.owner.remoteDataLock.lock();
        if (this.owner.remoteRenderPosition == this.owner.remoteFillPosition)
          this.owner.remoteRenderPosition = ((this.owner.remoteRenderPosition + 1) % 2);
        if (this.owner.remoteYData == null) {
          return;
        }
      }
      // Despite the names, height holds the row length, which is the texture width, and width
      // holds the row count. A portrait preview was rotated, so its rows are mCaptureHeight long.
      int width;
      int height;
      if (this.drawPreview) {
        height = this.owner.portrait ? this.owner.mCaptureHeight : this.owner.mCaptureWidth;
      }
      else height = this.owner.mDecodeWidth;

      if (this.drawPreview) {
        width = this.owner.portrait ? this.owner.mCaptureWidth : this.owner.mCaptureHeight;
      }
      else width = this.owner.mDecodeHeight;

      ByteBuffer y = ByteBuffer.wrap(this.drawPreview ? this.owner.previewYData[this.owner.previewRenderPosition] : this.owner.remoteYData[this.owner.remoteRenderPosition]);
      ByteBuffer u = ByteBuffer.wrap(this.drawPreview ? this.owner.previewUData[this.owner.previewRenderPosition] : this.owner.remoteUData[this.owner.remoteRenderPosition]);
      ByteBuffer v = ByteBuffer.wrap(this.drawPreview ? this.owner.previewVData[this.owner.previewRenderPosition] : this.owner.remoteVData[this.owner.remoteRenderPosition]);

      updateViewport();
      GLES20.glClear(16384);

      // The planes go to three texture units, and SamplerY, SamplerU and SamplerV are set to units
      // 0, 1 and 2 in the same order; the chroma textures are half size in each dimension.
      GLES20.glActiveTexture(33984);
      GLES20.glBindTexture(3553, this.textures[0]);
      GLES20.glTexImage2D(3553, 0, 6409, height, width, 0, 6409, 5121, y);

      GLES20.glActiveTexture(33985);
      GLES20.glBindTexture(3553, this.textures[1]);
      GLES20.glTexImage2D(3553, 0, 6409, height / 2, width / 2, 0, 6409, 5121, u);

      GLES20.glActiveTexture(33986);
      GLES20.glBindTexture(3553, this.textures[2]);
      GLES20.glTexImage2D(3553, 0, 6409, height / 2, width / 2, 0, 6409, 5121, v);

      GLES20.glUseProgram(this.program);
      GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "SamplerY"), 0);
      GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "SamplerU"), 1);
      GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "SamplerV"), 2);

      GLES20.glClearDepthf(1.0F);

      GLES20.glClear(16640);
      int mPositionHandle = GLES20.glGetAttribLocation(this.program, "position");
      int mTexCoordinateHandle = GLES20.glGetAttribLocation(this.program, "textureCoordinate");
      int mXBorderHandle = GLES20.glGetAttribLocation(this.program, "xBorderInput");
      int mYBorderHandle = GLES20.glGetAttribLocation(this.program, "yBorderInput");

      // The border fractions are constant vertex attributes that are passed through to the
      // fragment shader.
      GLES20.glVertexAttrib1f(mXBorderHandle, (float)this.xPercentage);
      GLES20.glVertexAttrib1f(mYBorderHandle, (float)this.yPercentage);
      GLES20.glEnableVertexAttribArray(mPositionHandle);
      GLES20.glVertexAttribPointer(mPositionHandle, 2, 5126, false, 0, this.owner.squareVerticesBuffer);
      GLES20.glEnableVertexAttribArray(mTexCoordinateHandle);
      GLES20.glVertexAttribPointer(mTexCoordinateHandle, 2, 5126, false, 0, this.owner.textureVerticesBuffer);
      GLES20.glDrawArrays(5, 0, 4);
      // Advancing after the draw, together with the check at the start, keeps the renderer on the
      // slot the filler is not writing to.
      if (this.drawPreview)
        this.owner.previewRenderPosition = ((this.owner.previewRenderPosition + 1) % 2);
      else
        this.owner.remoteRenderPosition = ((this.owner.remoteRenderPosition + 1) % 2); 
    }
    finally { 
      // switchViews changes drawPreview only while holding renderLock, which is also held here, so
      // this unlocks the same data lock that was taken above.
      if (this.drawPreview)
        this.owner.previewDataLock.unlock();
      else {
        this.owner.remoteDataLock.unlock();
      }
      this.owner.renderLock.unlock(); }
  }

  /**
   * A change in surface size recomputes the viewport.
   */
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    this.surfaceWidth = width;
    this.surfaceHeight = height;
    updateDisplay();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

    int vertexShader = loadShader(35633, "uniform mat4 uMVPMatrix;attribute vec4 position;attribute mediump vec4 textureCoordinate;attribute mediump float xBorderInput;attribute mediump float yBorderInput;varying mediump vec2 coordinate;varying mediump float xBorder;varying mediump float yBorder;void main(){    gl_Position = uMVPMatrix * position;    coordinate = textureCoordinate.xy;    xBorder = xBorderInput;    yBorder = yBorderInput;}");
    int fragmentShader = loadShader(35632, "precision mediump float;varying  mediump float xBorder;varying  mediump float yBorder;uniform sampler2D SamplerY;uniform sampler2D SamplerU;uniform sampler2D SamplerV;varying mediump vec2 coordinate;void main(){    mediump vec3 yuv;    mediump vec3 rgb;    if(coordinate.x < xBorder || coordinate.x > (1.0-xBorder) || coordinate.y < yBorder || coordinate.y > (1.0-yBorder)) {        gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);    } else {        yuv.x = texture2D(SamplerY, coordinate).r;        yuv.y = texture2D(SamplerU, coordinate).r;        yuv.z = texture2D(SamplerV, coordinate).r;        yuv.y = yuv.y - 0.5;        yuv.z = yuv.z - 0.5;        rgb = mat3(      1,       1,       1,                         0,   -.344,   1.772,                     1.402,   -.714,       0) * yuv;        gl_FragColor = vec4(rgb, 1);    }}");

    this.program = GLES20.glCreateProgram();
    GLES20.glAttachShader(this.program, vertexShader);
    GLES20.glAttachShader(this.program, fragmentShader);
    GLES20.glLinkProgram(this.program);

    // The eye is on +z, looking at the origin, with an up vector along -x, which turns the quad a
    // quarter turn. That is why updateDisplay compares the image's row count with the surface
    // width.
    Matrix.setLookAtM(this.mMVPMatrix, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F);

    GLES20.glUseProgram(this.program);

    int mMVPMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
    GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, this.mMVPMatrix, 0);
    this.textures = new int[3];
    GLES20.glGenTextures(3, this.textures, 0);
    for (int i = 0; i < 3; i++) {
      GLES20.glBindTexture(3553, this.textures[i]);
      GLES20.glPixelStorei(3317, 1);
      GLES20.glTexParameteri(3553, 10241, 9729);
      GLES20.glTexParameteri(3553, 10240, 9729);
      GLES20.glTexParameteri(3553, 10242, 33071);
      GLES20.glTexParameteri(3553, 10243, 33071);
    }
  }

  /**
   * borderWidth is in pixels; the border fractions are recomputed right away.
   */
  public void setBorderWidth(int width) {
    this.borderWidth = width;
    updateDisplay();
  }

  public void setDrawPreview(boolean draw) {
    this.drawPreview = draw;
    updateDisplay();
  }

  /**
   * Computes a viewport that covers the surface while keeping the image aspect, cropping the
   * excess, along with the border fractions. Example: a 480x800 surface and a 320x240 remote frame
   * give ratios of 240/480 = 0.5 and 320/800 = 0.4. The first branch then yields a 600x800
   * viewport offset by -60, with yPercentage = (60 + borderWidth) / 600.
   */
  public void updateDisplay()
  {
    int videoHeight;
    if (this.drawPreview)
      videoHeight = this.owner.portrait ? this.owner.mCaptureHeight : this.owner.mCaptureWidth;
    else
      videoHeight = this.owner.mDecodeWidth;
    int videoWidth;
    if (this.drawPreview)
      videoWidth = this.owner.portrait ? this.owner.mCaptureWidth : this.owner.mCaptureHeight;
    else
      videoWidth = this.owner.mDecodeHeight;
    double widthRatio = (double) videoWidth / this.surfaceWidth;
    double heightRatio = (double) videoHeight / this.surfaceHeight;

    if (widthRatio > heightRatio)
    {
      int realHeight = (int)(videoWidth / heightRatio);
      // Adding the parity of the overshoot makes it even, so the viewport centres on whole pixels;
      // a negative odd overshoot gives -1.
      realHeight += (realHeight - this.surfaceWidth) % 2;

      this.viewportWidth = realHeight;
      this.viewportHeight = this.surfaceHeight;

      this.yPercentage = ((this.viewportWidth - this.surfaceWidth) / 2 + this.borderWidth);
      this.yPercentage /= this.viewportWidth;

      this.xPercentage = ((double) this.borderWidth / this.surfaceHeight);
    }
    else {
      int realWidth = (int)(videoHeight / widthRatio);
      realWidth += (realWidth - this.surfaceHeight) % 2;

      this.viewportWidth = this.surfaceWidth;
      this.viewportHeight = realWidth;

      this.xPercentage = ((this.viewportHeight - this.surfaceHeight) / 2 + this.borderWidth);
      this.xPercentage /= this.viewportHeight;

      this.yPercentage = ((double) this.borderWidth / this.surfaceWidth);
    }
  }
}
