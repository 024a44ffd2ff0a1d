/*
 * Toggles the password field between masked and visible text and relabels the toggle to match.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class PasswordVisibilityToggleListener
  implements View.OnClickListener
{
  final InviteEmailFriendActivity activity;
  final TextView toggleView;
  
  PasswordVisibilityToggleListener(InviteEmailFriendActivity activity, TextView toggleView)
  {
    this.activity = activity;
    this.toggleView = toggleView;
  }
  
  public void onClick(View v)
  {
    // The cursor position is saved here and put back after the input type changes, so the cursor
    // does not jump.
    int i = this.activity.passwordInput.getSelectionStart();
    this.activity.showPassword = (true ^ this.activity.showPassword);
    if (this.activity.showPassword) {
      // 144 is the Android visible-password variation. 129, below, is the text class plus the
      // password variation, which masks the characters.
      this.activity.passwordInput.setInputType(144);
    } else {
      this.activity.passwordInput.setInputType(129);
    }
    this.activity.passwordInput.setSelection(i);
    this.toggleView.setText(this.activity.showPassword ? R.string.hide : R.string.show);
  }
}
