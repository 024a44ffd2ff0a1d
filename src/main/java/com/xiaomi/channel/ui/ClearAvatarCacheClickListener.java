/*
 * Asks for confirmation before clearing the avatar cache. The positive button runs
 * AvatarFixer.ClearAvatarCacheTask through ClearAvatarCacheConfirmListener, and the negative
 * button only dismisses the dialog; both labels reuse the restore_buddies strings.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class ClearAvatarCacheClickListener implements View.OnClickListener {
  final FixAvatarsActivity activity;
  
  ClearAvatarCacheClickListener(FixAvatarsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    (new AlertDialog.Builder(this.activity)).setMessage(R.string.clear_avatar_cache_info).setPositiveButton(R.string.restore_buddies_positive, new ClearAvatarCacheConfirmListener(this)).setNegativeButton(R.string.restore_buddies_negative, new ClearAvatarCacheDismissListener(this)).create().show();
  }
}
