/*
 * Runs on the confirm button of the gender dialog: it compares the choice that
 * GenderChoiceListener stored in the activity with the index checked when the dialog opened and,
 * if they differ, runs an EditFieldTask in the background carrying the item and the new value.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * Saves the chosen gender as "M" or "F". Nothing is sent when no choice was tapped or the choice
 * is the one already checked.
 */
class GenderConfirmListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    final int checkedIndex;
    final CardKey item;

    GenderConfirmListener(NameCardActivity activity, int checkedIndex, CardKey item) {
        this.activity = activity;
        this.checkedIndex = checkedIndex;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A selectedChoice of -1 sends nothing; e.g. with checkedIndex 0, a tap on 1 sends the
        // female value, while tapping 0 again sends nothing.
        if (activity.selectedChoice != -1 && activity.selectedChoice != checkedIndex) {
            EditFieldTask task = new EditFieldTask(activity);
            task.item = item;
            // Any choice other than 0 maps to the female value.
            task.newValue = activity.selectedChoice == 0 ? BuddyEntry.GENDER_MALE : BuddyEntry.GENDER_FEMALE;
            AsyncTaskUtils.executeTask(task, new Void[0]);
        }
    }
}
