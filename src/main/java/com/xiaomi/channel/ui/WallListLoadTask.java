/*
 * Loads every WallProvider row, newest post_time first, into WallItemData objects. loadItems runs
 * off the UI thread and may publish copies of the growing list. onProgressLoaded and
 * onResultLoaded run on the UI thread: they write activity.wallItems, redraw the list, toggle the
 * empty view and clear or re-arm the refreshing and refreshPending flags. The raw AsyncTask
 * overrides only cast and forward to these typed methods.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all wall posts, newest first, off the UI thread, optionally showing partial results while
 * loading.
 */
class WallListLoadTask extends AsyncTask {
    final WallListActivity activity;
    /**
     * Overwritten from the first execute argument at the start of loadItems, so the constructor's
     * true is never the value read.
     */
    boolean publishPartial;

    WallListLoadTask(WallListActivity activity) {
        this.publishPartial = true;
        this.activity = activity;
    }

    /**
     * boolArr[0] decides whether partial results are published; it must be present.
     */
    protected List<WallUtils$WallItemData> loadItems(Boolean... boolArr) {
        List<WallUtils$WallItemData> list;
        // Throws if execute was called with no arguments or with a null first element.
        this.publishPartial = boolArr[0].booleanValue();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(WallProvider.CONTENT_URI, null, null, null, "post_time DESC ");
            if (cursor == null) {
                // A null cursor yields a null result, which onResultLoaded treats like an empty
                // list.
                return null;
            }
            ArrayList arrayList = new ArrayList();
            // step scales the publish threshold. For 50 rows: publish at 3 (step becomes 4), at 12
            // (step 16), at 48 (step 64); the next would be 192.
            int step = 1;
            if (cursor.moveToFirst()) {
                do {
                    arrayList.add(WallUtils.readItemFromCursor(cursor, activity));
                    // publish partial results at growing intervals so the list fills in early
                    if (this.publishPartial && arrayList.size() % (step * 3) == 0) {
                        // Thresholds multiply by four, so publishing happens at 3, then whenever
                        // size is a multiple of 12, 48, and so on.
                        step *= 4;
                        // A copy of the growing list is published, so the UI thread never reads
                        // it while it changes.
                        publishProgress(new List[]{new ArrayList(arrayList)});
                    }
                } while (cursor.moveToNext());
            }
            list = arrayList;
            return list;
        } finally {
            // Closed on every path once opened, including when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected void onResultLoaded(List<WallUtils$WallItemData> list) {
        super.onPostExecute(list);
        // An empty or null result replaces current items only when exactly one item is shown.
        if (list != null && list.size() > 0) {
            // A non-empty result always replaces wallItems, including any partial copy set by
            // onProgressLoaded.
            activity.wallItems = list;
        } else if (activity.wallItems.size() == 1) {
            activity.wallItems = list != null ? list : new ArrayList<WallUtils$WallItemData>();
        }
        // A refresh requested during loading starts one more load, without partial publishing, and
        // keeps refreshing true.
        if (activity.refreshPending) {
            activity.refreshPending = false;
            WallListLoadTask wallLoadTask = new WallListLoadTask(activity);
            Boolean[] boolArr = new Boolean[1];
            boolArr[0] = false;
            // doInBackground casts its Object[] to Boolean[], so the array handed to executeTask
            // must really be a Boolean[], as built here.
            AsyncTaskUtils.executeTask(wallLoadTask, boolArr);
        } else {
            activity.refreshing = false;
        }
        if (activity.wallItems.size() == 0) {
            activity.noContentView.setVisibility(0);
        } else {
            activity.noContentView.setVisibility(8);
        }
        // The adapter comes from the static WallListActivity.sInstance, not from activity. While
        // sInstance is null, the data changes without an adapter notification.
        if (WallListActivity.sInstance != null) {
            WallListActivity.sInstance.wallAdapter.notifyDataSetChanged();
        }
        activity.updateFooterLoading();
    }

    protected void onProgressLoaded(List<WallUtils$WallItemData>... listArr) {
        activity.wallItems = new ArrayList(listArr[0]);
        if (WallListActivity.sInstance != null) {
            WallListActivity.sInstance.wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadItems((Boolean[]) objArr);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResultLoaded((List) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before the load starts; it is cleared only in onResultLoaded, and
        // only when no refresh is pending.
        activity.refreshing = true;
    }

    @Override
    protected void onProgressUpdate(Object[] objArr) {
        onProgressLoaded((List[]) objArr);
    }
}
