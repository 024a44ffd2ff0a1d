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
 * List adapter for blur-search results; it may add one footer row after the items.
 */
class GuideFindBlurAdapter extends BaseAdapter {
	final GuideFindBlurActivity activity ;

	GuideFindBlurAdapter(GuideFindBlurActivity paramGuideFindBlurActivity) {
		this.activity = paramGuideFindBlurActivity;
	}

	@Override
	public int getCount() {
		int i ;
		// The extra row appears while more hits remain than are loaded, for example 20 of 57, or
		// while loading; otherwise there is none.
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
		// Only positions below items.size() are valid; the footer position has no item.
		return this.activity.items.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return 0L;
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		
		View localView = paramView;
		if (localView == null) {
			localView = LayoutInflater.from(this.activity).inflate(
					LayoutIds.searchResultItem, null);
		}
		
		// Each row layout holds both a content part and a footer part; exactly one is made visible
		// below.
		View localObject1 = localView.findViewById(IdRes.itemContent);
		View localObject2 = localView.findViewById(IdRes.itemFooter);

		// the extra row past the last result acts as the list footer
		if (paramInt == this.activity.items.size())
		{
			((View) localObject1).setVisibility(View.GONE);
			((View) localObject2).setVisibility(View.VISIBLE);

			// The footer row is made non-clickable and non-focusable so it cannot be picked like a
			// result.
			localView.setClickable(false);
			localView.setFocusable(false);

			View localObject3 = ((View) localObject2)
					.findViewById(IdRes.footerMessageBox);
			View localObject4 = ((View) localObject2)
					.findViewById(IdRes.footerStatusBox);
			TextView localTextView = (TextView) ((View) localObject2)
					.findViewById(IdRes.footerText);

			// While loading the status box is shown; otherwise the hint message is shown.
			if(activity.loading)
			{
				((View) localObject3).setVisibility(View.GONE);
				((View) localObject4).setVisibility(View.VISIBLE);
			}
			else
			{
				((View) localObject3).setVisibility(View.VISIBLE);
				((View) localObject4).setVisibility(View.GONE);
				localTextView.setText(ResourceIds.listFooterHint);

				localView.setClickable(false);
			}

		}
		else
		{
			((View) localObject1).setVisibility(View.VISIBLE);
			((View) localObject2).setVisibility(View.GONE);

			String str = (String) this.activity.items.get(paramInt);
			// Matches of the current query inside the item text are drawn in the highlight colour.
			int i = this.activity.getResources().getColor(IdResources.keywordHighlight);
			CommonUtils.highlightKeyword((TextView) localView.findViewById(IdRes.itemText),
					str, this.activity.lastQuery, i);
		}
		
		return localView;
	}
}
