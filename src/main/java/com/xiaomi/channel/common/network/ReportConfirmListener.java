/*
 * Click handler that starts a ReportTask for the stored activity and ActionParams. The task reads
 * reportParams only when it runs, so changes made to it before the click are sent.
 */
package com.xiaomi.channel.common.network;

import android.app.Activity;
import android.content.DialogInterface;

final class ReportConfirmListener implements DialogInterface.OnClickListener {

  final Activity activity;
  final ActionParams reportParams;

  ReportConfirmListener(final Activity activity, final ActionParams reportParams) {
    this.activity = activity;
    this.reportParams = reportParams;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    new ReportTask(activity, reportParams).execute();
  }
}
