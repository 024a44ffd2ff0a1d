/*
 * Writes the index of the tapped list entry into the activity's shared selectedChoice field, where
 * GenderConfirmListener reads it when the dialog is confirmed.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

/**
 * Remembers the tapped gender until the dialog is confirmed: 0 male, 1 female.
 */
class GenderChoiceListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;

    GenderChoiceListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedChoice = which;
    }
}
