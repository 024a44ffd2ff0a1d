/*
 * Lets the user drag the local video preview around the call screen. A down event records the
 * touch point; a move shifts the preview's margins by the distance since the previous event and
 * clamps them inside the remote view; an up event clears the tracking. Touch state lives in fields
 * of the activity reached through owner.controller, so it persists between events.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.channel.util.MiliaoStatistic;

class DragTouchListener implements View.OnTouchListener {
    
    final FirstFrameRunnable owner;

    DragTouchListener(FirstFrameRunnable runnable) {
        owner = runnable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no local preview the touch is not consumed.
        if (owner.controller.activity.localPreview == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // lastRemoteWidth and lastRemoteHeight hold the previous point for per-event deltas,
            // while retryCount and tickCount keep the gesture's starting point.
            owner.controller.activity.lastRemoteWidth = (int) event.getRawX();
            owner.controller.activity.lastRemoteHeight = (int) event.getRawY();
            owner.controller.activity.retryCount = (int) event.getRawX();
            owner.controller.activity.tickCount = (int) event.getRawY();
            MiliaoStatistic.recordStatistic(owner.controller.activity.context, 2463);
            return true;
        case MotionEvent.ACTION_UP:
            // Integer.MIN_VALUE marks that no gesture is in progress. ackCount and errorCount, the
            // largest distance from the start point, go back to zero.
            owner.controller.activity.lastRemoteWidth = Integer.MIN_VALUE;
            owner.controller.activity.lastRemoteHeight = Integer.MIN_VALUE;
            owner.controller.activity.ackCount = 0;
            owner.controller.activity.errorCount = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            int currentXPos = (int) event.getRawX();
            int currentYPos = (int) event.getRawY();
            // A move with no recorded previous point only stores its position, so the preview does
            // not jump.
            if (owner.controller.activity.lastRemoteWidth != Integer.MIN_VALUE) {
                int moveX = currentXPos - owner.controller.activity.lastRemoteWidth;
                int moveY = currentYPos - owner.controller.activity.lastRemoteHeight;
                int deltaX = Math.abs(currentXPos - owner.controller.activity.retryCount);
                int deltaY = Math.abs(currentYPos - owner.controller.activity.tickCount);

                // Both maxima are raised only when the two axes exceed their current values at
                // once.
                if (deltaX > owner.controller.activity.ackCount && deltaY > owner.controller.activity.errorCount) {
                    owner.controller.activity.ackCount = deltaX;
                    owner.controller.activity.errorCount = deltaY;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.controller.activity.localPreview.getLayoutParams();
                int left = lp.leftMargin + moveX;
                int top = lp.topMargin + moveY;

                lp.leftMargin = left;
                lp.topMargin = top;

                // keep the preview inside the remote view and above the call panel
                if (lp.leftMargin < 0) lp.leftMargin = 0;
                if (lp.topMargin < 0) lp.topMargin = 0;
                // Example: a 720-pixel-wide remote view and a 200-pixel-wide preview cap the left
                // margin at 520.
                if (lp.leftMargin > owner.controller.activity.remoteView.getWidth() - owner.controller.activity.localPreview.getWidth()) {
                    lp.leftMargin = owner.controller.activity.remoteView.getWidth() - owner.controller.activity.localPreview.getWidth();
                }
                // With a 1280-pixel-high remote view, a 300-pixel preview and a visible 200-pixel
                // call panel, the top margin is capped at 780.
                int maxHeight = owner.controller.activity.remoteView.getHeight() - owner.controller.activity.localPreview.getHeight();
                if (owner.controller.activity.videoCallPanel.getVisibility() == View.VISIBLE) {
                    maxHeight -= owner.controller.activity.videoCallPanel.getHeight();
                }
                if (lp.topMargin > maxHeight) {
                    lp.topMargin = maxHeight;
                }
                // The dummy surface view is placed at the preview's center, half its width and
                // height past its top-left corner.
                RelativeLayout.LayoutParams dummyLp = (RelativeLayout.LayoutParams) owner.controller.activity.dummySurfaceView.getLayoutParams();
                dummyLp.leftMargin = lp.leftMargin + owner.controller.activity.localPreview.getWidth() / 2;
                dummyLp.topMargin = lp.topMargin + owner.controller.activity.localPreview.getHeight() / 2;

                owner.controller.activity.localPreview.setLayoutParams(lp);
                owner.controller.activity.dummySurfaceView.setLayoutParams(dummyLp);
            }
            // The current point becomes the previous point for the next move.
            owner.controller.activity.lastRemoteWidth = currentXPos;
            owner.controller.activity.lastRemoteHeight = currentYPos;
            return true;
        }
        return false;
    }
}
