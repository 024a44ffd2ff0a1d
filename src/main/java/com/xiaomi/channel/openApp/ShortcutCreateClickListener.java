/*
 * Positive-button handler for OpenAppUtils.showAddShortcutConfirm. It asks the launcher to install
 * a shortcut for one open app, using the name and the pre-scaled icon captured when the dialog was
 * built.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

final class ShortcutCreateClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String appId;
    final String shortName;
    /**
     * Already scaled to 80 by 80 pixels by addAppShortcut; it travels inside the broadcast intent.
     */
    final Bitmap icon;

    ShortcutCreateClickListener(Context context, String appId, String shortName,
            Bitmap icon) {
        this.context = context;
        this.appId = appId;
        this.shortName = shortName;
        this.icon = icon;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
        // 统计快捷方式点击次数
        MiliaoStatistic.recordAction(context, 1091);
        
        Intent shortcut = new Intent(context, ChannelLauncherActivity.class);
        // The value 4 plus the app id match the extras of AppActionClickListener's shortcut
        // intent.
        shortcut.putExtra("from_shortcut", 4);
        shortcut.putExtra("from_shortcut_appid", appId);

        Intent intent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        // Asks the launcher not to add a second copy of a shortcut that already exists.
        intent.putExtra("duplicate", false);
        // No confirmation toast is shown here, unlike the action-dialog path.
        context.sendBroadcast(intent);
    }
}
