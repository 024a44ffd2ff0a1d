/*
 * Runnable that writes the entered signature into the Me screen's intro view through
 * SmileyParser.setSmileyText. It reaches the activity through its callback and listener owners and
 * touches a view, so it must run on the UI thread.
 */
package com.xiaomi.channel.ui;

import android.widget.TextView;

import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel_mface.R;

class SignatureTextUpdater implements Runnable {
    final SignatureResultCallback owner;
    final String text;

    SignatureTextUpdater(SignatureResultCallback owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        TextView intro = (TextView) owner.owner.activity.findViewById(R.id.intro);
        SmileyParser.setSmileyText(intro, text);
    }

}
