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

class GuideFindBlurAdapter extends BaseAdapter {
	final GuideFindBlurActivity activity ;

	GuideFindBlurAdapter(GuideFindBlurActivity paramGuideFindBlurActivity) {
		this.activity = paramGuideFindBlurActivity;
	}

	@Override
	public int getCount() {
		// One extra row is added when more hits exist than are loaded, or while loading is set.
		// For example, totalCount 25 with 20 items gives 21 rows, and 20 of 20 with loading false
		// gives 20.
		int i ;
		if ((this.activity.totalCount != 0)
				&& (this.activity.items.size() != 0)
				&& (this.activity.items.size() < this.activity.totalCount)) {
			i = this.activity.items.size() + 1;
		} else {
			if (activity.loading)i = this.activity.items.size() + 1;
			else i = this.activity.items.size();
		}
		return i;
	}

	@Override
	public Object getItem(int paramInt) {
		return this.activity.items.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// Rows have no stable ids, so every row reports 0.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		if (itemView == null) {
			itemView = LayoutInflater.from(this.activity).inflate(
					LayoutIds.searchResultItem, null);
		}
		
		// Each row uses one layout that holds both the content part and the footer part. A
		// recycled view can therefore serve either role, so both visibilities are set on every
		// call.
		View contentView = itemView.findViewById(IdRes.itemContent);
		View footerView = itemView.findViewById(IdRes.itemFooter);

		// the extra row past the last result acts as the list footer
		if (position == this.activity.items.size())
		{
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

			// While loading is set, the status box shows in place of the hint text.
			if(activity.loading)
			{
				messageBox.setVisibility(View.GONE);
				statusBox.setVisibility(View.VISIBLE);
			}
			else
			{
				messageBox.setVisibility(View.VISIBLE);
				statusBox.setVisibility(View.GONE);
				footerText.setText(ResourceIds.listFooterHint);

				itemView.setClickable(false);
			}

		}
		else
		{
			contentView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);

			String item = this.activity.items.get(position);
			int highlightColor = this.activity.getResources().getColor(IdResources.keywordHighlight);
			CommonUtils.highlightKeyword((TextView) itemView.findViewById(IdRes.itemText),
					item, this.activity.lastQuery, highlightColor);
		}
		
		return itemView;
	}
}
