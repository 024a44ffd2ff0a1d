/*
 * Asks for confirmation before optimizing the avatar folder. The positive button runs
 * AvatarFixer.FixAvatarsTask through FixAvatarsConfirmListener, and the negative button only
 * dismisses the dialog; both labels reuse the restore_buddies strings.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class FixAvatarsClickListener implements View.OnClickListener {
  final FixAvatarsActivity activity;
  
  FixAvatarsClickListener(FixAvatarsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    (new AlertDialog.Builder(this.activity)).setMessage(R.string.optimize_avatar_folder_info).setPositiveButton(R.string.restore_buddies_positive, new FixAvatarsConfirmListener(this)).setNegativeButton(R.string.restore_buddies_negative, new FixAvatarsDismissListener(this)).create().show();
  }
}
