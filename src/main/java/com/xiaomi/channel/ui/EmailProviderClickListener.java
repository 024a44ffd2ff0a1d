/*
 * Handles a tap on a provider row. It moves the selection, shows the chosen provider's name,
 * redraws the list and closes the dialog 100 ms later.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.RadioButton;

class EmailProviderClickListener
  implements View.OnClickListener
{
  final EmailProviderAdapter adapter;
  final int position;
  final RadioButton radioButton;
  
  EmailProviderClickListener(EmailProviderAdapter adapter, int position, RadioButton radioButton)
  {
    this.adapter = adapter;
    this.position = position;
    this.radioButton = radioButton;
  }
  
  public void onClick(View v)
  {
    // Tapping the row that is already selected does nothing.
    if (this.adapter.activity.selectedProviderIndex != this.position)
    {
      // A negative index means nothing was chosen yet, so there is no earlier button to uncheck.
      if (this.adapter.activity.selectedProviderIndex >= 0) {
        this.adapter.activity.providerRadio.setChecked(false);
      }
      this.adapter.activity.selectedProviderIndex = this.position;
      this.radioButton.setChecked(true);
      this.adapter.activity.chooseEmailView.setText(this.adapter.activity.supportedEmails[this.adapter.activity.selectedProviderIndex]);
      // The redraw makes every visible row recompute its check from the new index.
      this.adapter.notifyDataSetChanged();
      this.adapter.activity.handler.postDelayed(new DismissDialogRunnable(this), 100L);
    }
  }
}
