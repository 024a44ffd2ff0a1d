/*
 * Click handler that finishes the activity hosting the title bar.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;

class FinishClickListener implements android.view.View.OnClickListener {

    final TitleBarCommon titleBar;

    FinishClickListener(TitleBarCommon titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        Context context = this.titleBar.getContext();
        // A context that is not an Activity, such as a wrapper around one, makes the click do
        // nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

}
