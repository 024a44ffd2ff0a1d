/*
 * Scrolls the chat list to the bottom after older messages load.
 */
package com.xiaomi.channel.ui.bigGroup;

class RefreshMessagesRunnable
  implements Runnable
{
  final MucMessageHandler handler;

  RefreshMessagesRunnable(MucMessageHandler handler)
  {
    this.handler = handler;
  }

  public void run()
  {
    this.handler.activity.scrollToBottom();
  }
}
