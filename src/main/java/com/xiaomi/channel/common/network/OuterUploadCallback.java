/*
 * Forwards progress and errors of a request sent from offset zero to the uploader's listener
 * unchanged; start and complete events are dropped.
 */
package com.xiaomi.channel.common.network;

class OuterUploadCallback implements ProgressListener {
  final FileUploader uploader;
  OuterUploadCallback(FileUploader uploader){
    this.uploader = uploader;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onProgress(long curLen) {
    uploader.callback.onProgress(curLen);
  }

  @Override
  public void onComplete() {
  }

  @Override
  public void onError() {
    uploader.callback.onError();
  }
}
