package com.xiaomi.channel.common.controls;

import android.view.MotionEvent;

public abstract interface ClickPreventableGallery$ClickableGalleryItemView
{
  /**
   * Receives the touch event for a gallery item.
   */
  public abstract void onItemTouched(MotionEvent event);
}
