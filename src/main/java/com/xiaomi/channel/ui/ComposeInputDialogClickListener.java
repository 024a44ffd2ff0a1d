package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

/**
 * Reads the dialog's text field and sends it as an SMS (status 11, STATUS_SMS_UNSENT) to address:
 * the system SMS composer opens with the text.
 */
class ComposeInputDialogClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final String address;
  
  final View inputView;
  
  final int requestType;
  
  ComposeInputDialogClickListener(ComposeMessageActivity activity, View inputView, String address, int requestType) {
    this.activity = activity;
    this.inputView = inputView;
    this.address = address;
    this.requestType = requestType;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Read at click time, not construction time, so the text the user typed is used.
    String text = ((EditText)this.inputView.findViewById(R.id.input)).getText().toString();
    SmsUtils.sendSms(this.activity, this.address, text);
  }
}
