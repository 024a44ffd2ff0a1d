package com.xiaomi.push.service;

class TaskLoop
  implements Runnable
{
  final XMPushService service;

  TaskLoop(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  public void run()
  {
    try
    {
      while (true)
      {
        ServiceTask localServiceTask = this.service.taskQueue.take();
        if (localServiceTask.shouldStop())
          return;
        localServiceTask.execute();
      }
    }
    catch (InterruptedException localInterruptedException)
    {
    }
  }
}
