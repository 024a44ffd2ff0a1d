/*
 * Upload listener for the saved award card: it deletes the file when the upload starts and again
 * when it completes, and ignores progress and error events.
 */
package com.xiaomi.channel.mili;

import com.xiaomi.channel.common.network.ProgressListener;

import java.io.File;

class ShareCardFileCallback implements ProgressListener {
  final File file;


  ShareCardFileCallback(ShareCardWeiboTask owner, File file) {
    this.owner = owner;
    this.file = file;
  }


  @Override
  public void onProgress(long current) {
  }


  @Override
  public void onComplete() {
    file.delete();
  }


  @Override
  public void onError() {
  }


  @Override
  public void onStart() {
    file.delete();
  }


  final ShareCardWeiboTask owner;
}
