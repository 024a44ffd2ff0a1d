/*
 * Callback contract for tracking file transfers: recording per-path stats and results by transfer
 * type, querying a target's state, and pausing, resuming or clearing transfers. When a callback is
 * registered, MediaTypes.httpGet calls clearTransfersBefore after each GET.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;

public interface TransferCallback {
  
  void recordTransferStats(
      final int transferType,
      final String path,
      final long fileSize, final long timeSpent,
      final Context context);

  void recordTransferResult(
      final int transferType,
      final String path,
      final boolean success,
      final Context context
      );

  void clearTransfers(final Context context);

  void clearTransfersBefore(final Context context, long time);

  boolean isTransferring(final String target);

  int getTransferState(final String target);

  void resumeTransfers(final Context context);

  boolean hasPendingTransfers(final Context context);

  boolean isCompleted(final String target);

  void pauseTransfers(final Context context);

}
