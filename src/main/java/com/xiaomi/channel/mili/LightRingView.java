/*
 * Draws a square ring of 52 lights, 13 cells per side, and makes it blink by redrawing every 500
 * ms. The constructor loads the four light images, derives a square cell size from the screen
 * width and posts this view to the given Handler. From then on run() invalidates and reposts
 * itself, and nothing in this class removes it. Each onDraw moves a frame counter from 1 to 4 and
 * picks a rotation of image indices, so the pattern shifts by one light per frame.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

public class LightRingView extends View implements Runnable {

  public static final Float PADDING = 3F;
  public static final Float ORIGIN = 0F;
  private static int BLINK_DELAY = 500;
  /**
   * The four images are loaded into bitmaps in this order, so the rotation arrays index into it.
   */
  private static final int[] LIGHT_IMAGES = {R.drawable.integral_action_light_01,
    R.drawable.integral_action_light_02, R.drawable.integral_action_light_03,
    R.drawable.integral_action_light_04};
  private static final int[] ROTATION_0 = {0, 1, 2, 3};
  private static final int[] ROTATION_1 = {1, 2, 3, 0};
  private static final int[] ROTATION_2 = {2, 3, 0, 1};
  private static final int[] ROTATION_3 = {3, 0, 1, 2};
  public static final int SIDE_LENGTH = 13;
  private static final int TOTAL_LIGHTS = SIDE_LENGTH * 4;
  private ArrayList<Bitmap> bitmaps;
  private Handler handler;
  private float cellWidth = 0;
  private float cellHeight = 0;
  private Paint paint;
  private int frame = 0;
  /**
   * Shared result of positionOf; every call overwrites it.
   */
  private FloatPoint lightPoint = new FloatPoint(PADDING, 0);


  public LightRingView(Context context, Handler handler) {
    super(context);
    this.handler = handler;
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    bitmaps = new ArrayList<Bitmap>();
    for(int i = 0; i < LIGHT_IMAGES.length; i++) {
      Bitmap src = ((BitmapDrawable) context.getResources().getDrawable(
          LIGHT_IMAGES[i])).getBitmap();
      bitmaps.add(src);
    }

    // init cell size
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay()
        .getMetrics(displayMetrics);
    // Cells are square and sized from the width only: at 720 px, (720 - 6) / 14 = 51, so the
    // top-right light sits at x = 51 * 13 + 3 = 666.
    cellWidth = cellHeight = (float) (displayMetrics.widthPixels - 2 * PADDING)
        / (SIDE_LENGTH + 1);

    scheduleBlink();
  }


  private void scheduleBlink() {
    handler.post(this);
  }


  /**
   * Frames 1, 2 and 3 pick ROTATION_0 to ROTATION_2; frame 4, or any other value, picks
   * ROTATION_3.
   */
  private int[] sequenceFor(int i) {
    if(i == 1) {
      return ROTATION_0;
    } else if(i == 2) {
      return ROTATION_1;
    } else if(i == 3) {
      return ROTATION_2;
    } else {
      return ROTATION_3;
    }
  }


  /**
   * Walks the ring clockwise: 0..13 is the top row, 14..26 the right column, 27..39 the bottom row
   * leftward and 40..52 the left column upward. For example, index 20 with 51 px cells gives (666,
   * 357). It returns the shared lightPoint, so read each result before the next call.
   */
  private FloatPoint positionOf(int i) {
    if(i >= 0 && i <= SIDE_LENGTH) {
      lightPoint.posX = cellWidth * i + PADDING;
      lightPoint.posY = ORIGIN;
    } else if(SIDE_LENGTH < i && i <= 2 * SIDE_LENGTH) {
      lightPoint.posX = cellWidth * SIDE_LENGTH + PADDING;
      lightPoint.posY = cellHeight * (i - SIDE_LENGTH) + ORIGIN;
    } else if(2 * SIDE_LENGTH < i && i <= 3 * SIDE_LENGTH) {
      lightPoint.posX = cellWidth * (3 * SIDE_LENGTH - i) + PADDING;
      lightPoint.posY = cellHeight * SIDE_LENGTH + ORIGIN;
    } else if(3 * SIDE_LENGTH < i && i <= TOTAL_LIGHTS) {
      lightPoint.posX = PADDING;
      lightPoint.posY = cellHeight * (TOTAL_LIGHTS - i) + ORIGIN;
    } else {
      lightPoint.posX = PADDING;
      lightPoint.posY = ORIGIN;
    }

    return lightPoint;
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(frame == 4) {
      frame = 0;
    }
    frame++;
    int[] sequence = sequenceFor(frame);
    // j runs alongside i as i % 4, so light i shows image sequence[i % 4].
    for(int i = 0, j = 0; i < TOTAL_LIGHTS; i++, j++) {
      if(j == 4) {
        j = 0;
      }
      canvas.drawBitmap(bitmaps.get(sequence[j]), positionOf(i).posX,
          positionOf(i).posY, paint);
    }
  }


  @Override
  public void run() {

    postInvalidate();
    handler.postDelayed(this, BLINK_DELAY);
  }

}
