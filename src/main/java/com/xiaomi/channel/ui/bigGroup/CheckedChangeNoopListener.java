/*
 * Checked-state listener for message list rows that ignores every change; it never reads the
 * adapter it keeps.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.CompoundButton;

class CheckedChangeNoopListener implements CompoundButton.OnCheckedChangeListener {
    final MucMsgListAdapter adapter;

    CheckedChangeNoopListener(MucMsgListAdapter mucMsgListAdapter) {
        this.adapter = mucMsgListAdapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }
}
