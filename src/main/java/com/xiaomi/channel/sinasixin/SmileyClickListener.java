/*
 * Each click builds a new smiley dialog bound to the compose editor, stores it on the activity and
 * shows it.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

import com.xiaomi.channel.common.smiley.SmileyDialog;

class SmileyClickListener implements View.OnClickListener {
    final SinaComposeActivity activity;

    SmileyClickListener(SinaComposeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.smileyHelper = new SmileyDialog(activity, activity.editor);
        activity.smileyHelper.show();
    }
}
