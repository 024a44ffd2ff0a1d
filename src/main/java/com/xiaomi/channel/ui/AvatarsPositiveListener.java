/*
 * On a dialog button press, starts a ClearAvatarCacheTask for the held activity with an empty
 * argument array. A new task is built for each press because an AsyncTask instance can be executed
 * only once.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.AvatarFixer;

class AvatarsPositiveListener implements android.content.DialogInterface.OnClickListener
{

    AvatarsPositiveListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new AvatarFixer.ClearAvatarCacheTask(activity).execute(new Void[0]);
    }

    final PreferencesActivity activity;
}
