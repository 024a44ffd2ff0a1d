/*
 * Runs queued service tasks one at a time and blocks while the queue is empty.
 */
package com.xiaomi.push.service;

class TaskLoop
  implements Runnable
{
  final XMPushService service;

  TaskLoop(XMPushService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    // An interrupt while waiting on the queue also ends run, silently.
    try
    {
      while (true)
      {
        ServiceTask task = this.service.taskQueue.take();
        // A stop task ends the loop without its execute being run.
        if (task.shouldStop())
          return;
        task.execute();
      }
    }
    catch (InterruptedException e)
    {
    }
  }
}
