/*
 * Result of group creation: onComplete receives the error code and new group id.
 */
package com.xiaomi.channel.sync;

public interface ResultCallback {
  void onComplete(int error, long groupId);

  void onCancel();
}
