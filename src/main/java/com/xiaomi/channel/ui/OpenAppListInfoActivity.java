/*
 * Shows a list of open apps through AppListAdapter, which is registered with OpenAppManager from
 * onCreate until onDestroy. The center type is read from the intent, defaulting to
 * CENTER_TYPE_DEFAULT (103), and stored in centerType, which onCreate does not use further.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel_mface.R;

public class OpenAppListInfoActivity extends ListActivity {

	public static final String EXTRA_CENTER_TYPE = "center_type";
	public static final int CENTER_TYPE_100 = 100;
	public static final int CENTER_TYPE_101 = 101;
	public static final int CENTER_TYPE_102 = 102;
	public static final int CENTER_TYPE_DEFAULT = 103; // 默认

	AppListAdapter adapter;
	ListView listView;
	Context context;
	int centerType;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_center);
		
		context = this;
		centerType = getIntent().getIntExtra(EXTRA_CENTER_TYPE, CENTER_TYPE_DEFAULT);
		
		listView = getListView();
		adapter = new AppListAdapter(this);
		// 注册监听
		OpenAppManager.addListener(adapter);
		
		listView.setAdapter(adapter);

		View bgView = findViewById(R.id.background_linear_layout);
		// 设置背景图片会覆盖xml定义的padding，强制恢复
		int paddingLeft = bgView.getPaddingLeft();
		int paddingRight = bgView.getPaddingRight();
		int paddingTop = bgView.getPaddingTop();
		int paddingBottom = bgView.getPaddingBottom();		
		bgView.setBackgroundResource(R.drawable.all_top_bg);
		bgView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * The removal must pair with the registration in onCreate, so the adapter's registration ends
	 * with the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 移除监听
		OpenAppManager.removeListener(adapter);
	}
}
