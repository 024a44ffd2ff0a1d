/*
 * Shows the user's won awards in a ListView with a tappable footer. The adapter is created with
 * the activity. onCreate attaches the footer, then the adapter, and then requests the first load.
 * Loads run in AwardListLoadTask and are skipped while the loading flag is set; the page fields
 * are kept for that task.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.channel_mface.R;

public class MyAwardListActivity extends Activity {
	Context context = this;
	protected ListView awardsList = null;
	protected View footerView = null;
	protected boolean loading = false;
	String pageToken;
	private static final String PAGE_TYPE = "1";
	String pageSize = "20";
	int currentPage = -1;
	protected MyAwardListAdapter adapter = new MyAwardListAdapter(this);

	/**
	 * awardType 1 picks a prize picture by appId: 16 and 17 get their own, any other appId gets
	 * the default one. Types 2 and 3 have their own icons, and any other type falls back to
	 * integral_prize_jb; for example type 1 with appId 17 gives integral_prize_mi2.
	 */
	public int getAwardIcon(int awardType, int appId) {
		return 1 == awardType ? (16 == appId ? R.drawable.integral_prize_mi1s : 17 == appId ? R.drawable.integral_prize_mi2
				: R.drawable.integral_prize_mione)
				: 2 == awardType ? R.drawable.integral_prize_fma
						: 3 == awardType ? R.drawable.integral_prize_fma_dz : R.drawable.integral_prize_jb;
	}

	protected void loadAwards(Boolean boolea) {
		// Returns at once while loading is true, so repeated footer taps don't start overlapping
		// tasks.
		if (loading)
			return;
		AwardListLoadTask loadAwardsListTask = new AwardListLoadTask(this,
				boolea);
		loadAwardsListTask.execute(new Void[0]);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mili_award_list);
		awardsList = (ListView) findViewById(R.id.awards_list);
		awardsList.setDividerHeight(0);
		footerView = getLayoutInflater().inflate(R.layout.mili_award_list_footer, null);
		// The footer is added before setAdapter, which older ListView versions require.
		awardsList.addFooterView(footerView);
		footerView.setOnClickListener(new AwardListRefreshListener(this));
		awardsList.setAdapter(adapter);
		// The first load passes true as the task's flag.
		loadAwards(Boolean.valueOf(true));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
