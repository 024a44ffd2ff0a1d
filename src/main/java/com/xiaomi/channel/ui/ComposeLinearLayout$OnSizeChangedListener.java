package com.xiaomi.channel.ui;

/**
 * Callback for ComposeLinearLayout size changes, giving new and old dimensions.
 */
public abstract interface ComposeLinearLayout$OnSizeChangedListener
{
  public abstract void onSizeChanged(int w, int h, int oldw, int oldh);
}
