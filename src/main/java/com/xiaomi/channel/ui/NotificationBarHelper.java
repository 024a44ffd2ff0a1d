/*
 * Drives a single notification strip in an activity, where at most one message shows at a time and
 * a numeric priority decides which one wins. showNotification and hideNotification share
 * currentPriority, with -1 meaning nothing is shown. showLoggingIn and showConnectionError are
 * presets built on showNotification. The constructor registers a connection listener with
 * XMPushBroadcastReceiver, so unregisterListener must be called when the activity ends. multiLogin
 * and visible are static and shared by every instance, and nothing in this class writes them.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel_mface.R;
import com.xiaomi.common.NetworkUtils;

public class NotificationBarHelper {

    /**
     * Lower values take precedence: a message replaces the current one only if its value is equal
     * or smaller. So 100 outranks 200, 250 and 300.
     */
    public static final int PRIORITY_ERROR = 100;
    public static final int PRIORITY_MULTI_LOGIN = 200;
    public static final int PRIORITY_LOGINING = 250;
    public static final int PRIORITY_HIGHEST = 300;

    private View notificationArea;
    private int currentPriority = -1;
    Activity activity;
    boolean loggingIn = false;

    private XMPushBroadcastReceiver.ChannelConnListener connListener = new NotificationConnListener(this);
    static boolean multiLogin = false;
    static boolean visible = false;

    public NotificationBarHelper(Activity activity) {
        notificationArea = activity.findViewById(R.id.notification_area);
        this.activity = activity;
        XMPushBroadcastReceiver.addConnListener(connListener);
    }

    public static boolean isVisible() {
        return visible;
    }

    final void showLoggingIn() {
        // This flag is set here, and this class never clears it.
        loggingIn = true;
        showNotification(activity.getString(R.string.logining), NotificationBarHelper.PRIORITY_LOGINING, null,
                null, R.drawable.notify_icon_warn, true, null);
        MLServiceClient.scheduleStartupTask();

        // Over a CMWAP connection the user is also shown a dialog whose positive button uses
        // OpenWirelessSettingsListener to reach network settings.
        if (NetworkUtils.isCmwap(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.notif_cmwap);
            builder.setPositiveButton(R.string.enter_network_settings, new OpenWirelessSettingsListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Hides only when the given priority is the one showing. A late hide for a message that was
     * already replaced leaves the newer one visible.
     */
    public void hideNotification(int priority) {
        if (currentPriority == priority) {
            notificationArea.setVisibility(View.GONE);
            currentPriority = -1;
        }
    }

    public void showNotification(String msg, int priority, View.OnClickListener listener, Bitmap bitmap,
            int resId, boolean showDismissButton, View.OnClickListener dismissListener) {
        // Example: while PRIORITY_ERROR (100) shows, a PRIORITY_LOGINING (250) request returns
        // here. A request at 100 or below replaces it.
        if (currentPriority != -1 && priority > currentPriority) {
            return;
        }
        currentPriority = priority;

        TextView msgView = (TextView) notificationArea.findViewById(R.id.conv_notif_content);
        msgView.setText(msg.trim());
        ImageView iconView = (ImageView) notificationArea.findViewById(R.id.conv_notif_icon);
        ImageView dismissButton = (ImageView) notificationArea.findViewById(R.id.conv_notif_dismiss);
        if (showDismissButton) {
            dismissButton.setVisibility(View.VISIBLE);
            // The wrapper is built with this message's priority and the caller's dismissListener,
            // which may be null.
            dismissButton.setOnClickListener(new DelegatingClickListener(this, priority, dismissListener));
        } else {
            dismissButton.setVisibility(View.GONE);
        }

        // A non-null bitmap takes precedence over resId.
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else {
            iconView.setImageResource(resId);
        }
        msgView.setOnClickListener(listener);
        notificationArea.setVisibility(View.VISIBLE);
    }

    public boolean isMultiLogin() {
        return multiLogin;
    }

    public void showConnectionError() {
        // Nothing is shown while the channel is connected. Otherwise, multi-login gets a re-login
        // action at 200, and any other case gets an error at 100 whose text depends on CMWAP.
        if (!XMPushBroadcastReceiver.isChannelConnected()) {
            if (multiLogin) {
                showNotification(activity.getString(R.string.notify_multi_login), PRIORITY_MULTI_LOGIN, new ReLoginClickListener(this), null,
                        R.drawable.notify_icon_err, false, null);
            } else {
                int msgId = NetworkUtils.isCmwap(activity) ? R.string.notif_network_unstable : R.string.notify_connection_off;
                showNotification(activity.getString(msgId), PRIORITY_ERROR, new LogOffClickListener(this), null,
                        R.drawable.notify_icon_err, false, null);
            }
        }
    }

    public void unregisterListener() {
        XMPushBroadcastReceiver.removeConnListener(connListener);
    }
}
