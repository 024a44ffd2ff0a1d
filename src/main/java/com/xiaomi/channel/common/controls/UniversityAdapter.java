/*
 * Feeds the university result list from the layout's items, with one extra row past the last
 * result serving as a footer. That footer shows either a loading status or a hint.
 * UniversitySearchCallback and UniversityTextWatcher change items, totalCount and loading, then
 * call notifyDataSetChanged, which makes the list re-read getCount and getView.
 */
package com.xiaomi.channel.common.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

class UniversityAdapter extends BaseAdapter {
	final GuideFindUniversityFrisLayout layout;

	UniversityAdapter(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
	}

	@Override
	public int getCount() {
		int i;
		// An extra footer row appears when the loaded items fall short of totalCount or a load is
		// pending. With totalCount 40 and 20 items there are 21 rows, and the last one is the
		// footer.
		if ((this.layout.totalCount != 0)
				&& (this.layout.items.size() != 0)
				&& (this.layout.items.size() < this.layout.totalCount)) {
			i = this.layout.items.size() + 1;
		} else if (this.layout.loading) {
			i = this.layout.items.size() + 1;
		} else {
			i = this.layout.items.size();
		}

		return i;
	}

	@Override
	public Object getItem(int paramInt) {
		return this.layout.items.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// Rows have no stable ids.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			// Content and footer share one row layout, so a recycled view must have both
			// visibilities reset on every call.
			itemView = LayoutInflater.from(this.layout.activity).inflate(
					LayoutIds.searchResultItem, null);
		}
		View contentView = itemView.findViewById(IdRes.itemContent);
		View footerView = itemView.findViewById(IdRes.itemFooter);
		// the extra row past the last result acts as the list footer
		if (position == this.layout.items.size()) {
			contentView.setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
			itemView.setClickable(false);
			itemView.setFocusable(false);
			View messageBox = footerView
					.findViewById(IdRes.footerMessageBox);
			View statusBox = footerView
					.findViewById(IdRes.footerStatusBox);
			TextView footerText = (TextView) footerView
					.findViewById(IdRes.footerText);
			if (this.layout.loading) {
				messageBox.setVisibility(View.GONE);
				statusBox.setVisibility(View.VISIBLE);
			} else {
				messageBox.setVisibility(View.VISIBLE);
				statusBox.setVisibility(View.GONE);
				footerText.setText(ResourceIds.listFooterHint);
				itemView.setClickable(false);
			}
		} else {
			contentView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
			String item = this.layout.items.get(position);
			int highlightColor = this.layout.getResources().getColor(IdResources.keywordHighlight);

			// Matches of the layout's keyWord inside the name are colored with the keyword
			// highlight color.
			CommonUtils.highlightKeyword((TextView) itemView.findViewById(IdRes.itemText),
					item, this.layout.keyWord, highlightColor);
		}

		return itemView;
	}
}
