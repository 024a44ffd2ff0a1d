/*
 * Runs on the UI thread after the user-status query to hide loading and redraw the title bar.
 */
package com.xiaomi.channel.ui.bigGroup;

class UpdateUiRunnable
  implements Runnable
{
  final LoadGroupRunnable loader;

  UpdateUiRunnable(LoadGroupRunnable loader)
  {
    this.loader = loader;
  }

  public void run()
  {
    this.loader.activity.setLoadingVisible(loader.activity, false);
    this.loader.activity.updateTitleBar();
  }
}
