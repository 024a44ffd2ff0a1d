/*
 * Confirm-button handler that submits the activity's stored external id as type 2 or 3, which
 * BindAccountTask treats as removing a phone or email entry.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

class BindAccessConfirmListener
  implements DialogInterface.OnClickListener
{
  final BindAccessActivity activity;
  
  BindAccessConfirmListener(BindAccessActivity paramBindAccessActivity)
  {
    this.activity = paramBindAccessActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // "PH" in any letter case gives type 2; every other access type gives 3.
    this.activity.submitBind(this.activity.externalId, this.activity.accessType.equalsIgnoreCase("PH") ? 2 : 3);
  }
}
