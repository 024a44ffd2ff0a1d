/*
 * Gallery that steps at most one item per fling and tracks whether a touch changed the selection.
 * dispatchTouchEvent records the selected position at touch down and sets clickPrevented at touch
 * up if the position moved; onFling reads that flag. onScroll stamps the time, and onLayout skips
 * relayout within 250 ms of the last scroll.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ClickPreventableGallery extends Gallery {
  private int selectedPosition = -1;
  private long lastScrollTime;
  private GestureDetector gestureDetector;
  private boolean clickPrevented = false;

  public ClickPreventableGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Receives every touch event from dispatchTouchEvent.
    gestureDetector = new GestureDetector(new GalleryTapListener(this));
  }

  private boolean isRightward(MotionEvent e1, MotionEvent e2) {
    return e2.getX() > e1.getX();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The flag resets at each touch down, so it only ever describes the current gesture.
    if(event.getAction() == MotionEvent.ACTION_DOWN){
      selectedPosition = getSelectedItemPosition();
      clickPrevented = false;
    }else if(event.getAction() == MotionEvent.ACTION_UP){
      if(selectedPosition != getSelectedItemPosition())
        clickPrevented=true;
    }
    gestureDetector.onTouchEvent(event);
    // Events go straight to this view's onTouchEvent, and super.dispatchTouchEvent is never
    // called.
    return onTouchEvent(event);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (!clickPrevented)
      onKeyDown(isRightward(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT,
          null);
    return  true;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Math.abs makes the elapsed time count the same in either direction. A layout request
    // arriving within 250 ms of a scroll is dropped.
    if(Math.abs(SystemClock.uptimeMillis()-lastScrollTime)>250){
      super.onLayout(changed, l, t, r, b);
    }
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    lastScrollTime=SystemClock.uptimeMillis();
    return super.onScroll(e1, e2, distanceX, distanceY);
  }


  public abstract interface ClickableGalleryItemView
  {
    public abstract void onItemTouched(MotionEvent event);
  }
}
