/*
 * Handles clicks on a member row's avatar, name and id. Outside edit mode it opens that member's
 * name card. In edit mode it selects the member instead.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.GroupMember;

class ItemClickListener  implements android.view.View.OnClickListener {
    final MemberListAdapter adapter;
    final GroupMember member ;
    final View view ;
    final BigGroupMemberActivity.Holder holder ;
    
    ItemClickListener(MemberListAdapter adapter,GroupMember member,View view,BigGroupMemberActivity.Holder holder){
          this.adapter = adapter ;
          this.member = member ;
          this.view = view ;
          this.holder = holder ;
    }
  
      @Override
      public void onClick(View view) {
          // A null member makes the click do nothing.
          if (this.member != null) {
              if (!this.adapter.activity.editMode) {
                  // The stored bare account is turned into its full form before it is passed as
                  // the "account" extra.
                  String account = JIDUtils.toFullAccount(this.member.getAccount());
                  Intent intent = new Intent(this.adapter.activity, NameCardActivity.class);
                  intent.putExtra("account", account);
                  intent.putExtra("refer", "a");
                  this.adapter.activity.startActivity(intent);
              } else {
                  // Uses the row view and holder captured at bind time, not the clicked view
                  // passed to onClick.
                  this.adapter.activity.selectMember(this.view,this.holder.editRadio, this.member);
              }
          }
      }
}
