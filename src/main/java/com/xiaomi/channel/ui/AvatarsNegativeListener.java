/*
 * Dismisses the dialog when the button is pressed and does nothing else; it keeps the
 * PreferencesActivity it was built with.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class AvatarsNegativeListener implements android.content.DialogInterface.OnClickListener
{

    AvatarsNegativeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final PreferencesActivity activity;
}
