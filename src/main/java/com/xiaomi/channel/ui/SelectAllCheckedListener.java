/*
 * Select-all toggle for email contacts. It rebuilds selectedEmails from scratch, then redraws the
 * rows and updates the count.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

import com.xiaomi.channel.sync.MatchedContact;
import com.xiaomi.channel.util.MLPreferenceUtils;

class SelectAllCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
  final InviteEmailFriendListActivity activity;
  
  SelectAllCheckedListener(InviteEmailFriendListActivity activity)
  {
    this.activity = activity;
  }
  
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Clearing first means that unchecking deselects everything and checking leaves only the
    // current contacts' addresses.
    this.activity.selectedEmails.clear();
    if (isChecked)
    {
      for (MatchedContact contact : this.activity.contacts) {
        this.activity.selectedEmails.add(contact.email);
      }
    }
    else
    {
      // This preference flag is written only when the box is unchecked.
      MLPreferenceUtils.putBoolean2(this.activity, "select_all_email_contacts", true);
    }
    this.activity.adapter.notifyDataSetChanged();
    this.activity.refreshCount();
  }
}
