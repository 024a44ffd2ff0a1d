/*
 * A task whose only effect is to end TaskLoop's run when it is taken from the queue.
 */
package com.xiaomi.push.service;

class StopLoopTask extends ServiceTask
{
  final XMPushService service;

  StopLoopTask(XMPushService service)
  {
    this.service = service;
  }

  @Override
  boolean shouldStop()
  {
    return true;
  }
}
