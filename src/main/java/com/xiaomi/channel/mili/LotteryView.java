/*
 * Draws the lottery board and runs its spin: a background, a start button, a highlight that moves
 * around the 20 border cells of a 6 x 6 grid, a rabbit overlay, and a center picture chosen by the
 * static LotteryActivity.sRequestCounter. A button press calls activity.startDraw when
 * activity.canDraw is set. The spin is a loop on activity.uiHandler: run() invalidates and reposts
 * itself every frameDelay ms, and each onDraw paints the current cell, then calls advanceSpin.
 * startSpin sets a random step count, and advanceSpin adds whole laps while activity.isDrawing is
 * true. After that it shows the result and calls stopSpin, which ends the loop and re-enables
 * drawing 2.2 s later.
 */
package com.xiaomi.channel.mili;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.util.Random;

public class LotteryView extends View implements Runnable {

  final LotteryActivity activity;
  boolean spinning = false;
  /**
   * Steps left before the spin may stop; reaching 0 while the draw is still pending adds one lap
   * of 20.
   */
  int spinSteps = 0;
  /**
   * Highlighted cell, 0..19 clockwise from the top-left corner, wrapping from 19 to 0.
   */
  int stepIndex = 0;
  /**
   * Milliseconds between frames, read by run() on each repost and tuned by adjustDelay.
   */
  int frameDelay = 100;
  /**
   * Counts draws so that adjustDelay runs on every third frame.
   */
  int tickCount = 0;
  boolean pressed = false;
  boolean active = false;

  float wheelWidth;
  float wheelHeight;
  float stepX;
  float stepY;
  float extraOffset;

  Bitmap backgroundBitmap;
  Bitmap tuziBitmap;
  Bitmap selectBitmap;
  Bitmap cachedBitmap;
  Bitmap buttonBitmap;
  Bitmap buttonPressedBitmap;
  Bitmap centerImage0;
  Bitmap centerImage1;
  Bitmap centerImage2;
  Bitmap centerImage3;
  Bitmap centerImage4;
  Bitmap centerImage5;


  Paint paint;
  TextPaint textPaint;

  FloatPoint tempPosition = new FloatPoint(0, 0);
  FloatPoint buttonPosition = new FloatPoint(0, 0);
  FloatPoint startPosition = new FloatPoint(0, 0);
  public MediaPlayer mediaPlayer = null;

  float scale = 0F;

  public LotteryView(LotteryActivity activity, Context context) {
    super(context);
    this.activity = activity;

    DisplayMetrics display = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(display);
    // Bitmaps are scaled by the screen width in dp against 360 dp: 720 px at density 2 gives 1.0,
    // and 480 px at density 1.5 gives 320 / 360, about 0.89.
    scale = (float) (display.widthPixels / display.density / 360.0);
    Bitmap backgroundSrcBitmap = null;
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_action_select_2);
    selectBitmap = scaleBitmap(backgroundSrcBitmap, matrix);
    // The decoded source is recycled only when scaling happened. At scale 1.0, Bitmap.createBitmap
    // can return the source itself, so recycling it would destroy the kept bitmap.
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_games_bg);
    backgroundBitmap = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_button);
    buttonBitmap = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_games_tuzi);
    tuziBitmap = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_button_2);
    buttonPressedBitmap = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_center_images);
    centerImage0 = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_center_images_001);
    centerImage1 = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    centerImage2 = scaleBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.integral_center_images_002)).getBitmap(), matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_center_images_003);
    centerImage3 = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_center_images_004);
    centerImage4 = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    backgroundSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.integral_center_images_005);
    centerImage5 = scaleBitmap(backgroundSrcBitmap, matrix);
    recycleIfScaled(backgroundSrcBitmap, scale);

    // Must run after the bitmaps are loaded, because initPositions reads the sizes of selectBitmap
    // and buttonPressedBitmap.
    init();
  }

  /**
   * Called on each draw: moves the selection while steps remain, keeps spinning while the draw
   * is pending, otherwise shows the result and stops.
   */
  private void advanceSpin() {
    if(spinning) {
      if(spinSteps > 0) {
        // Move one cell clockwise, wrapping from 19 back to 0, and play the sound at soundIds
        // index 1 at 0.6 volume.
        stepIndex = stepIndex != 19 ? stepIndex + 1 : 0;
        --spinSteps;
        activity.soundPool.play(activity.soundIds.get(1), 0.6f, 0.6f,
            0, 0, 1.0f);
      } else {
        // Out of steps but the draw is still pending: queue one more full lap of 20 without moving
        // on this frame.
        if(activity.isDrawing) {
          spinSteps = 20;
          activity.soundPool.play(activity.soundIds.get(1), 0.6f, 0.6f,
              0, 0, 1.0f);
        } else {
          // The result is in: stop stepping, show the award from activity.lotteryJson, and let
          // stopSpin end the frame loop.
          spinning = false;
          activity.showAwardResult(activity.lotteryJson);
          stopSpin();
        }
      }
    }

  }

  /**
   * onDraw runs every frameDelay milliseconds, so the lottery speed is adjusted by changing
   * this delay according to the remaining steps.
   */
  private void adjustDelay() {
    // Works in bands of 20 remaining steps. 60..79 shortens the delay by 30 and 40..59 by 15,
    // while 20..39 lengthens it by 20 and 0..19 by 15, so the spin speeds up early and slows near
    // the end. For example, 75 steps gives 75 / 20 = 3, which means -30.
    if(spinSteps / 20 == 3) {
      frameDelay -= 30;
    }
    if(spinSteps / 20 == 2) {
      frameDelay -= 15;
    }
    if(spinSteps / 20 == 1) {
      frameDelay += 20;
    }
    if(spinSteps / 20 == 0) {
      frameDelay += 15;
    }

  }

  /**
   * Copies the whole source through the matrix with filtering; the source is left for the caller
   * to recycle via recycleIfScaled.
   */
  public Bitmap scaleBitmap(Bitmap backgroundSrcBitmap, Matrix matrix) {
    Bitmap bitmap;
    bitmap = Bitmap.createBitmap(backgroundSrcBitmap, 0, 0,
        backgroundSrcBitmap.getWidth(), backgroundSrcBitmap.getHeight(), matrix, true);
    return bitmap;
  }

  public void init() {
    initPositions();
  }

  /**
   * onDraw maps the stored index to centerImage0..5, and any other value shows centerImage0;
   * invalidate triggers the redraw.
   */
  public void setCenterIndex(int centerIndex) {
    LotteryActivity.sRequestCounter = centerIndex;
    invalidate();
  }

  public void recycleIfScaled(Bitmap temp, float scale) {
    if(1.0f != scale) {
      if(temp != null && !temp.isRecycled()) {
        temp.recycle();
      }
    }
  }

  /**
   * Starts at cell 0 with a slow 300 ms frame and disables rightButton until stopSpin; it does not
   * post the frame loop itself.
   */
  public void startSpin() {
    frameDelay = 300;
    activity.rightButton.setEnabled(false);
    stepIndex = 0;
    spinning = true;
    Random r = new Random();
    // The step count is 59, 63, 67, 71 or 75. Extra laps only add multiples of 20, so the spin
    // ends on cell 19, 3, 7, 11 or 15; for example, 67 % 20 = 7.
    spinSteps = 59 + (r.nextInt(5) * 4);

  }

  /**
   * rightButton is re-enabled at once, but activity.canDraw is set again only by
   * EnableLotteryRunnable 2200 ms later.
   */
  public void stopSpin() {
    activity.rightButton.setEnabled(true);
    spinning = false;
    // drawing is allowed again after a delay
    activity.uiHandler.postDelayed(new EnableLotteryRunnable(this), 2200L);
    spinSteps = 0;
    frameDelay = 200;
    // Removing this runnable from uiHandler ends the self-reposting run() loop.
    activity.uiHandler.removeCallbacks(this);

  }

  public void initPositions() {
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    wheelWidth = selectBitmap.getWidth();
    wheelHeight = selectBitmap.getHeight();

    // onDraw draws cell 0 at startPosition, taken from activity.createItemSize().
    startPosition.posX = activity.createItemSize().posX;
    startPosition.posY = activity.createItemSize().posY;

    // Density multiplies and divides out, so stepX = (W - 2 * startX - W / getSpacingFactor()) / 6
    // for screen width W. For example, W = 720, startX = 30 and a factor of 6 give (720 - 60 -
    // 120) / 6 = 90.
    stepX = (activity.displayMetrics.widthPixels - startPosition.posX * 2.0F -
        (activity.displayMetrics.widthPixels * activity.displayMetrics.density /
            activity.getSpacingFactor()) / activity.displayMetrics.density) /
        6.0F;

    // Same form using startY and getRatio36, and also based on the screen width rather than its
    // height.
    stepY = (activity.displayMetrics.widthPixels - startPosition.posY * 2.0F -
        (activity.displayMetrics.widthPixels * activity.displayMetrics.density /
            activity.getRatio36()) / activity.displayMetrics.density) /
        6.0F;

    // Centers the button horizontally; both operands are ints, so the halving truncates, e.g. (720
    // - 301) / 2 = 209.
    buttonPosition.posX = (activity.displayMetrics.widthPixels - buttonPressedBitmap.getWidth()) / 2;
    // Vertical positions use a 720-unit design width scaled to the screen, with density cancelling
    // out: y = (backgroundHeight + 723) * W / 720, so at W = 1080 each unit is 1.5 px.
    buttonPosition.posY = (activity.backgroundHeight + 720.0F + 3.0F) *
        activity.displayMetrics.density * activity.displayMetrics.widthPixels /
        720.0F / activity.displayMetrics.density;

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // tickCount goes 0, 1, 2, then adjustDelay runs and the count resets.
    if(tickCount == 2) {
      adjustDelay();
      tickCount = 0;
    } else {
      ++tickCount;
    }

    canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

    // onTouchEvent changes pressed without invalidating, so the pressed image appears from the
    // next frame on.
    if(pressed) {
      canvas.drawBitmap(buttonPressedBitmap, buttonPosition.posX, buttonPosition.posY, paint);
    } else {
      canvas.drawBitmap(buttonBitmap, buttonPosition.posX, buttonPosition.posY, paint);
    }

    // Cells trace the border clockwise: 0..5 along the top row, 6..10 down the right column,
    // 11..15 leftward along the bottom row, 16..19 up the left column. The bottom row is drawn 5
    // px higher. Each case paints the current cell before advanceSpin moves it, so a step shows on
    // the following frame.
    switch(stepIndex) {
      case 0:
        canvas.drawBitmap(selectBitmap, startPosition.posX, startPosition.posY, paint);
        advanceSpin();
        break;
      case 1:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX, startPosition.posY, paint);
        advanceSpin();
        break;
      case 2:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 2, startPosition.posY, paint);
        advanceSpin();
        break;
      case 3:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 3, startPosition.posY, paint);
        advanceSpin();
        break;
      case 4:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 4, startPosition.posY, paint);
        advanceSpin();
        break;
      case 5:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 5, startPosition.posY, paint);
        advanceSpin();
        break;
      case 6:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 5, startPosition.posY + stepY, paint);
        advanceSpin();
        break;
      case 7:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 5, startPosition.posY + stepY * 2.0F, paint);
        advanceSpin();
        break;
      case 8:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 5, startPosition.posY + stepY * 3.0F, paint);
        advanceSpin();
        break;
      case 9:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 5, startPosition.posY + stepY * 4.0F, paint);
        advanceSpin();
        break;
      case 10:
        canvas.drawBitmap(selectBitmap, startPosition.posX + stepX * 5, startPosition.posY + stepY * 5.0F - 5, paint);
        advanceSpin();
        break;
      case 11:
        canvas.drawBitmap(selectBitmap, startPosition.posX + 4 * stepX, startPosition.posY + 5.0F * stepY - 5, paint);
        advanceSpin();
        break;
      case 12:
        canvas.drawBitmap(selectBitmap, startPosition.posX + 3 * stepX, startPosition.posY + 5.0F * stepY - 5, paint);
        advanceSpin();
        break;
      case 13:
        canvas.drawBitmap(selectBitmap, startPosition.posX + 2 * stepX, startPosition.posY + 5.0F * stepY - 5, paint);
        advanceSpin();
        break;
      case 14:
        canvas.drawBitmap(selectBitmap, startPosition.posX + 1 * stepX, startPosition.posY + 5.0F * stepY - 5, paint);
        advanceSpin();
        break;
      case 15:
        canvas.drawBitmap(selectBitmap, startPosition.posX, startPosition.posY + 5.0F * stepY - 5, paint);
        advanceSpin();
        break;
      case 16:
        canvas.drawBitmap(selectBitmap, startPosition.posX, startPosition.posY + 4.0F * stepY, paint);
        advanceSpin();
        break;
      case 17:
        canvas.drawBitmap(selectBitmap, startPosition.posX, startPosition.posY + 3.0F * stepY, paint);
        advanceSpin();
        break;
      case 18:
        canvas.drawBitmap(selectBitmap, startPosition.posX, startPosition.posY + 2.0F * stepY, paint);
        advanceSpin();
        break;
      case 19:
        canvas.drawBitmap(selectBitmap, startPosition.posX, startPosition.posY + 1.0F * stepY, paint);
        advanceSpin();
        break;
      default:
        break;
    }

    // Drawn after the highlight, so the overlay sits on top of it.
    canvas.drawBitmap(tuziBitmap, 0, 0, paint);

    //draw the center image here
    float imageX = (float) (167 * activity.displayMetrics.widthPixels * activity.displayMetrics.density / 720 / activity.displayMetrics.density);
    // Both coordinates use the 720-unit design width with density cancelling out: x = 167 * W /
    // 720 and y = (167 + backgroundHeight) * W / 720.
    float imageY = (float) ((167 + activity.backgroundHeight) * activity.displayMetrics.widthPixels * activity.displayMetrics.density / 720 / activity.displayMetrics.density);
    switch(LotteryActivity.sRequestCounter) {
      case 0:
        canvas.drawBitmap(centerImage0, imageX, imageY, paint);
        break;
      case 1:
        canvas.drawBitmap(centerImage1, imageX, imageY, paint);
        break;
      case 2:
        canvas.drawBitmap(centerImage2, imageX, imageY, paint);
        break;
      case 3:
        canvas.drawBitmap(centerImage3, imageX, imageY, paint);
        break;
      case 4:
        canvas.drawBitmap(centerImage4, imageX, imageY, paint);
        break;
      case 5:
        canvas.drawBitmap(centerImage5, imageX, imageY, paint);
        break;
      default:
        canvas.drawBitmap(centerImage0, imageX, imageY, paint);
        break;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float cx = event.getX();
    float cy = event.getY();

    // The hit box spans 250 x 150 design units from the button's top-left corner, e.g. 375 x 225
    // px when W = 1080.
    float dx = buttonPosition.posX + (float) (activity.displayMetrics.widthPixels * 250 * activity.displayMetrics.density / 720 / activity.displayMetrics.density);
    float dy = buttonPosition.posY + (float) (activity.displayMetrics.widthPixels * 150 * activity.displayMetrics.density / 720 / activity.displayMetrics.density);
    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if(buttonPosition.posX < cx && cx < dx && buttonPosition.posY < cy && cy < dy) {
          if(activity.canDraw) {
            pressed = true;
            MiliaoStatistic.recordStatistic(activity.context, 2332);
            // A non-null rulesDialogBuilder leads to startDraw, but only once no steps remain.
            // When it is null, a dialog reports either no network or no games.
            if(activity.rulesDialogBuilder != null) {
              if(spinSteps <= 0) {
                activity.startDraw();
              }
            } else if(!CommonUtils.isNetworkAvailable(activity)) {
              activity.showResourceDialog(R.string.mili_lottery_dialog_title,
                  R.string.try_acessnet,
                  R.string.mili_lottery_dialog_i_know_btn);
            } else {
              activity.showResourceDialog(R.string.mili_lottery_dialog_title,
                  R.string.mili_lottery_dialog_no_games,
                  R.string.mili_lottery_dialog_i_know_btn);
            }
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        if(pressed) {
          pressed = false;
        }
        break;
    }
    // Returning true for every event keeps the gesture coming to this view, so ACTION_UP arrives
    // to clear pressed.
    return true;
  }

  /**
   * Each run schedules the next with the current frameDelay, so an adjustDelay change takes effect
   * on the next frame.
   */
  @Override
  public void run() {
    postInvalidate();
    activity.uiHandler.postDelayed(this, frameDelay);
    MyLog.debug("lotteryActivity begain draw bitmap");
  }
}
