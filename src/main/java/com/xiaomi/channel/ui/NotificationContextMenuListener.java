package com.xiaomi.channel.ui;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel_mface.R;

/**
 * Creates the delete context menu for notification items in the list.
 */
class NotificationContextMenuListener implements View.OnCreateContextMenuListener {
    final NotificationCenterActivity activity;

    /**
     * Holds the activity so the menu can check the list's header count and the shared static item
     * list.
     */
    NotificationContextMenuListener(NotificationCenterActivity notificationCenterActivity) {
        activity = notificationCenterActivity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextInfo;
        // Subtracting the header count maps a list position to an index in notificationItems; a
        // position in a header or past the end gets no menu.
        if (NotificationCenterActivity.notificationItems.isEmpty() || info.position < activity.getListView().getHeaderViewsCount()
                        || info.position - activity.getListView().getHeaderViewsCount() >= NotificationCenterActivity.notificationItems.size()) {
            // only notification items get a context menu, not headers or empty lists
            return;
        }
        // The item id 0 is what the activity's menu handler receives for delete.
        menu.add(0, 0, 0, R.string.notification_center_menu_delete);
    }
}
