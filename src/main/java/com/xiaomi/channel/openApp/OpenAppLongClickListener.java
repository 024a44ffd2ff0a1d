/*
 * Handles a long press on an incr app cell by recording statistic action 1090 for the dialog's
 * context and showing the app action dialog. Returning true consumes the press, so no click
 * follows.
 */
package com.xiaomi.channel.openApp;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class OpenAppLongClickListener implements View.OnLongClickListener {
    final OpenAppDialog dialog;
    final OpenAppInfo appInfo;

    OpenAppLongClickListener(OpenAppDialog dialog, OpenAppInfo appInfo) {
        this.dialog = dialog;
        this.appInfo = appInfo;
    }

    @Override
    public boolean onLongClick(View v) {
        MiliaoStatistic.recordAction(dialog.context, 1090);
        OpenAppUtils.showAppActionDialog(dialog.context, appInfo, false, true);
        return true;
    }
}
