/*
 * Completes the pane switch when its animation ends: the left pane is set to GONE and the right
 * pane is shown. Start and repeat events are ignored.
 */
package com.xiaomi.channel.lbs;

import android.view.View;
import android.view.animation.Animation;

class ShowLoadingAnimationListener implements Animation.AnimationListener {
        final NearbyLocationListActivity activity;

        ShowLoadingAnimationListener(NearbyLocationListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.leftPane.setVisibility(View.GONE);
            activity.rightPane.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
