/*
 * Opens LikeListActivity for the shown wall item and passes the item data as the ext_ori_itm
 * extra, so that type must be storable in an Intent.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallLikeListClickListener implements View.OnClickListener {

	final WallDetailActivity activity;
	final WallUtils$WallItemData data;

	WallLikeListClickListener(WallDetailActivity activity, WallUtils$WallItemData data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LikeListActivity.class);
		intent.putExtra("ext_ori_itm",data);
		activity.startActivity(intent);
	}
}
