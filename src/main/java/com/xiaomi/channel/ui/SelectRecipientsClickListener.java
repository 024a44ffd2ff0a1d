/*
 * Opens RecipientsSelectActivity for a result, passing three type values, each paired with mode 1
 * at the same index of the two arrays.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class SelectRecipientsClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  SelectRecipientsClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // An empty array removes every InputFilter from the edit field before the picker opens.
    this.activity.inputEdit.setFilters(new InputFilter[0]);
    MiliaoStatistic.recordAction(this.activity, 2010);
    Intent intent = new Intent(this.activity, RecipientsSelectActivity.class);
    intent.putExtra("extra_selected_types", new int[] { 2, 5, 4 });
    intent.putExtra("extra_selected_modes", new int[] { 1, 1, 1 });
    // DEFAULT_MAX_SELECTION serves as the request code, so the returned result has to be matched
    // against that same constant.
    this.activity.startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
  }
}
