/*
 * Context menu info that carries the BuddyEntry the menu was opened for, so menu handling code can
 * read it back from the menu info.
 */
package com.xiaomi.channel.ui;

import android.view.ContextMenu;

import com.xiaomi.channel.common.data.BuddyEntry;

class BuddyContextMenuInfo implements ContextMenu.ContextMenuInfo
{

    BuddyContextMenuInfo(BuddyEntry be)
    {
        buddy = be;
    }

    final BuddyEntry buddy;
}
