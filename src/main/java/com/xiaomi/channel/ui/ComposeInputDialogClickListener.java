package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.channel_mface.R;

/**
 * Reads the dialog's text field and sends it as a type 11 message to address with the stored
 * request type.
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
    this.activity.sendMessage(11, this.address, 0, this.requestType, str);
  }
}
