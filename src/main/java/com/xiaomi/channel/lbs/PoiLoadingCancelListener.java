/*
 * Marks the controller cancelled before finishing its activity, so a later success callback sees
 * isCancelled and does not open the list screen.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class PoiLoadingCancelListener implements View.OnClickListener {
    final PoiLoadingController controller;
    PoiLoadingCancelListener(PoiLoadingController controller) {
        this.controller = controller;
    }
    @Override
    public void onClick(View view) {
        controller.setCancelled(true);
        controller.getActivity().finish();
    }
}
