/*
 * onPreExecute marks the activity as loading, shows the list and the footer spinner, and applies
 * the refresh reset. doInBackground calls the adapter's fetchSubscriptions off the main thread.
 * onPostExecute appends a non-empty page. Both the result path and cancellation hide the spinner,
 * clear the loaded flag, and switch between the list and the empty view by item count.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads one page of subscriptions. When refresh is true, it first resets the adapter timestamp and
 * clears the items.
 */
class SubscriptionLoadTask extends AsyncTask<Void, Void, JSONArray> {
    final SubscriptionListActivity activity;
    /**
     * This is a boxed Boolean, so a null value makes onPreExecute throw when unboxing it.
     */
    final Boolean refresh;

    SubscriptionLoadTask(SubscriptionListActivity subscriptionListActivity, Boolean refresh) {
        this.activity = subscriptionListActivity;
        this.refresh = refresh;
    }

    protected JSONArray loadData(Void... params) {
        return this.activity.adapter.fetchSubscriptions();
    }

    protected void showResult(JSONArray result) {
        // A null result is treated as a network failure and shown as a short toast (duration 0). A
        // non-null empty array is taken as the end of the pages.
        if (result != null) {
            if (result.length() > 0) {
                this.activity.adapter.appendItems(result);
                this.activity.adapter.notifyDataSetChanged();
            } else {
                // An empty page clears needsRefresh and hides the footer's inner item; the loaded
                // flag is still reset below.
                this.activity.needsRefresh = false;
                this.activity.footerView.findViewById(R.id.inner_item).setVisibility(8);
            }
        } else {
            Toast.makeText(this.activity, R.string.group_create_error_no_network, 0).show();
        }
        View progressBar = this.activity.footerView.findViewById(R.id.wall_progress_bar_refresh);
        View text = this.activity.footerView.findViewById(R.id.title);
        progressBar.setVisibility(8);
        text.setVisibility(0);
        // Clearing loaded lets SubscriptionScrollListener and LoadMoreClickListener start another
        // load.
        this.activity.loaded = false;
        // With no items, for example when the first page failed, the empty view replaces the list;
        // otherwise the list is shown.
        if (this.activity.adapter == null || this.activity.adapter.getCount() <= 0) {
            this.activity.listView.setVisibility(8);
            this.activity.emptyView.setVisibility(0);
            return;
        }
        this.activity.listView.setVisibility(0);
        this.activity.emptyView.setVisibility(8);
    }

    @Override // android.os.AsyncTask
    protected JSONArray doInBackground(Void[] voids) {
        return loadData(voids);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        // Cancellation repeats the footer and visibility reset from showResult, without appending
        // or showing a toast. loaded must be cleared here too, or both listeners would keep
        // skipping new loads.
        View progressBar = this.activity.footerView.findViewById(R.id.wall_progress_bar_refresh);
        View text = this.activity.footerView.findViewById(R.id.title);
        progressBar.setVisibility(8);
        text.setVisibility(0);
        this.activity.loaded = false;
        if (this.activity.adapter == null || this.activity.adapter.getCount() <= 0) {
            this.activity.listView.setVisibility(8);
            this.activity.emptyView.setVisibility(0);
            return;
        }
        this.activity.listView.setVisibility(0);
        this.activity.emptyView.setVisibility(8);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(JSONArray result) {
        showResult(result);
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        // Set before the work starts, so the scroll and click listeners skip duplicate loads while
        // this one runs.
        this.activity.loaded = true;
        this.activity.listView.setVisibility(0);
        this.activity.emptyView.setVisibility(8);
        if (this.refresh.booleanValue()) {
            // A refresh clears the items on the UI thread before the fetch, so the list empties at
            // once and the page is then fetched starting from timestamp 0.
            this.activity.adapter.timestamp = 0L;
            this.activity.adapter.items = new ArrayList<>();
            this.activity.adapter.notifyDataSetChanged();
        }
        View progressBar = this.activity.footerView.findViewById(R.id.wall_progress_bar_refresh);
        View text = this.activity.footerView.findViewById(R.id.title);
        progressBar.setVisibility(0);
        text.setVisibility(8);
    }
}
