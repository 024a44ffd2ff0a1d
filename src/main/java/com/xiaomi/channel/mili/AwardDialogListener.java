/*
 * Handles clicks in the award dialog. Pressing details does one of three things, depending on the
 * checkbox: it shares the award and opens the award list, it asks the user to bind a third-party
 * account, or it just opens the list. It reads the dialog's package-visible fields directly.
 */
package com.xiaomi.channel.mili;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class AwardDialogListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  final AwardDialog dialog;

  AwardDialogListener(final AwardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    // Binds an account only when the box turns checked on a dialog that was not opened checked.
    if (!this.dialog.selectChecked && isChecked) {
      final CommonApplication application = AppGlobals.getApplication();
      final String accountType = application.getThirdPartyType();
      application.getSnsManager().bindAccount(this.dialog.activity, accountType);
    }
  }

  @Override
  public void onClick(final View view) {
    final int id = view.getId();
    // Only the details button acts; a click from the checkbox, which shares this listener, does
    // nothing here.
    if (id == R.id.details_btn) {
      MiliaoStatistic.recordStatistic(this.dialog.activity, 3004);
      if (this.dialog.selectCheckBox.isChecked()) {
        // Checked now and at construction: share first, then open the list for a result and close.
        // Checked now but not at construction: start account binding and leave the dialog open.
        if (this.dialog.selectChecked) {
          MiliaoStatistic.recordStatistic(this.dialog.activity, 3003);
          // 在跳转之前, 进行分享微博操作
          final ShareCardWeiboTask shareTask = new ShareCardWeiboTask(this.dialog.activity, this.dialog.awardIcon, this.dialog.shareText);
          AsyncTaskUtils.executeTask(shareTask, new Void[] {});
          final Intent intent = new Intent(this.dialog.activity,
              MyAwardListActivity.class);
          this.dialog.activity.startActivityForResult(intent, LotteryActivity.sStatusCode);
          this.dialog.dismiss();
        } else {
          final CommonApplication application = AppGlobals.getApplication();
          final String accountType = application.getThirdPartyType();
          application.getSnsManager().bindAccount(this.dialog.activity, accountType);
        }
      } else {
        final Intent intent = new Intent(this.dialog.activity,
            MyAwardListActivity.class);
        this.dialog.activity.startActivityForResult(intent, LotteryActivity.sStatusCode);
        this.dialog.dismiss();
      }
    }
  }
}
