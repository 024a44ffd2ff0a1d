package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.AdapterView;

class GuideFindBlurItemClickListener implements AdapterView.OnItemClickListener {
	final GuideFindBlurActivity activity ;

	GuideFindBlurItemClickListener(GuideFindBlurActivity paramGuideFindBlurActivity) {
		this.activity = paramGuideFindBlurActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
			// Positions are shifted by the header views. A tap at or past the item count lands on
			// the footer row and is ignored.
			if (paramInt - this.activity.listView.getHeaderViewsCount() >= this.activity.items.size())
			return;
		this.activity.keyWord = ((String)this.activity.listView.getAdapter().getItem(paramInt));
		this.activity.finishWithResult();
	}
}
