/*
 * Shows the user's sixin conversations and keeps them current. SixinManager calls onLoadStarted,
 * which replaces the list with its first page and counts it. Scrolling to the progress row starts
 * a ConversationListLoadTask for the next page, and updateConversationList uses how much the list
 * grew since its last call to decide whether more pages exist. Batch mode swaps the
 * new-conversation button for the select and delete panel, and makes row clicks toggle ids in
 * adapter.selectedIds instead of opening a conversation. onResume reloads the list when needReload
 * was set elsewhere.
 */
package com.xiaomi.channel.sixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.PendingImageLoader;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.ui.RecipientsSelectActivity;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of sixin conversations with pull-to-refresh, paging by 20 and a batch delete mode. The
 * first page comes through SixinManager callbacks; later pages through ConversationListLoadTask.
 * No layout exists for this screen, so its views are built in code.
 */
public class SixinConversationActivity extends Activity
	implements LoadCallback {
	/** Set when a conversation changed elsewhere; the next onResume reloads the list. */
	public static boolean needReload = false;
	// Context menu item ids, as added by ConversationContextMenuListener.
	static final int MENU_OPEN = 1;
	static final int MENU_DELETE = 2;
	// The server sends pages of this size; a shorter page means there is nothing older.
	static final int PAGE_SIZE = 20;

	Context context;
	ConversationAdapter adapter;
	/**
	 * The adapter reads this list. onLoadStarted replaces its contents, and updateConversationList
	 * measures each page by how much its size grew.
	 */
	final List<ConversationItem> conversations = new ArrayList<ConversationItem>();
	/** Rows backed by an item; the adapter adds one progress row when hasMore is set. */
	int conversationCount = 0;
	/** Items already counted by updateConversationList, so the size of the last page is known. */
	int loadedCount = 0;
	/**
	 * Whether a next page may exist. It becomes true after a full page of 20 and false after a
	 * shorter one, and LoadMoreScrollListener only starts a load while it is set.
	 */
	boolean hasMore = false;
	final PendingImageLoader defaultAvatar = new PendingImageLoader();
	boolean showDefaultAvatar = true;
	private boolean editMode = false;
	/**
	 * The last page load. A new one starts only when this is null or finished, so at most one load
	 * runs at a time.
	 */
	private ConversationListLoadTask loadTask = null;

	PullDownRefreshListView listView;
	ImageView moreButton;
	LinearLayout batchPanel;
	Button selectAllButton;
	Button deleteButton;
	Button newButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(buildViews());
		adapter = new ConversationAdapter(this);
		listView.setAdapter(adapter);
		listView.setRefreshListener(new ConversationRefreshListener(this));
		listView.setOnItemClickListener(new ConversationItemClickListener());
		listView.setOnCreateContextMenuListener(new ConversationContextMenuListener(this));
		listView.setOnScrollListener(new LoadMoreScrollListener());
		moreButton.setOnClickListener(new ConversationMoreClickListener(this));
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		deleteButton.setOnClickListener(new BatchDeleteClickListener(this));
		newButton.setOnClickListener(new SelectRecipientsClickListener(this));
		// The manager listener is registered before refreshConversations so the callbacks of this
		// first load reach the screen. needReload is then cleared because this load already brings
		// the list up to date.
		SixinManager.getInstance().addListener(this);
		SixinManager.getInstance().refreshConversations(this);
		needReload = false;
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		Button backButton = new Button(this);
		backButton.setText(R.string.cancel);
		backButton.setOnClickListener(new ConversationFinishListener(this));
		titleBar.addView(backButton);
		TextView title = new TextView(this);
		title.setText(R.string.sixin_secretary_name);
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		moreButton = new ImageView(this);
		moreButton.setImageResource(android.R.drawable.ic_menu_more);
		titleBar.addView(moreButton);
		root.addView(titleBar);

		listView = new PullDownRefreshListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		batchPanel = new LinearLayout(this);
		batchPanel.setOrientation(LinearLayout.HORIZONTAL);
		selectAllButton = new Button(this);
		selectAllButton.setText(R.string.select_all);
		batchPanel.addView(selectAllButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		deleteButton = new Button(this);
		deleteButton.setText(R.string.delete);
		batchPanel.addView(deleteButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		batchPanel.setVisibility(View.GONE);
		root.addView(batchPanel);

		newButton = new Button(this);
		newButton.setText(R.string.sixin_began_conversation);
		root.addView(newButton);
		return root;
	}

	boolean isEditMode() {
		return editMode;
	}

	void setSelection(int position) {
		listView.setSelection(position);
	}

	/**
	 * Counts the items added since the last call: a page shorter than PAGE_SIZE means the server
	 * has nothing older, so the progress row goes away.
	 */
	void updateConversationList() {
		// Example: onLoadStarted sets loadedCount to 0, so a first page of 20 gives added 20 and
		// hasMore true. A following page of 7 then gives added 7 and hasMore false.
		int added = conversations.size() - loadedCount;
		// A negative count means the list shrank since the last call, and hasMore is then left as
		// it was.
		if (added >= 0) {
			hasMore = added >= PAGE_SIZE;
		}
		loadedCount = conversations.size();
		conversationCount = conversations.size();
		// The more button is disabled while the list is empty.
		moreButton.setEnabled(conversationCount > 0);
		adapter.notifyDataSetChanged();
		// Pending avatar images are loaded after the rows are refreshed.
		defaultAvatar.loadPendingImages();
	}

	void enterBatchDeleteMode() {
		editMode = true;
		// Each mode starts with nothing selected. So the label returns to select-all, and
		// updateSelectionState disables delete.
		adapter.selectedIds.clear();
		selectAllButton.setText(getString(R.string.select_all));
		batchPanel.setVisibility(View.VISIBLE);
		newButton.setVisibility(View.GONE);
		updateSelectionState();
		adapter.notifyDataSetChanged();
	}

	void exitBatchDeleteMode() {
		editMode = false;
		// Selections do not outlive the mode, so a later entry starts clean.
		adapter.selectedIds.clear();
		batchPanel.setVisibility(View.GONE);
		newButton.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/** Delete is only offered while something is selected. */
	void updateSelectionState() {
		deleteButton.setEnabled(adapter.selectedIds.size() != 0);
	}

	void refreshSelection() {
		// Once every conversation row is selected, the button offers to cancel the selection
		// instead. For example, 5 rows with 5 selected ids.
		if (adapter.selectedIds.size() == conversationCount) {
			selectAllButton.setText(getString(R.string.batch_cancel_select));
		} else {
			selectAllButton.setText(getString(R.string.select_all));
		}
		updateSelectionState();
	}

	void showClearAllDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.sixin_dialog_delete_sb)
				.setPositiveButton(R.string.ok_button, new ClearConversationConfirmListener(this))
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	void openConversation(ConversationItem item) {
		// The compose screen gets the peer's id, avatar and nickname as extras.
		Intent intent = new Intent(this, SixinComposeActivity.class);
		intent.putExtra("target_id", item.targetId);
		intent.putExtra("target_avatar", item.targetIcon);
		intent.putExtra("target_name", item.targetNickname);
		startActivity(intent);
	}

	@Override
	public void onLoadStarted() {
		// The manager has a new first page: the counters start again from zero.
		loadedCount = 0;
		conversationCount = 0;
		conversations.clear();
		// The manager's conversations are copied into this activity's own list, which is the one
		// the adapter reads.
		conversations.addAll(SixinManager.getInstance().getConversations());
		updateConversationList();
	}

	@Override
	public void onLoadFinished() {
		// This only redraws; the counts and hasMore were already set by the last
		// updateConversationList.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Menu positions include the header rows of the pull-down list, so they are removed to get
		// the index in conversations. Anything at or past conversationCount is the progress row,
		// which has no item and goes to the default handling.
		int position = info.position - listView.getHeaderViewsCount();
		if (position < 0 || position >= conversationCount) {
			return super.onContextItemSelected(item);
		}
		ConversationItem conversation = conversations.get(position);
		switch (item.getItemId()) {
		case MENU_OPEN:
			openConversation(conversation);
			return true;
		case MENU_DELETE:
			new AlertDialog.Builder(this).setMessage(R.string.sixin_from_conversation_list_delete)
					.setPositiveButton(R.string.ok_button, new DeleteConversationConfirmListener(this, conversation))
					.setNegativeButton(R.string.cancel, null).create().show();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION && resultCode == RESULT_OK && data != null) {
			String[] recipients = data.getStringArrayExtra(RecipientsSelectActivity.EXTRA_SELECTED_RECIPIENTS);
			if (recipients != null && recipients.length > 0) {
				Intent intent = new Intent(this, SixinComposeActivity.class);
				// Only the first selected recipient is used, and its id goes through
				// JIDUtils.getNode before it becomes target_id.
				intent.putExtra("target_id", JIDUtils.getNode(recipients[0]));
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In batch mode, Back leaves the mode instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
			exitBatchDeleteMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the list screen as in the foreground for SixinManager until onPause clears the
		// flag.
		SixinManager.isForeground = true;
		if (needReload) {
			// The flag is cleared before the reload, so one change causes one refresh.
			needReload = false;
			SixinManager.getInstance().refreshConversations(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SixinManager.isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addListener of onCreate.
		SixinManager.getInstance().removeListener(this);
	}

	/** Opens the conversation of a row, or toggles it in batch mode; the progress row does nothing. */
	class ConversationItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same header offset and progress-row check as onContextItemSelected, so a click on a
			// header or the progress row does nothing.
			position -= listView.getHeaderViewsCount();
			if (position < 0 || position >= conversationCount) {
				return;
			}
			ConversationItem item = conversations.get(position);
			if (editMode) {
				// When remove returns false the id was not selected, so it is added; a second
				// click on the same row removes it again.
				if (!adapter.selectedIds.remove(item.targetId)) {
					adapter.selectedIds.add(item.targetId);
				}
				refreshSelection();
				adapter.notifyDataSetChanged();
			} else {
				openConversation(item);
			}
		}
	}

	/** Fetches the next page once the progress row comes into view. */
	class LoadMoreScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last visible row reaches the end of the adapter, which while hasMore
			// is set is the progress row. For example, first 12 plus 10 visible reaches a total of
			// 22. onScroll is called often, so the status check keeps a second task from starting
			// while one runs, and a new task object is made each time because an AsyncTask runs
			// only once.
			if (hasMore && conversations.size() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& (loadTask == null || loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED)) {
				loadTask = new ConversationListLoadTask(SixinConversationActivity.this);
				AsyncTaskUtils.executeTask(loadTask, new Void[0]);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Avatars wait while the list scrolls and load once it stops.
			if (scrollState == SCROLL_STATE_IDLE) {
				defaultAvatar.loadPendingImages();
			}
		}
	}
}
