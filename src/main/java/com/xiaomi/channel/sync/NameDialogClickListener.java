/*
 * Handles the group-name dialog's button. It records a statistics action that depends on which
 * button was pressed, then starts a GroupCreateTask with the typed name.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.xiaomi.channel.common.utils.StatisticUtils;

import java.util.Collection;

class NameDialogClickListener implements DialogInterface.OnClickListener {
    final EditText nameInput;
    final Activity activity;
    final Collection members;
    final ResultCallback callback;
    final GroupManager outer;
    NameDialogClickListener(GroupManager outer,EditText nameInput, Activity activity, Collection members,
            ResultCallback callback) {
        this.outer = outer;
        this.nameInput = nameInput;
        this.activity = activity;
        this.members = members;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The typed text is read only for the positive button. Any other button passes an empty
        // name on to the task.
        String name = "";
        if (which == DialogInterface.BUTTON_POSITIVE) {
            name = nameInput.getText().toString();
            StatisticUtils.recordAction(outer.context, 2027);
        } else {
            StatisticUtils.recordAction(outer.context, 2028);
        }
        // The listener itself is given to the task, which gets the members, activity and callback
        // through these fields.
        new GroupCreateTask(this).execute(name);
    }
}
