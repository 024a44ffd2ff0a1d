/*
 * Handles confirming the preference step of the introduction. It saves the contact-match choice
 * and may create a launcher shortcut. It then moves on to the intro pager, finishes, or shows the
 * loading view. When contact upload is on it also starts account initialization, and it records
 * statistics from the checkbox states.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class IntroductionClickListener
  implements View.OnClickListener
{
  final IntroductionActivity activity;
  final CheckBox firstCheckBox;
  final CheckBox secondCheckBox;
  
  IntroductionClickListener(IntroductionActivity activity, CheckBox firstCheckBox, CheckBox secondCheckBox)
  {
    this.activity = activity;
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
  }
  
  public void onClick(View v)
  {
    // The first checkbox only counts when contact upload is offered; otherwise matchContacts is
    // left unchanged.
    if (this.activity.uploadContactEnabled) {
      ChannelLauncherActivity.registerContainer.matchContacts = this.firstCheckBox.isChecked();
    }
    if ((this.activity.createShortcutEnabled) && (this.secondCheckBox.isChecked())) {
      CommonUtils.createShortcut(this.activity, new Intent(this.activity, ChannelLauncherActivity.class), this.activity.getString(R.string.miliao), R.drawable.logo, true);
    }
    // The intro pages come first. Finishing is reached only when they are disabled and the account
    // is already initialized.
    if (CommonUtils.isIntroductionEnabled(this.activity))
    {
      this.activity.userPrefView.setVisibility(View.INVISIBLE);
      this.activity.pagingControl.setVisibility(View.VISIBLE);
    }
    else if (this.activity.accountInitialized)
    {
      this.activity.finish();
    }
    else
    {
      this.activity.userPrefView.setVisibility(View.GONE);
      this.activity.loadingView.setVisibility(View.VISIBLE);
    }
    // Started after the view switch, so the pager or loading view is already showing when the task
    // begins.
    if (this.activity.uploadContactEnabled) {
      new IntroductionActivity.InitAccountTask(this.activity).execute(new Void[0]);
    }
    // Statistics are recorded only while pattern is below 255.
    if ((ChannelLauncherActivity.registerContainer != null) && (ChannelLauncherActivity.registerContainer.pattern < 255))
    {
      MiliaoStatistic.recordTask(9015, this.activity);
      if (this.firstCheckBox.isChecked()) {
        MiliaoStatistic.recordTask(9024, this.activity);
      }
      if (this.secondCheckBox.isChecked()) {
        MiliaoStatistic.recordTask(9016, this.activity);
      }
    }
  }
}
