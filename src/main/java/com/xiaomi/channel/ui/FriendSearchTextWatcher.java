/*
 * Drives friend search from a text field. Every change updates the search footer; an empty keyword
 * turns blocked mode off, and a non-empty keyword turns it on and filters the buddy adapter.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class FriendSearchTextWatcher implements TextWatcher {
  final FriendActivity activity;
  
  FriendSearchTextWatcher(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void afterTextChanged(Editable s) {}
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // A null or empty sequence becomes "", so the footer and the filter never receive null.
    String keyword = TextUtils.isEmpty(s) ? "" : s.toString();
    this.activity.updateSearchFooter(keyword);
    if (TextUtils.isEmpty(keyword)) {
      this.activity.setBlockedMode(false);
    } else {
      this.activity.setBlockedMode(true);
      this.activity.buddyAdapter.applyFilter(keyword);
    } 
  }
}
