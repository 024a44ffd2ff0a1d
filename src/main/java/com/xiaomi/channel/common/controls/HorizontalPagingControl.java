/*
 * Hosts a ViewPager, taken from the inflated layout, that shows pages of items supplied by a
 * HorSlipContentAdapter, plus an optional row of page indicator images. setAdapter builds a
 * TablePagerAdapter from this control, gives it and a PageChangeListener to the pager, and then
 * draws the indicators. updateIndicators rebuilds one ImageView per page and marks the current
 * page with the selected drawable. HorSlipContentAdapter maps a page and slot to a flat item index
 * and splits the item count into pages of columns times rows. The control must be inflated from
 * XML before setAdapter or any paging call.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import android.view.View;

public class HorizontalPagingControl extends FrameLayout {

    /**
     * Null until onFinishInflate looks it up, so the methods that use it without a check need the
     * control to be inflated from XML first.
     */
    private ViewPager viewPager;

    /**
     * Kept to create the indicator ImageViews and, in refreshPagesOnUiThread, cast to Activity, so
     * that method needs an Activity context.
     */
    Context context;
    public HorizontalPagingControl(final Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Created fresh in each setAdapter call and null before the first one.
     */
    TablePagerAdapter pagerAdapter;
    public HorizontalPagingControl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * Read only by setAdapter; changing it afterwards neither draws nor clears indicators.
     */
    boolean indicatorEnabled = true;

    /**
     * Clears the holder first so repeated calls replace the dots instead of appending more. With
     * fewer than two pages the holder stays empty; with three pages and page 1 current it gets
     * normal, selected, normal. Needs a pagingIndicatorHolder view in the layout and a set
     * viewPager.
     */
    final void updateIndicators() {
        LinearLayout pagingIndicatorHolder = (LinearLayout) this.findViewById(IdRes.pagingIndicatorHolder);
        pagingIndicatorHolder.removeAllViews();
        if (this.pagerAdapter != null) {
            if (pagerAdapter.getCount() >= 2) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    ImageView indicator = new ImageView(context);
                    if (i == viewPager.getCurrentItem()) {
                        indicator.setImageResource(selectedIndicatorRes);
                    } else {
                        indicator.setImageResource(unselectedIndicatorRes);
                    }
                    pagingIndicatorHolder.addView(indicator);
                }
            }
        }
    }
    
    HorSlipContentAdapter contentAdapter;
    PageSelectListener pageSelectListener = null;
    
    @Override
    protected void onFinishInflate() {
        // The pager is looked up here rather than in the constructors because the inflated
        // children exist only once inflation has finished.
        viewPager = (ViewPager)findViewById(IdRes.viewPager);
        viewPager.setFadingEdgeLength(0);
    }
    
    public int getCurrentPage() {
        // Returns -1 when the control was never inflated from XML; otherwise returns the pager's
        // current index.
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }
    
    public void setPageMargin(int margin) {
        this.pageMargin = margin;
    }
    
    private int selectedIndicatorRes = DrawableResources.pageIndicatorSelected;
    private int unselectedIndicatorRes = DrawableResources.pageIndicatorNormal;
    int pageMargin = LayoutIds.pagingPage;
    
    /**
     * Takes effect the next time updateIndicators runs; dots already drawn keep their old images.
     */
    public void setIndicatorResources(int selectedRes, int unselectedRes) {
        this.selectedIndicatorRes = selectedRes;
        this.unselectedIndicatorRes = unselectedRes;
    }
    
    public void setPage(int pageIndex, boolean smoothScroll) {
        this.viewPager.setCurrentItem(pageIndex, true);
    }
    
    public void setAdapter(HorSlipContentAdapter contentAdapter) { 
        this.contentAdapter = contentAdapter;
        // contentAdapter is stored first, so it is already in place when the new TablePagerAdapter
        // receives this control.
        this.pagerAdapter = new TablePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setDrawingCacheEnabled(false);
        // Uses the pageCount field, which stays 0 unless setPageCount was called, not the computed
        // getPages().
        viewPager.setOffscreenPageLimit(contentAdapter.pageCount);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        if (indicatorEnabled) {
            this.updateIndicators();
        }
    }
    
    public void setPageSelectListener(PageSelectListener listener) {
        this.pageSelectListener = listener;
    }
    
    public void setIndicatorEnabled(boolean onOff) {
        this.indicatorEnabled = onOff;
    }
    
    public void nextPage() {
        int current = this.viewPager.getCurrentItem();
        if (current < this.viewPager.getChildCount() - 1) {
            this.viewPager.setCurrentItem(current + 1, true);
        }
    }
    
    public void previousPage() {
        int current = this.viewPager.getCurrentItem();
        if (current > 0) {
            this.viewPager.setCurrentItem(current - 1, true);
        }
    }
    
    public void goToFirstPage() {
        this.viewPager.setCurrentItem(0, true);
    }
    
    public void goToLastPage() {
        this.viewPager.setCurrentItem(this.viewPager.getChildCount() - 1);
    }
    
    /**
     * Valid only after setAdapter, because pagerAdapter is null before then.
     */
    public int getPageCount() {
        return this.pagerAdapter.getCount();
    }
    
    /**
     * refresh the pages on the UI thread
     */
    public void refreshPagesOnUiThread() {
        ((Activity)context).runOnUiThread(new PagingUpdateRunnable(this));
    }

    /**
     * Told which page a HorizontalPagingControl has moved to.
     */
    public interface PageSelectListener {
        public void onPageSelected(int page);
    }

    /**
     * 
     * adapter to create the views which will be shown on each page 
     *
     */
    public abstract static class HorSlipContentAdapter {
        protected Context context;
        protected int columns;
        protected int rows;
        /**
         * Item total used by getPages and getItemsOnPage; it is kept separate from the totalItems
         * field.
         */
        protected abstract int getItemCount();
        /**
         * Receives the flat item index computed in getViewAt, not a page index.
         */
        protected abstract View createPageView(int i);

        /**
         * Flattens the page and slot: with 3 columns and 2 rows, page 2, slot 1 maps to 2*3*2+1 =
         * 13.
         */
        public View getViewAt(int pageIndex, int indexWithinPage){
            return createPageView(pageIndex * columns * rows + indexWithinPage);
        }

        public HorSlipContentAdapter(Context context, int columns, int rows) {
            // Leaves totalItems at -1.
            this(context, columns, rows, -1);
        }

        public HorSlipContentAdapter(Context context, int columns, int rows, int itemCount) {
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

        /**
         * Package-visible so setAdapter can read it as the pager's offscreen page limit.
         */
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
        /**
         * Every page before the last holds columns*rows items, and the last page holds what
         * remains. With 3 columns, 2 rows and 14 items, pages 0 and 1 hold 6 and page 2 holds 14 -
         * 2*2*3 = 2.
         */
        public int getItemsOnPage(int i) {
            return i < getPages() - 1 ? columns * rows : 
                (getItemCount() - (rows  * i) * columns);
        }
        /**
         * Ceiling division of getItemCount() by columns*rows: 14 items at 6 per page gives 14/6+1
         * = 3, 12 items give 2 and 0 items give 0. Zero columns or rows throws
         * ArithmeticException.
         */
        public int getPages() {
            return getItemCount() % (columns*rows) > 0 ? getItemCount() / (columns*rows) + 1 : getItemCount() / (columns*rows);
        }
    }
}
