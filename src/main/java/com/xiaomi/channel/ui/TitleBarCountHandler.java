/*
 * Updates the title bar's left button badge from messages whose what equals
 * TitleBar.instanceCount, taking arg1 as the count; all other messages are ignored.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TitleBarCountHandler extends Handler {
    final TitleBar titleBar;

    TitleBarCountHandler(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TitleBar.instanceCount) {
            // A positive count shows the badge and switches the button to rightIconRes. For
            // example, 5 shows "5" and 150 shows an ellipsis. Zero or a negative count hides the
            // badge and restores leftIconRes.
            if (msg.arg1 > 0) {
                titleBar.leftButton.setImageResource(titleBar.rightIconRes);
                titleBar.leftCountView.setVisibility(View.VISIBLE);
                if (msg.arg1 <= 99) {
                    titleBar.leftCountView.setText(String.valueOf(msg.arg1));
                } else {
                    titleBar.leftCountView.setText("…");
                }
            } else {
                titleBar.leftCountView.setVisibility(View.GONE);
                titleBar.leftButton.setImageResource(titleBar.leftIconRes);
            }
        }
    }
}
