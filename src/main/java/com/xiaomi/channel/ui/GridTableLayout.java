/*
 * Lays the items of a GridTableAdapter into a table with mColumns cells per row, each cell a
 * LinearLayout holding one item view. setAdapter registers this layout for data changes and builds
 * the grid. onDataChanged marks the data as new and rebuilds, reusing existing rows and cells
 * rather than recreating them. Column count and spacing come from XML attributes or setters, and
 * the setters take effect only on the next rebuild.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.xiaomi.channel.data.GridTableAdapter;
import com.xiaomi.channel_mface.R;

public class GridTableLayout extends TableLayout implements GridTableAdapter.DataChangeListener {

    private GridTableAdapter mAdapter;
    private boolean mHasNewData = false;
    private boolean hasEqualColumnWidth = false;

    private int mColumns;
    private int mVerticalSpacing;
    private int mHorizontalSpacing;

    /**
     * Starts at -1 so the first rebuild never clears the table.
     */
    private int mLastCount = -1;

    public GridTableLayout(Context context) {
        super(context);
    }

    public GridTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index: 0 is the column count (default 1), 1 the horizontal
        // spacing, 2 the vertical spacing and 3 the equal-width flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridTableLayout);
        mColumns = a.getInt(0, 1);
        mVerticalSpacing = (int) a.getDimension(2, 0);
        mHorizontalSpacing = (int) a.getDimension(1,
                0);
        hasEqualColumnWidth = a
                .getBoolean(3, false);
        a.recycle();
    }

    /**
     * Item i goes to row i / mColumns and column i % mColumns; with 3 columns, item 7 lands in row
     * 2, column 1. When there are fewer items than last time, every row is cleared and rebuilt.
     */
    private void rebuildGrid() {

        int count = mAdapter.getCount();
        if (count < mLastCount) {
            removeAllViews();
        }
        mLastCount = count;
        Context context = getContext();

        for (int i = 0; i < count; i++) {
            int column = i % mColumns;
            int row = i / mColumns;
            int rowCount = getChildCount();
            // On a full build a new row is added at each column 0; on a data change a row is added
            // only when row i / mColumns does not exist yet.
            if ((0 == column && !mHasNewData) || (column == 0 && mHasNewData && row >= rowCount)) {
                TableRow tableRow = new TableRow(context);
                for (int index = 0; index < mColumns; index++) {
                    LinearLayout itemContainer = new LinearLayout(context);
                    if (hasEqualColumnWidth) {
                        // Width 0 with weight 1 splits the row's width evenly among the cells.
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0,
                                LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        itemContainer.setLayoutParams(layoutParams);
                    } else {
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        // no spacing after the last column
                        if (index != mColumns - 1) {
                            layoutParams.setMargins(0, 0, mHorizontalSpacing, 0);
                        }
                        itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        itemContainer.setLayoutParams(layoutParams);
                    }
                    tableRow.addView(itemContainer);
                }
                tableRow.setGravity(Gravity.CENTER_VERTICAL);
                TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // The vertical spacing becomes each row's bottom margin.
                tableLayoutParams.setMargins(0, 0, 0, mVerticalSpacing);
                tableRow.setLayoutParams(tableLayoutParams);
                addView(tableRow);
            }

            TableRow tableRow = (TableRow) getChildAt(row);
            LinearLayout itemContainer = (LinearLayout) tableRow.getChildAt(column);
            View oldview = itemContainer.getChildAt(0);
            // The cell's current child, or null, is passed as the view to reuse. On a data change
            // a returned view is added only to an empty cell, so a filled cell keeps its existing
            // child; on a full build it is always added.
            View currentView = mAdapter.getView(i, oldview, itemContainer);
            if (currentView != null) {
                if ((mHasNewData && (oldview == null)) || !mHasNewData) {
                    itemContainer.addView(currentView);
                }
            }
        }
        // Cleared so the next setAdapter call does a full build.
        mHasNewData = false;
        invalidate();
    }

    @Override
    public void onDataChanged() {
        mHasNewData = true;
        rebuildGrid();
    }

    public void setColumns(int columns) {
        mColumns = columns;
    }

    public void setAdapter(GridTableAdapter adapter) {
        adapter.registerDataChangeListener(this);
        mAdapter = adapter;
        rebuildGrid();
    }

    public int getColumns() {
        return mColumns;
    }

    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
    }

    public float getVerticalSpacing() {
        return mVerticalSpacing;
    }

    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
    }

    public float getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    /**
     * Requires setAdapter to have run first, or mAdapter is null.
     */
    public void unregisterAdapter() {
        mAdapter.unregisterDataChangeListener(this);
    }
}
