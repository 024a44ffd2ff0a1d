/*
 * Opens NameCardActivity when clicked. It passes the name of the account returned by
 * XiaoMiAccount.getInstance as the account extra, and starts the activity from the list item's
 * context.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.account.XiaoMiJID;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.namecard.NameCardActivity;

class NameCardAccountClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  
  NameCardAccountClickListener(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void onClick(View v) {
    XiaoMiJID account = XiaoMiAccount.getInstance(listItem.context);
    String accountText = account.getAccountName();
    Intent intent = new Intent(listItem.context, NameCardActivity.class);
    intent.putExtra("account", accountText);
    listItem.context.startActivity(intent);
  }
}
