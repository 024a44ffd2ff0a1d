/*
 * Click handler that keeps the current viewMode and passes 2 in the switchViewMode slot where the
 * mode listeners pass genderFilter, then refreshes the popup drawables.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class ModeTwoClickListener implements android.view.View.OnClickListener {

    final NearbyListActivity activity;

    final View popupView;

    ModeTwoClickListener(NearbyListActivity activity, View popupView) {
        this.activity = activity;
        this.popupView = popupView;
    }

    @Override
    public void onClick(View view) {
        activity.switchViewMode(activity.viewMode, 2);
        activity.updatePopupDrawables(popupView);
    }
}
