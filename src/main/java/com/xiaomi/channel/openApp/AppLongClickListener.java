/*
 * Handles a long press on an app tile by opening the app action dialog, passing whether the
 * package type is "incr". When the SD card is unavailable nothing happens and false is returned,
 * so the long press is not consumed.
 */
package com.xiaomi.channel.openApp;

import android.view.View;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

class AppLongClickListener implements View.OnLongClickListener {
    final OpenAppInfo appInfo;
    final MiWorldOpenAppAdapter adapter;

    AppLongClickListener(MiWorldOpenAppAdapter adapter, OpenAppInfo appInfo) {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        boolean isIncr = "incr".equals(appInfo.packageType);
        if (!CommonUtils.isSdCardUnavailable()) {
            // Statistic 1090 is recorded only on the path that opens the dialog.
            MiliaoStatistic.recordAction(adapter.activity, 1090);
            OpenAppUtils.showAppActionDialog(adapter.activity, appInfo, true, isIncr);
            result = true;
        }
        return result;
    }
}
