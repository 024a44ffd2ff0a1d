/*
 * Click handler for the view-mode popup: switches the nearby list to list mode while keeping the
 * current genderFilter, then refreshes the popup's drawables to match.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class ListModeClickListener implements View.OnClickListener {

    final NearbyListActivity activity;

    final View popupView;

    ListModeClickListener(NearbyListActivity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    public void onClick(View v) {
        activity.switchViewMode(NearbyListActivity.LbsViewMode.E_LIST, activity.genderFilter);
        activity.updatePopupDrawables(popupView);
    }
}
