/*
 * Click handler for the view-mode popup: switches the nearby list to grid mode while keeping the
 * activity's current genderFilter, then refreshes the popup's drawables to match.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class GridModeClickListener implements View.OnClickListener {

    final NearbyListActivity activity;

    final View popupView;

    GridModeClickListener(NearbyListActivity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    @Override
    public void onClick(View view) {
        activity.switchViewMode(NearbyListActivity.LbsViewMode.E_GRID, activity.genderFilter);
        activity.updatePopupDrawables(popupView);
    }
}
