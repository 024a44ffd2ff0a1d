/*
 * Base adapter for a grid table. It holds its context and column count and keeps its own list of
 * change listeners. Subclasses supply the items and views; when the items change they call
 * notifyTableChanged, which calls onDataChanged on each registered listener in registration order.
 */
package com.xiaomi.channel.data;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of a GridTableLayout: items laid out in rows of columnCount cells. The layout listens
 * through DataChangeListener instead of a DataSetObserver.
 */
public abstract class GridTableAdapter<T> extends BaseAdapter {

    private final Context context;

    /**
     * Cells per row; final, so it cannot change after construction.
     */
    protected final int columnCount;

    private final ArrayList<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

    public GridTableAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public void registerDataChangeListener(DataChangeListener listener) {
        // Registering the same listener twice keeps a single entry, so it is called once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterDataChangeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    /** Tells every registered layout that the items changed. */
    public void notifyTableChanged() {
        // Iterates over a copy, so a listener may unregister itself or another listener during the
        // callback without disturbing the loop.
        for (DataChangeListener listener : new ArrayList<DataChangeListener>(listeners)) {
            listener.onDataChanged();
        }
    }

    /**
     * Told by a GridTableAdapter that its items changed, so the grid shows them again.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }
}
