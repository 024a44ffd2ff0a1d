/*
 * Closes the activity's email provider dialog; it is posted with a short delay after a provider is
 * picked.
 */
package com.xiaomi.channel.ui;

class DismissDialogRunnable
  implements Runnable
{
  final EmailProviderClickListener holder;
  
  DismissDialogRunnable(EmailProviderClickListener holder)
  {
    this.holder = holder;
  }
  
  public void run()
  {
    this.holder.adapter.activity.emailDialog.dismiss();
  }
}
