/*
 * Wires one list row's radio button to the activity's selectMember, passing the row view, that
 * row's radio button and the member captured when the row was bound.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel.data.GroupMember;

class EditRadioClickListener implements android.view.View.OnClickListener{

    final MemberListAdapter adapter;
    final View view ;
    final BigGroupMemberActivity.Holder holder ;
    final GroupMember member ;
    /**
     * The row is fixed at construction, which is why the adapter builds a new listener on every
     * bind of a recycled row.
     */
    EditRadioClickListener (MemberListAdapter adapter, View view, BigGroupMemberActivity.Holder holder, GroupMember member){
        this.adapter = adapter ;
        this.view = view ;
        this.holder = holder ;
        this.member = member ;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activity.selectMember(this.view, this.holder.editRadio,this.member);
    }
}
