package com.xiaomi.channel.data;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of a GridTableLayout: items laid out in rows of columnCount cells. The layout listens
 * through GridTableAdapter$DataChangeListener instead of a DataSetObserver.
 */
public abstract class GridTableAdapter<T> extends BaseAdapter {

    private final Context context;

    protected final int columnCount;

    private final ArrayList<GridTableAdapter$DataChangeListener> listeners = new ArrayList<GridTableAdapter$DataChangeListener>();

    public GridTableAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void registerDataChangeListener(GridTableAdapter$DataChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterDataChangeListener(GridTableAdapter$DataChangeListener listener) {
        listeners.remove(listener);
    }

    /** Tells every registered layout that the items changed. */
    public void notifyTableChanged() {
        for (GridTableAdapter$DataChangeListener listener : new ArrayList<GridTableAdapter$DataChangeListener>(listeners)) {
            listener.onDataChanged();
        }
    }
}
