/*
 * Receives whether an asynchronous write, such as the one StreamWriteTask does, succeeded.
 */
package com.xiaomi.push.service;

public abstract interface ResultCallback
{
  public abstract void onResult(boolean succeeded);
}
