/*
 * Positive-button handler for OpenAppUtils.showAddShortcutDialog; it creates a home-screen
 * shortcut to ChannelLauncherActivity and confirms with a toast.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel_mface.R;

final class ShortcutClickListener implements DialogInterface.OnClickListener {
    final Context context;
    /**
     * Put as the from_shortcut extra on the launch intent.
     */
    final int from_shortcut;
    final int title_string_id;
    /**
     * Passed unchanged to CommonUtils.createShortcut.
     */
    final int pref_key_show_shortcut_remind;

    ShortcutClickListener(Context context, int from_shortcut, int title_string_id,
            int pref_key_show_shortcut_remind) {
        this.context = context;
        this.from_shortcut = from_shortcut;
        this.title_string_id = title_string_id;
        this.pref_key_show_shortcut_remind = pref_key_show_shortcut_remind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only from_shortcut is set here. The per-app shortcuts built by AppActionClickListener
        // and ShortcutCreateClickListener also add from_shortcut_appid.
        Intent shortcut = new Intent(context, ChannelLauncherActivity.class);
        shortcut.putExtra("from_shortcut", from_shortcut);

        // The label comes from the same string resource that filled the dialog's message, so the
        // user sees the same name in both places.
        CommonUtils.createShortcut(context, shortcut,
                context.getString(title_string_id), pref_key_show_shortcut_remind,
                false);
        // The toast is shown whatever createShortcut does.
        Toast.makeText(context, R.string.app_shortcut_created, Toast.LENGTH_SHORT).show();
    }
}
