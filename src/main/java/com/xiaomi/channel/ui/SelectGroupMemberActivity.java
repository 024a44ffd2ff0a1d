/*
 * Shows the members of the group whose id arrives in the intent extra "group_id", as a selectable
 * list. RecipientSelectAdapter shares the selectedIds list and the OK button, and the OK and
 * Cancel listeners receive this activity. When no buddy entry exists for the id, the activity sets
 * result code -100 and finishes at once.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMemberActivity extends ListActivity {
	public static final String GROUP_ID_EXTRA = "group_id";

	private String groupId;

	private TextView titleView;

	private TextView okButton;

	private TextView cancelButton;

	private ListView listView;

	private BaseAdapter adapter;
	
	private List<BuddyEntry> members;
	
	/**
	 * The same list object is handed to the adapter, so selections made in the list are kept here.
	 */
	final List<String> selectedIds = new ArrayList<String>();
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.select_group_member_activity_layout);
		titleView = (TextView) findViewById(R.id.title);
		okButton = (TextView) findViewById(R.id.ok_btn);
		// The OK label starts formatted with a count of 0.
		okButton.setText(getString(R.string.select, 0));
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		listView = getListView();
		Intent intent = getIntent();
		groupId = intent.getStringExtra(GROUP_ID_EXTRA);
		BuddyEntry groupEntry = BuddyCache.getByAccount(groupId, this);
		// An unknown group ends the screen with result -100, and the adapter and button listeners
		// are never set up.
		if(groupEntry==null){
			MyLog.warn("不存在的群,id = "+groupId);
			this.setResult(-100);
			finish();
		}else{
			members = GroupManager.getInstance(context).getBuddyEntries(context, groupId);
			// The OK button is passed in as well as the selection list, so the adapter can update
			// it while items are picked.
			adapter = new RecipientSelectAdapter(this, members, selectedIds, okButton);
			listView.setAdapter(adapter);
			// The title is built from the group entry's nickname.
			titleView.setText(getString(R.string.select_group_friends, groupEntry.nickname));
			okButton.setOnClickListener(new SelectGroupMemberConfirmListener(this));
			cancelButton.setOnClickListener(new SelectGroupMemberCancelListener(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
