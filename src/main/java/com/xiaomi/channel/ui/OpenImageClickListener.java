/*
 * Shows the picked image in ImageViewAndDownloadActivity, using attachmentPath as the file uri and
 * attachmentName in the type slot. attachmentPath must not be null, because new File(null) throws
 * NullPointerException.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class OpenImageClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  OpenImageClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(this.activity, ImageViewAndDownloadActivity.class);
    intent.setDataAndType(Uri.fromFile(new File(this.activity.attachmentPath)), this.activity.attachmentName);
    intent.putExtra("ext_doodle", false);
    this.activity.startActivity(intent);
  }
}
