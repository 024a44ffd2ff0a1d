package com.xiaomi.channel.common.controls;

/**
 * Told by a year wheel which position was picked, and whether it is a year at all.
 */
public interface CompleteDetailsInfoActivity$Updater
{
  public void onYearChanged(boolean enabled, int position);
}
