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

/**
 * University result adapter; may add a footer row after the loaded items.
 */
class UniversityAdapter extends BaseAdapter {
	final GuideFindUniversityFrisLayout layout;

	UniversityAdapter(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
	}

	@Override
	public int getCount() {
		int i;
		// One extra row while hits remain beyond the loaded items, for example 20 of 57, or while
		// loading.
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
		// Valid only for positions below items.size(); the footer position has none.
		return this.layout.items.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return 0L;
	}

	@Override
	public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
		View localView = convertView;
		if (localView == null) {
			localView = LayoutInflater.from(this.layout.activity).inflate(
					LayoutIds.searchResultItem, null);
		}
		View localObject1 = localView.findViewById(IdRes.itemContent);
		View localObject2 = localView.findViewById(IdRes.itemFooter);
		// the extra row past the last result acts as the list footer
		if (paramInt == this.layout.items.size()) {
			((View) localObject1).setVisibility(View.GONE);
			((View) localObject2).setVisibility(View.VISIBLE);
			// The footer row cannot be clicked or focused, so it is never picked as a result.
			localView.setClickable(false);
			localView.setFocusable(false);
			View localObject3 = ((View) localObject2)
					.findViewById(IdRes.footerMessageBox);
			View localObject4 = ((View) localObject2)
					.findViewById(IdRes.footerStatusBox);
			TextView localTextView = (TextView) ((View) localObject2)
					.findViewById(IdRes.footerText);
			// The status box is shown while loading; otherwise the hint text is shown.
			if (this.layout.loading) {
				((View) localObject3).setVisibility(View.GONE);
				((View) localObject4).setVisibility(View.VISIBLE);
			} else {
				((View) localObject3).setVisibility(View.VISIBLE);
				((View) localObject4).setVisibility(View.GONE);
				localTextView.setText(ResourceIds.listFooterHint);
				localView.setClickable(false);
			}
		} else {
			((View) localObject1).setVisibility(View.VISIBLE);
			((View) localObject2).setVisibility(View.GONE);
			String str = (String) this.layout.items.get(paramInt);
			int i = this.layout.getResources().getColor(IdResources.keywordHighlight);

			// The current keyword is highlighted inside each result name.
			CommonUtils.highlightKeyword((TextView) localView.findViewById(IdRes.itemText),
					str, this.layout.keyWord, i);
		}

		return localView;
	}
}
