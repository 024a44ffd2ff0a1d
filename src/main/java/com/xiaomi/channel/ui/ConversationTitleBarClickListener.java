/*
 * Routes clicks to ConversationTitleBar.handleClick, passing the clicked view so one listener can
 * serve several title bar views.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ConversationTitleBarClickListener implements View.OnClickListener {

    final ConversationTitleBar bar;

    ConversationTitleBarClickListener(ConversationTitleBar ctb) {
        bar = ctb;
    }

    @Override
    public void onClick(View v) {
        bar.handleClick(v);
    }
}
