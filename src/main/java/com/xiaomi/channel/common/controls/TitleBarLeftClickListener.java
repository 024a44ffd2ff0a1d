/*
 * Finishes the title bar's screen when its left button is clicked.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The default action of the title bar's left (back) button: closes the screen it is on.
 */
class TitleBarLeftClickListener implements View.OnClickListener {
    final TitleBarCommon titleBar;

    TitleBarLeftClickListener(TitleBarCommon titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        Context context = titleBar.getContext();
        // A context that is not an Activity itself, such as a wrapper around one, makes the click
        // do nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
