/*
 * Handles a tap in the action list built by OpenAppUtils.showAppActionDialog. Each tap either adds
 * a home-screen shortcut for one open app or removes that app's unpacked files. The tapped row is
 * matched by its label text against the two strings passed in, so the listener works whichever
 * rows the list holds. The shortcut path broadcasts a launcher install intent on the calling
 * thread. The delete path shows a blocking progress dialog and hands it to UninstallAppTask, which
 * dismisses it and refreshes OpenAppManager once the directory is gone.
 */
package com.xiaomi.channel.openApp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.List;

final class AppActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Labels shown in the dialog, in display order; the index given to onClick selects from this
     * list.
     */
    final List items;
    final String shortcutStr;
    final Context context;
    final OpenAppInfo openAppInfo;
    final String deleteStr;

    AppActionClickListener(List list, String shortcutStr, Context context,
            OpenAppInfo openAppInfo, String deleteStr) {
        this.items = list;
        this.shortcutStr = shortcutStr;
        this.context = context;
        this.openAppInfo = openAppInfo;
        this.deleteStr = deleteStr;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Labels are compared rather than indices because the shortcut row is absent when only
        // delete is offered, and delete then sits at index 0.
        if (items.get(item).equals(shortcutStr)) {
            
            // 统计快捷方式点击次数
            MiliaoStatistic.recordAction(context, 1091);
            
            // 创建带包名的Icon
            String path = OpenAppUtils.getIconPath(openAppInfo.icon);

            // An app with no icon URL gives a null path, and then nothing happens at all: no
            // shortcut and no toast.
            if (!TextUtils.isEmpty(path)) {
                File iconFile = new File(path);
                if (iconFile.exists() && !iconFile.isDirectory()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    if (bitmap != null) {
                        // Scaled to a fixed 80 by 80 pixels without filtering, the same size
                        // addAppShortcut uses.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);

                        Intent shortcut = new Intent(context, ChannelLauncherActivity.class);
                        // The value 4 plus the app id are the same extras
                        // ShortcutCreateClickListener puts, so both shortcut routes build an
                        // identical launch intent.
                        shortcut.putExtra("from_shortcut", 4);
                        shortcut.putExtra("from_shortcut_appid", openAppInfo.appId);

                        Intent intent = new Intent(
                                "com.android.launcher.action.INSTALL_SHORTCUT");
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, openAppInfo.appName);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                        // duplicate=false asks the launcher not to add a second copy of a shortcut
                        // that already exists.
                        intent.putExtra("duplicate", false);
                        context.sendBroadcast(intent);
                        Toast.makeText(context, R.string.app_shortcut_created, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.app_shortcut_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.app_shortcut_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (items.get(item).equals(deleteStr)) {
            // 需要 sdcard
            if (CommonUtils.isSdCardUnavailable()) {
                // Nothing is deleted while storage is unavailable; a duration of 0 equals
                // Toast.LENGTH_SHORT.
                Toast.makeText(context,
                        context.getString(R.string.app_need_sdcard_to_remove), 0).show();
            } else {
                // Neither back nor an outside touch can close this dialog, so it stays up until
                // UninstallAppTask.onPostExecute dismisses it after the deletion.
                final ProgressDialog ensureDialog = new ProgressDialog(context);
                ensureDialog.setCancelable(false);
                ensureDialog.setMessage(context.getString(R.string.app_uninstalling_please_wait));
                ensureDialog.setCanceledOnTouchOutside(false);
                ensureDialog.show();
                // Passing this listener gives the task both openAppInfo and context.
                new UninstallAppTask(this, ensureDialog).execute();
            }
        }
    }
}
