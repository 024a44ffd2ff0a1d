package com.xiaomi.channel.ui;

/**
 * Closes the provider dialog after the selection delay.
 */
class DismissDialogRunnable
  implements Runnable
{
  final EmailProviderClickListener holder;
  
  DismissDialogRunnable(EmailProviderClickListener paramEmailProviderClickListener)
  {
    this.holder = paramEmailProviderClickListener;
  }
  
  public void run()
  {
    this.holder.adapter.activity.emailDialog.dismiss();
  }
}
