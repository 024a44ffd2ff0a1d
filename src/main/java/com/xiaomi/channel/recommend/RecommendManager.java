/*
 * Process-wide holder of the recommended users, its listeners and a loading flag, shared with
 * RecommendLoadTask and BuddyDataChangeHandler through package-private fields. Creating it
 * registers a BuddyDataChangeHandler with BuddyCache, so entries that become buddies of certain
 * types are removed. reload starts a RecommendLoadTask that fills or replaces the list.
 */
package com.xiaomi.channel.recommend;

import android.content.Context;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecommendManager {
    private static final int MAX_SIZE = 5;
    Context context;
    LinkedList<RecommendedMayKnowUserEntry> recommendedList = null;
    final List<RecommendListener> listeners = new ArrayList<RecommendListener>();
    boolean loading = false;
    private static RecommendManager instance;

    private RecommendManager(Context context) {
        this.context = context;
        BuddyCache.addListener(new BuddyDataChangeHandler(this));
    }

    public static RecommendManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the singleton holds the process-wide context
            // rather than the caller's.
            instance = new RecommendManager(context.getApplicationContext());
        }
        return instance;
    }

    // Loads the given number of recommendations; a count of MAX_SIZE replaces the whole list.
    void reload(int type) {
        this.loading = true;
        AsyncTaskUtils.executeTask(new RecommendLoadTask(this, type), (Void[]) null);
    }

    public List<RecommendedMayKnowUserEntry> getRecommendedList() {
        // Returns a copy, so callers can iterate while the task or the buddy handler changes the
        // list.
        List<RecommendedMayKnowUserEntry> result = new ArrayList<RecommendedMayKnowUserEntry>();
        if (recommendedList != null) {
            result.addAll(recommendedList);
        }
        return result;
    }

    public void removeRecommendation(int index) {
        LinkedList<RecommendedMayKnowUserEntry> list = recommendedList;
        if (list != null) synchronized (list) {
            // An out-of-range index removes nothing, yet listeners are still notified and one
            // replacement is requested.
            if (index >= 0 && index < list.size()) {
                list.remove(index);
            }
        }
        for (RecommendListener recommendListener : listeners) {
            recommendListener.onRecommendChanged();
        }
        reload(1);
    }

    public void addListener(RecommendListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void refresh() {
        reload(MAX_SIZE);
    }

    public void removeListener(RecommendListener listener) {
        listeners.remove(listener);
    }

    /**
     * True from reload until the task's onPostExecute runs.
     */
    public boolean isLoading() {
        return loading;
    }
}
