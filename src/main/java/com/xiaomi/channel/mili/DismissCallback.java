package com.xiaomi.channel.mili;

/**
 * The dialog dismiss callback.
 */
public interface DismissCallback {

  /**
   * Called when the award dialog is closed with the back key.
   */
  void onDismiss();
}
