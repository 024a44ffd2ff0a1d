package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.channel.common.LayoutIds;

/**
 * 
 * adapter to create the views which will be shown on each page 
 *
 */
public abstract class HorizontalPagingControl$HorSlipContentAdapter {
    protected Context context;
    protected int columns;
    protected int rows;
    protected abstract int getItemCount();
    protected abstract View createPageView(int i);
    
    public View getViewAt(int pageIndex, int indexWithinPage){
        // Flattens a page and slot into an item index, e.g. 3 columns, 2 rows, page 2, slot 1
        // gives 2*6+1 = 13.
        return createPageView(pageIndex * columns * rows + indexWithinPage);
    }
    
    public HorizontalPagingControl$HorSlipContentAdapter(Context context, int columns, int rows) {
        // -1 marks the total item count as not given.
        this(context, columns, rows, -1);
    }
    
    public HorizontalPagingControl$HorSlipContentAdapter(Context context, int columns, int rows, int itemCount) {
        this.context = context;
        this.columns = columns;
        this.rows = rows;
        this.totalItems = itemCount;
    }
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
    
    private int pageMargin = LayoutIds.pagingPage;
    
    int pageCount = 0;
    public int getPageCount() {
        return pageCount;
    }
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
    private int totalItems;

    public int getTotalItems() {
        return totalItems;
    }
    public void setTotalItems(int totalItemCount) {
        this.totalItems = totalItemCount;
    }
    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }
    public int getPageMargin() {
        return pageMargin;
    }
    public int getItemsOnPage(int i) {
        // Every page but the last is full; the last gets the remainder, e.g. 14 items at 6 per
        // page gives 14 - 2*6 = 2 on page 2.
        return i < getPages() - 1 ? columns * rows : 
            (getItemCount() - (rows  * i) * columns);
    }
    public int getPages() {
        // Ceiling division: 14 items at 6 per page gives 3 pages, and 12 gives 2. Zero columns or
        // rows would divide by zero.
        return getItemCount() % (columns*rows) > 0 ? getItemCount() / (columns*rows) + 1 : getItemCount() / (columns*rows);
    }
}
