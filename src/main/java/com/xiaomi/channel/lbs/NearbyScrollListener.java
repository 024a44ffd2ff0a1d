/*
 * Watches the nearby list's scrolling. Reaching the end starts a load-more task, or hides the
 * footer when there is no data. Scroll-state changes set the activity's fling flag, and the image
 * cache resumes once flinging stops.
 */
package com.xiaomi.channel.lbs;

import android.view.View;
import android.widget.AbsListView;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class NearbyScrollListener implements AbsListView.OnScrollListener {
    final NearbyListActivity activity;

    NearbyScrollListener(NearbyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last item is on screen: items 10 to 19 visible out of 20 gives 10 + 10 >=
        // 20.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (this.activity.data.getCount() <= 0) {
                this.activity.footerView.setVisibility(View.GONE);
            } else {
                this.activity.footerView.setVisibility(View.VISIBLE);
                // Each onScroll call that meets the end condition starts its own task.
                AsyncTaskUtils.executeTask(new NearbyLoadMoreTask(this), new Void[0]);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_FLING sets the flag; the idle and touch-scroll states clear it and
        // resume the cache.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            activity.flingUtils.flinging = true;
        } else {
            activity.flingUtils.flinging = false;
            activity.flingUtils.imageCache.resume();
            activity.flingUtils.imageCache.resume();
        }
    }
}
