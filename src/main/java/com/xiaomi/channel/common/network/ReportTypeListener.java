/*
 * List-item click handler that stores reportTypes[which] as the report type, which ReportTask
 * later posts as reportType; which must be a valid index into the array.
 */
package com.xiaomi.channel.common.network;

import android.content.DialogInterface;

final class ReportTypeListener implements DialogInterface.OnClickListener {

  final ActionParams reportParams;
  final String[] reportTypes;

  ReportTypeListener(final ActionParams reportParams, final String[] reportTypes) {
    this.reportParams = reportParams;
    this.reportTypes = reportTypes;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    reportParams.reportType = reportTypes[which];
  }

}
