/*
 * List dialog listener that maps the tapped row to a school search: row 0 goes through
 * NameCardActivity.access$7400 and row 1 through startHighSchoolActivity, each with an empty
 * string, while any other row does nothing.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

/**
 * Opens the search for the chosen kind of school: 0 a university, 1 a high school.
 */
class TextChoiceListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;

    TextChoiceListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            NameCardActivity.access$7400(activity, "");
            break;
        case 1:
            activity.startHighSchoolActivity("");
            break;
        }
    }
}
