/*
 * Closes the float input screen with its composed content. After optional network and length
 * checks it lets insertReplyMention adjust the text. It then returns the smiley-converted text,
 * mention targets, wall item data, sync flag and attachment data as the activity result, hiding
 * the keyboard before finishing.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class SendFloatInputClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  SendFloatInputClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    boolean networkAvaiable = true;
    // The network is checked only when checkNetwork is set; otherwise sending goes ahead with no
    // connectivity test.
    if (this.activity.checkNetwork)
      networkAvaiable = CommonUtils.isNetworkAvailable(this.activity); 
    if (!networkAvaiable) {
      Toast.makeText(this.activity, R.string.reconnection_notification, 0).show();
      return;
    } 
    Editable editable = this.activity.inputEdit.getText();
    // The limit is checked on the raw length before the mention is inserted, so 140 characters
    // pass and 141 show the share_wall_tip toast with 140 filled in.
    if (editable.length() > 140) {
      Toast.makeText(this.activity, this.activity.getString(R.string.share_wall_tip, new Object[] { String.valueOf(140) }), 0).show();
      return;
    } 
    // Filters are cleared and insertReplyMention runs before the text is read, so the result carries the
    // prepared text.
    this.activity.inputEdit.setFilters(new InputFilter[0]);
    this.activity.insertReplyMention(editable);
    Intent intent = new Intent();
    intent.putExtra("result_text", SmileyParser.getInstance().replaceSymbols(editable.toString(), 1).toString());
    intent.putExtra("result_at_targets", this.activity.atTargets.toString());
    intent.putExtra("result_wall_item_data", this.activity.wallItemData);
    intent.putExtra("result_sync_sina_flag", this.activity.getSyncSinaFlag());
    intent.putExtra("result_attachment", this.activity.attachment);
    intent.putExtra("result_image_path", this.activity.attachmentPath);
    // -1 is RESULT_OK, so the caller receives these extras as a successful result.
    this.activity.setResult(-1, intent);
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.inputEdit.getWindowToken(), 0);
    this.activity.finish();
  }
}
