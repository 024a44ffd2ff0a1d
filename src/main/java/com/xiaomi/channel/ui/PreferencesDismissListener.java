/*
 * Finishes the preferences activity whenever the dialog this listener is attached to is dismissed,
 * however that happens.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class PreferencesDismissListener implements DialogInterface.OnDismissListener {
    final PreferencesActivity activity;

    PreferencesDismissListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
