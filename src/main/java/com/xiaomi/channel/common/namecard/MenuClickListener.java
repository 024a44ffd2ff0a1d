/*
 * A click listener that keeps its activity and forwards every click, whatever the view, to
 * showContextMenuDialog.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

/**
 * The title bar's menu button opens the same menu as the menu key.
 */
class MenuClickListener implements View.OnClickListener {
    final NameCardActivity activity;

    MenuClickListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showContextMenuDialog();
    }
}
