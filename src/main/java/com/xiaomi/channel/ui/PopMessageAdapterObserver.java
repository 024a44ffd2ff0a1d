/*
 * Keeps the list at its end: when the adapter's item count differs from the activity's stored
 * counter, it selects the last position and stores the new count.
 */
package com.xiaomi.channel.ui;

import android.database.DataSetObserver;

class PopMessageAdapterObserver extends DataSetObserver {
    final PopMessageActivity activity;

    PopMessageAdapterObserver(PopMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        int count = activity.adapter.getCount();
        if (activity.counter != count) {
            activity.getListView().setSelection(count);
            activity.counter = count;
        }
    }
}
