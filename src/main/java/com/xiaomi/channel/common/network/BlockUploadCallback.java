/*
 * Forwards one block's progress to the uploader's listener, shifted by the block's start offset so
 * counts cover the whole file; other events are dropped.
 */
package com.xiaomi.channel.common.network;

class BlockUploadCallback implements ProgressListener {
  final FileUploader uploader;
  final long blockOffset;

  BlockUploadCallback(FileUploader uploader, long offset) {
    this.uploader = uploader;
    this.blockOffset = offset;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onProgress(long curLen) {
    uploader.callback.onProgress(blockOffset + curLen);
  }

  @Override
  public void onComplete() {
  }

  @Override
  public void onError() {

  }
}
