/*
 * Builds the long-press menu for the blacklist list, offering a single remove-from-blacklist entry
 * for buddy rows.
 */
package com.xiaomi.channel.ui;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel_mface.R;

class BlacklistContextMenuListener implements android.view.View.OnCreateContextMenuListener {
    final BlacklistManagementActivity activity;

    BlacklistContextMenuListener(BlacklistManagementActivity activity) {
        this.activity = activity;
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view,
            ContextMenu.ContextMenuInfo contextmenuinfo) {
        // No entry is added while the activity is in search mode, or when the menu info does not
        // come from an adapter view.
        if ((contextmenuinfo instanceof AdapterView.AdapterContextMenuInfo)
                && !activity.inSearchMode) {
            AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
            // Header views take the first adapter positions, so subtracting their count gives the
            // row index; with one header, position 0 gives -1 and gets no menu.
            if(adaptercontextmenuinfo.position - activity.getBuddyListView().getHeaderViewsCount() >=0){
                contextmenu.add(0, R.id.opt_delete_from_blacklist, 0, R.string.remove_from_blacklist);
            }
        }
    }

}
