/*
 * Only dismisses the dialog on the button press; it keeps the PreferencesActivity it was built
 * with.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class CleanSdcardNegativeListener implements android.content.DialogInterface.OnClickListener
{

    CleanSdcardNegativeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final PreferencesActivity activity;
}
