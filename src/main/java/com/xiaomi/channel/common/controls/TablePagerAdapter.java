/*
 * Builds the pages of a HorizontalPagingControl. Each page is a new XMTableView filled with the
 * content adapter's views for that page; it is added to the pager and returned as its own key. The
 * page count comes from the content adapter.
 */
package com.xiaomi.channel.common.controls;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class TablePagerAdapter extends PagerAdapter {

	final HorizontalPagingControl control;

	TablePagerAdapter(HorizontalPagingControl control) {
		this.control = control;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A new table is built on every instantiation, and destroyItem removes it, so no page view
		// is reused.
		XMTableView tableView = new XMTableView(control.context, control.contentAdapter);
		tableView.setColumns(control.contentAdapter.columns);
		for (int i = 0; i < control.contentAdapter.getItemsOnPage(position); i += 1) {
			tableView.addItem(control.contentAdapter.getViewAt(position, i));
		}
		((ViewPager) container).addView(tableView);
		return tableView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A plain identity check is enough because the key returned by instantiateItem is the view
		// itself.
		return view == object;
	}

	@Override
	public int getCount() {
		return control.contentAdapter.getPages();
	}
}
