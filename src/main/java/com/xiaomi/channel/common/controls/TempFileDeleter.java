/*
 * Transfer listener that deletes the file at a fixed path and logs whether the deletion succeeded.
 * It does this both when the transfer starts (onStart2) and when it completes, and ignores
 * messages and progress.
 */
package com.xiaomi.channel.common.controls;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;

final class TempFileDeleter
  implements TransferListener
{
  final String path;
  
  TempFileDeleter(String paramString)
  {
    this.path = paramString;
  }
  
  @Override
  public void onComplete()
  {
    // File.delete also returns false when the file does not exist, so a path that is already gone
    // logs the failure line.
    if (new File(this.path).delete())
    {
      MyLog.info("BackgroundSelectActivity's " + this.path + " deleted successfully");
      return;
    }
    MyLog.error("error: BackgroundSelectActivity's " + this.path + " deleted in failure");
  }
  
  @Override
  public void onMessage(String paramString) {}
  
  @Override
  public void onProgress(long paramLong1, long paramLong2) {}
  
  @Override
  public void onStart2()
  {
    if (new File(this.path).delete())
    {
      MyLog.info("BackgroundSelectActivity's " + this.path + " deleted successfully");
      return;
    }
    MyLog.error("error: BackgroundSelectActivity's " + this.path + " deleted in failure");
  }
}
