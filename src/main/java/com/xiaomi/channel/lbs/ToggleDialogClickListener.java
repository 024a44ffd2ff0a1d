/*
 * Click handler that dismisses the activity's popup window when it is showing and otherwise calls
 * showPopup.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class ToggleDialogClickListener implements View.OnClickListener {

    final NearbyListActivity activity;

    ToggleDialogClickListener(NearbyListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        } else {
            activity.showPopup();
        }
    }
}
