/*
 * Click handler that keeps the current viewMode and passes 4 in the switchViewMode slot where the
 * mode listeners pass genderFilter, then refreshes the popup drawables.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class ModeFourClickListener implements android.view.View.OnClickListener {

    final NearbyListActivity activity;

    final View popupView;

    ModeFourClickListener(NearbyListActivity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    @Override
    public void onClick(View view) {
        activity.switchViewMode(activity.viewMode, 4);
        activity.updatePopupDrawables(popupView);
    }
}
