/*
 * Click listener that starts SnsBindActivity for one fixed network type, using the context of the
 * message list item it was created for.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.sns.SnsBindActivity;

/**
 * The link in a system message telling that no weibo account is bound: starts binding one.
 */
class WeiboBindClickSpan implements View.OnClickListener {
  final MessageListItem listItem;

  WeiboBindClickSpan(MessageListItem listItem) {
    this.listItem = listItem;
  }

  @Override
  public void onClick(View v) {
    SnsBindActivity.start(listItem.context, "SINA_WEIBO");
  }
}
