package com.xiaomi.channel.data;

/**
 * Told by a GridTableAdapter that its items changed, so the grid shows them again.
 */
public interface GridTableAdapter$DataChangeListener {
    void onDataChanged();
}
