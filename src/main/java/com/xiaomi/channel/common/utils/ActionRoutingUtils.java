/*
 * Starts intents aimed at the MiTalk app only when its package, com.xiaomi.channel_mface, is
 * installed, checking for it through PackageManager. Callers holding an Activity get an install
 * dialog when the package is missing, and callers holding only a Context get a toast. The route
 * methods are aliases of these two start paths. The string constants are component class names and
 * extra keys for building such intents.
 */
package com.xiaomi.channel.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;

public class ActionRoutingUtils
{
    public static final String MITALK_PACKAGE_NAME = "com.xiaomi.channel_mface";
    public static final String AUDIO_CALL_ACTIVITY = "com.xiaomi.channel.ui.AudioCallActivity";
    public static final String EXTRA_BUDDY_ACCOUNT = "buddy_account";
    public static final String EXTRA_REMOTE_PUBLIC_IP = "remote_public_ip";
    public static final String EXTRA_IS_CALLER_MODE = "is_caller_mode";
    public static final String EXTRA_REMOTE_CODEC = "remote_codec";
    public static final String EXTRA_REMOTE_IS_SPLIT_VOICE = "extra_remote_is_split_voice";
    public static final String EXTRA_IS_REMOTE_PEER_ALIVE_DETECTED_SUPPORTED = "is_remote_peer_alive_detected_supported";
    public static final String EXTRA_TARGET_COMPONENT = "target_component";
    public static final String CHANNEL_LAUNCHER_ACTIVITY = "com.xiaomi.channel.ui.ChannelLauncherActivity";
    public static final String COMPOSE_MESSAGE_ACTIVITY = "com.xiaomi.channel.ui.ComposeMessageActivity";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String SIXIN_COMPOSE_ACTIVITY = "com.xiaomi.channel.sixin.SixinComposeActivity";
    public static final String EXTRA_TARGET_ID = "target_id";
    public static final String EXTRA_TARGET_AVATAR = "target_avatar";
    public static final String EXTRA_TARGET_NAME = "target_name";
    public static final String EXTRA_FROM_KIND = "from_kind";
    public static final String NEARBY_SECRETARY_ACTIVITY = "com.xiaomi.channel.ui.NearbySecretaryActivity";
    public static final String PREFERENCES_ACTIVITY = "com.xiaomi.channel.ui.PreferencesActivity";
    public static final String EXTRA_SUB_SCR = "ext_sub_scr";
    public static final String PERSONAL_WALL_LIST_ACTIVITY = "com.xiaomi.channel.ui.PersonalWallListActivity";
    public static final String EXTRA_UUIDS = "extra_uuids";
    public static int routingFlag = 0;

    /**
     * Only checks that the package exists, not that the intent resolves, so startActivity can
     * still throw ActivityNotFoundException if the target component is absent.
     */
    public static void startActivityOrPrompt(Activity activity, Intent intent, String title, String message, String type)
    {
        if (isMiTalkInstalled(activity)) {
            activity.startActivity(intent);
        } else {
            showInstallDialog(activity, title, message, type);
        }
    }

    /**
     * Same check as startActivityOrPrompt; requestCode reaches the activity's onActivityResult
     * only when the MiTalk path is taken.
     */
    public static void startActivityForResultOrPrompt(Activity activity, Intent intent, String title, String message, String type, int requestCode) {
        if (isMiTalkInstalled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            showInstallDialog(activity, title, message, type);
        }
    }

    /**
     * Builds the dialog from the install_dialog layout. The title argument fills the message view
     * and a fixed resource supplies the dialog title, while message and type reach only the
     * confirm button's listener.
     */
    private static void showInstallDialog(Activity activity, String title, String message, String type)
    {
        AlertDialog dlg = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(LayoutIds.install_dialog, null);
        TextView txt = (TextView)view.findViewById(IdRes.install_dialog_message);
        txt.setText(title);
        dlg.setView(view);
        dlg.setTitle(ResourceIds.install_dialog_title);
        // A null listener still closes the dialog when this button is tapped.
        dlg.setButton(activity.getString(ResourceIds.install_dialog_dismiss), (DialogInterface.OnClickListener)null);
        dlg.setButton2(activity.getString(ResourceIds.install_dialog_confirm), new DownloadClickListener(message, type, activity));
        dlg.show();
    }

    /**
     * Used where only a Context is available, so no dialog can be shown and a long toast is the
     * fallback.
     */
    public static void startMiTalkActivity(Context context, Intent intent)
    {
        if (isMiTalkInstalled(context)) {
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
            // activity from a non-Activity context; it is skipped only when running inside the
            // MiTalk package itself, compared case-insensitively.
            if (!context.getPackageName().equalsIgnoreCase("com.xiaomi.channel_mface")) {
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Please install MiTalk.", Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isMiTalkInstalled(Context context) {
        boolean installed = false;
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for basic package info only; a missing package throws
            // NameNotFoundException, which becomes false.
            packageInfo = context.getPackageManager().getPackageInfo("com.xiaomi.channel_mface", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            installed = true;
        }
        return installed;
    }

    /**
     * route and routeIntent behave exactly like startMiTalkActivity, and routeWithPrompt like
     * startActivityOrPrompt.
     */
    public static void route(Context context, Intent intent) {
        startMiTalkActivity(context, intent);
    }

    public static void routeIntent(Context context, Intent intent) {
        startMiTalkActivity(context, intent);
    }

    public static void routeWithPrompt(Activity activity, Intent intent, String title, String message, String type) {
        startActivityOrPrompt(activity, intent, title, message, type);
    }
}
