/*
 * Completes the pane switch when its animation ends: the left pane is shown and the right pane is
 * set to GONE. Start and repeat events are ignored.
 */
package com.xiaomi.channel.lbs;

import android.view.View;
import android.view.animation.Animation;

class ShowContentAnimationListener implements Animation.AnimationListener {
        final NearbyLocationListActivity activity;

        ShowContentAnimationListener(NearbyLocationListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.leftPane.setVisibility(View.VISIBLE);
            activity.rightPane.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
