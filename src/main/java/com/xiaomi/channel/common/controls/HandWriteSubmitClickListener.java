/*
 * If the text field holds any text, asks the user to confirm clearing it through
 * ClearClickListener and stops. With an empty field, the activity switches straight to mode 1.
 */
package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class HandWriteSubmitClickListener
  implements View.OnClickListener
{
  final AbstractHandWriteActivity activity;
  
  HandWriteSubmitClickListener(AbstractHandWriteActivity paramAbstractHandWriteActivity)
  {
    this.activity = paramAbstractHandWriteActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (!TextUtils.isEmpty(this.activity.textInput.getText().toString()))
    {
      this.activity.showConfirmDialog(ResourceIds.confirmClearText, new ClearClickListener(this));
      return;
    }
    this.activity.setMode(1);
  }
}
