/*
 * Reads the locator's getPoiName off the UI thread, then shows it in the picker's hint and stores
 * it as the selectedCity that CityConfirmListener finishes with.
 */
package com.xiaomi.channel.common.controls;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;

class LocateCityTask extends AsyncTask<Void, Void, String> {

    final LocateCallback owner;

    LocateCityTask(LocateCallback owner) {
        super();
        this.owner = owner;
    }

    protected String locateCity(Void... params) {
        String poi = this.owner.locator.getPoiName();
        return poi;
    }

    protected void showCity(String result) {
        // The value is stored even when empty or null, so a failed lookup replaces any earlier
        // city and the confirm click then does nothing.
        this.owner.activity.selectedCity = result;
        if (TextUtils.isEmpty(result)) {
            this.owner.activity.hintView
                    .setText(ResourceIds.locateFailed);
        } else {
            this.owner.activity.hintView.setText(result);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return locateCity(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showCity(result);
    }
}
