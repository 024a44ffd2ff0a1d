/*
 * Opens the float input's attachment in ImageViewAndDownloadActivity, passing attachment.url in
 * the MIME type slot and ext_doodle set to false.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

class OpenAttachmentClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  OpenAttachmentClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(this.activity, ImageViewAndDownloadActivity.class);
    // A non-empty attachment.title is used as the local file path. Otherwise the path comes from
    // the clicked view's tag, which must hold a String, and attachment.attachmentId is added under
    // ext_download_attachment_id.
    if (!TextUtils.isEmpty(this.activity.attachment.title)) {
      intent.setDataAndType(Uri.fromFile(new File(this.activity.attachment.title)), this.activity.attachment.url);
    } else {
      intent.setDataAndType(Uri.fromFile(new File((String)v.getTag())), this.activity.attachment.url);
      intent.putExtra("ext_download_attachment_id", this.activity.attachment.attachmentId);
    } 
    intent.putExtra("ext_doodle", false);
    this.activity.startActivity(intent);
  }
}
