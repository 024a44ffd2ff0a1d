package com.xiaomi.channel.common.controls.ImageViewer;

import com.xiaomi.channel.common.network.TransferListener;

/**
 * Downloads a URL to a local path and reports progress and results to the listener.
 */
public abstract interface AnimatedImageViewSwitcher$IImageDownloader {
  public abstract void download(String url,
                                String localUri, 
                                TransferListener listener);

  /**
   * Stops a download started for the same URL.
   */
  public abstract void cancel(String url);
}
