/*
 * Click handler for clearing the input text. If the editor holds text, it shows a confirmation
 * dialog whose OK button empties the editor through ClearConfirmListener; cancel only closes the
 * dialog.
 */
package com.xiaomi.channel.common.audio;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

class ClearTextListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  ClearTextListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // An empty editor gets no dialog, so nothing happens.
    if (!TextUtils.isEmpty(activity.inputEditor.getText())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(StringIds.clearTextConfirm);
      builder.setPositiveButton(StringIds.ok, new ClearConfirmListener(this));
      builder.setNegativeButton(StringIds.cancel, null);
      builder.show();
    }
  }
}
