/*
 * Handles a tap on cancel. It sets the controller's back-pressed flag, so NearbyLocationCallback
 * skips its next result, and then finishes the activity.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final NearbyLoadingController controller;

    CancelClickListener(NearbyLoadingController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.setBackPressed(true);
        controller.getActivity().finish();
    }
}
