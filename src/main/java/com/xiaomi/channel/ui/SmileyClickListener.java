/*
 * Sends a tapped smiley pack to the current buddy through the activity's static sendSmiley, using
 * the application context.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.smiley.model.SmileyPack;

class SmileyClickListener implements com.xiaomi.channel.common.smiley.SmileyClickListener {
    final ComposeMessageActivity activity;

    SmileyClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onSmileyClick(SmileyPack smileyPack) {
        ComposeMessageActivity.sendSmiley(this.activity.getApplicationContext(), smileyPack,
                this.activity.buddyEntry);
    }
}
