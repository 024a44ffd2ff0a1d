/*
 * Finishes the city picker with the located city when selectedCity is non-empty; otherwise the
 * click does nothing.
 */
package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;

class CityConfirmListener implements View.OnClickListener {
    final FindCityActivity activity;

    CityConfirmListener(FindCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(activity.selectedCity)) {
            activity
                    .finishWithCity(activity.selectedCity);
        }
    }
}
