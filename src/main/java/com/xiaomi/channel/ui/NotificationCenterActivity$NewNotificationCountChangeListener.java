package com.xiaomi.channel.ui;

/**
 * Told the new notification count whenever the notification center gets new messages while it is
 * not showing.
 */
public interface NotificationCenterActivity$NewNotificationCountChangeListener {

    void onNotificationCountChanged(int newValue);
}
