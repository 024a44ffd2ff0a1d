/*
 * Runs one refresh cycle for a PullDownRefreshListView as an AsyncTask. onPreExecute marks the
 * list refreshing, swaps the arrow for the progress view and holds the header open; doInBackground
 * calls the listener's doRequest; onPostExecute restores label and arrow, reports the result and
 * posts message 0 so the header shrinks back. A task started while another runs skips the request
 * and changes nothing.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.channel.common.DimenIds;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;

class RefreshTask extends AsyncTask<Void, Void, Boolean> {

    final PullDownRefreshListView listView;

    /**
     * When set, runRefresh reports success without calling doRequest.
     */
    private boolean skipRequest = false;

    /**
     * Set when a refresh was already running at start, so onRefreshDone leaves the list untouched.
     */
    private boolean otherRefreshRunning = false;

    RefreshTask(PullDownRefreshListView listView) {
        this.listView = listView;
    }

    protected Boolean runRefresh(Void... params) {
        if (skipRequest) {
            return true;
        }
        return listView.refreshListener.doRequest();
    }

    /**
     * Resets the header to its pulled height, reports the result, then posts message 0 so
     * updateHeader shrinks it to zero now that refreshing is false.
     */
    protected void onRefreshDone(Boolean result) {
        if (otherRefreshRunning) {
            return;
        }
        listView.refreshing = false;
        ((TextView) listView.findViewById(IdRes.pull_label)).setText(listView.pullLabel);
        listView.findViewById(IdRes.refresh_progress).setVisibility(View.GONE);
        View arrow = listView.findViewById(IdRes.pull_arrow);
        arrow.clearAnimation();
        arrow.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = listView.headerLayout.getLayoutParams();
        lp.height = listView.extraHeight + listView.headerOffset;
        listView.headerLayout.setLayoutParams(lp);
        listView.refreshListener.onRefreshDone(result);
        listView.handler.sendEmptyMessageDelayed(0, 16);
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runRefresh(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRefreshDone(result);
    }

    @Override
    protected void onPreExecute() {
        if (listView.refreshing) {
            skipRequest = true;
            otherRefreshRunning = true;
        } else {
            listView.refreshing = true;

            ((TextView) listView.findViewById(IdRes.pull_label)).setText(ResourceIds.refreshing);
            if (listView.progressVisible) {
                listView.findViewById(IdRes.refresh_progress).setVisibility(View.VISIBLE);
            }
            View arrow = listView.findViewById(IdRes.pull_arrow);
            arrow.clearAnimation();
            arrow.setVisibility(View.GONE);

            ViewGroup.LayoutParams lp = listView.headerLayout.getLayoutParams();
            // A refresh started with the header closed opens it to the refreshing_header_height
            // dimension.
            if (listView.headerOffset == 0) {
                listView.headerOffset = listView.getContext().getResources()
                        .getDimensionPixelSize(DimenIds.refreshing_header_height);
            }
            lp.height = listView.headerOffset + listView.extraHeight;
            listView.headerLayout.setLayoutParams(lp);

            skipRequest = !listView.refreshListener.shouldRequest();
        }

        super.onPreExecute();
    }

}
