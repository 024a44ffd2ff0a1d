/*
 * Animates a BouncingListView's header container back down to its headerHeight: each message 0
 * shrinks the extra height by one step and, while any extra remains, reposts message 0 on the
 * list's pullHandler 20 ms later.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

class BounceHandler extends Handler {

    final BouncingListView listView;

    BounceHandler(BouncingListView bouncingListView) {
        this.listView = bouncingListView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 0 moves the header back towards its resting height
        if (msg.what == 0) {
            ViewGroup.LayoutParams lp = this.listView.headerContainer.getLayoutParams();
            if (lp.height > this.listView.headerHeight) {
                int height = lp.height - this.listView.headerHeight;
                // Below a third of pullDistance the extra shrinks 10 px a step; above it the extra
                // becomes pullDistance/headerState, e.g. pullDistance 300 at headerState 3 gives
                // 100, then 75 at state 4.
                if (height < (this.listView.pullDistance / 3)) {
                    height -= 10;
                    this.listView.headerState = 1;
                } else {
                    height = this.listView.pullDistance / this.listView.headerState;
                    this.listView.headerState++;
                }

                if (height < 0) {
                    height = 0;
                }

                lp.height = this.listView.headerHeight + height;
                this.listView.headerContainer.setLayoutParams(lp);
            }

            // Once the header is back at headerHeight the loop stops and headerState resets to 1
            // for the next bounce.
            if (lp.height > this.listView.headerHeight) {
                this.listView.pullHandler.sendEmptyMessageDelayed(0, 20);
            } else {
                this.listView.headerState = 1;
            }
        }

        super.handleMessage(msg);
    }

}
