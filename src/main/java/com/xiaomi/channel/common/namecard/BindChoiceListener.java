/*
 * Handles the choice made in a two-item binding dialog on the name card: item 0 opens the phone
 * binding screen, and item 1 opens the general binding screen for the card's entry. Both are
 * started with request code 6, so the card receives their result.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.controls.BindAccessActivity;
import com.xiaomi.channel.common.controls.BindAccessPhoneActivity;

class BindChoiceListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    BindChoiceListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The card's selected row is cleared before acting, and any other which value starts
        // nothing.
        activity.selectedIndex = -1;
        switch (which) {
        case 0:
            Intent intentPhone = new Intent(activity,
                    BindAccessPhoneActivity.class);
            activity.startActivityForResult(intentPhone,
                    6);
            break;
        case 1:
            Intent intent = new Intent(activity,
                    BindAccessActivity.class);
            intent.putExtra("ext_type",
                    "EM");
            intent.putExtra("ext_binded", false);
            intent.putExtra("ext_entry", activity.buddyDetail.entry);
            activity.startActivityForResult(intent,
                    6);
            break;
        }
    }
}
