/*
 * Receives the place lookup outcome and either opens NearbyListActivity with the result or shows
 * an error and finishes.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;

class PoiLoadingTaskListener implements NearbyLoadingActivity.OnTaskStateListener<NearbyPoiResult> {
    final PoiLoadingController controller;
    PoiLoadingTaskListener(PoiLoadingController controller) {
        this.controller = controller;
    }
    @Override
    public void onStart() {
        // NOTHING
    }
    @Override
    public void onSuccess(NearbyPoiResult nearbyPoiResult) {
        // A cancel tap has already finished the activity, so a result that arrives late is dropped
        // here.
        if (controller.isCancelled()) {
            return;
        }
        if (nearbyPoiResult == null || nearbyPoiResult.data == null) {
            controller.showErrorAndFinish("");
        } else {
            // The place name is set as the source and the controller's poiId as the radius before
            // the result travels serialized under extra_district_data, with extra_show_nearby
            // false.
            nearbyPoiResult.source = NearbyLoadingActivity.poiNameExtra;
            nearbyPoiResult.radius = controller.poiId;
            Intent intent = new Intent(controller.getActivity(), NearbyListActivity.class);
            intent.putExtra("extra_show_nearby", false);
            intent.putExtra("extra_district_data", nearbyPoiResult);
            controller.startIfNotLoading(intent);
            controller.getActivity().finish();
        }
    }
    @Override
    public void onFailure(String message) {
        controller.showErrorAndFinish(message);
    }
}
