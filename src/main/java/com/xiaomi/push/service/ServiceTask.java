/*
 * Base of queued work: execute does nothing and shouldStop returns false unless a subclass
 * overrides them.
 */
package com.xiaomi.push.service;

public class ServiceTask
{
  void execute()
  {
  }

  boolean shouldStop()
  {
    return false;
  }
}
