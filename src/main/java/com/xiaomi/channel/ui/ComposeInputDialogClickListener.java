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
  
  ComposeInputDialogClickListener(ComposeMessageActivity activty, View param1View, String param1String, int param1Int) {
    activity = activty;
    inputView = param1View;
    address = param1String;
    requestType = param1Int;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    // Read at click time, not construction time, so the text the user typed is used.
    String str = ((EditText)this.inputView.findViewById(R.id.input)).getText().toString();
    SmsUtils.sendSms(this.activity, this.address, str);
  }
}
