/*
 * Lays out the items of one page as a grid of equal cells. Rows are added to a vertical
 * LinearLayout as they fill up. Each row splits its width into columns weighted cells, and the
 * rows share the page's height equally. A setColumns call applies from the next new row, and rows
 * already built keep the cell count they were made with.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * One page of a HorizontalPagingControl: the items laid out in rows of equal cells, columns cells
 * to a row, each item placed in its cell by the content adapter's layout params.
 */
class XMTableView extends LinearLayout {
    private final HorizontalPagingControl.HorSlipContentAdapter adapter;
    private int columns = 1;
    private LinearLayout currentRow;
    private int itemsInRow;

    XMTableView(Context context, HorizontalPagingControl.HorSlipContentAdapter adapter) {
        super(context);
        this.adapter = adapter;
        setOrientation(VERTICAL);
    }

    void setColumns(int columns) {
        // Zero or a negative count is taken as 1, which keeps weightSum and the row-full check
        // meaningful.
        this.columns = columns > 0 ? columns : 1;
    }

    /**
     * Adds item in the next cell, starting a new row when the current one is full.
     */
    void addItem(View item) {
        // A new row is started on the first item and whenever the current one has columns items,
        // e.g. with 3 columns, 7 items make rows of 3, 3 and 1.
        if (currentRow == null || itemsInRow >= columns) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(HORIZONTAL);
            currentRow.setWeightSum(columns);
            // Height 0 with weight 1 lets every row take an equal share of the page height,
            // however many rows there are.
            addView(currentRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            itemsInRow = 0;
        }
        FrameLayout cell = new FrameLayout(getContext());
        // Each item gets its own copy of the adapter's params inside a frame that fills the cell.
        cell.addView(item, new FrameLayout.LayoutParams(adapter.getLayoutParams()));
        // Weight 1 out of a weightSum of columns gives each cell 1/columns of the width. A row
        // that is not full leaves its empty cells blank rather than stretching the items.
        currentRow.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        itemsInRow++;
    }
}
