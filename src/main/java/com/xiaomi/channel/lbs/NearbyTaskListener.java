/*
 * Links NearbyTask's states to the loading screen through the parent callback's controller. Start
 * shows the nearby-users loading text, success opens the nearby list, and failure shows the error.
 */
package com.xiaomi.channel.lbs;

import android.util.Pair;

import com.xiaomi.channel_mface.R;

class NearbyTaskListener implements NearbyLoadingActivity.OnTaskStateListener<Pair<NearbyListActivity.Data, String>> {
    final NearbyLocationCallback parent;

    NearbyTaskListener(NearbyLocationCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
        parent.controller.loadingText.setText(R.string.loading_nearby_users);
    }

    @Override
    public void onSuccess(Pair<NearbyListActivity.Data, String> result) {
        NearbyListActivity.Data data = result.first;
        String errorMessage = result.second;

        // Null data is still checked here, so a success pair that carries an error also ends in
        // showError.
        if (data == null) {
            parent.controller.showError(errorMessage);
        } else {
            parent.controller.openNearbyList(data);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        parent.controller.showError(errorMessage);
    }
}
