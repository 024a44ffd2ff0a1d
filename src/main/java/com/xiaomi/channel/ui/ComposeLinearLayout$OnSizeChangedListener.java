package com.xiaomi.channel.ui;

/**
 * Callback for ComposeLinearLayout size changes, giving new and old dimensions.
 */
public abstract interface ComposeLinearLayout$OnSizeChangedListener
{
  public abstract void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
}
