package com.xiaomi.channel.ui.bigGroup;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.PendingImageLoader;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.ui.ComposeMessageActivity;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's groups (temporary chats, type 8, and big groups, type 18) from the buddy
 * store, filters them by name as the user types and refreshes the big groups from the server
 * through the list footer, or by itself once a day.
 */
public class BigGroupListActivity extends ListActivity {

    final List<BuddyEntry> allGroups = new ArrayList<BuddyEntry>();
    final List<BuddyEntry> searchResults = new ArrayList<BuddyEntry>();
    List<BuddyEntry> currentList = allGroups;
    final BuddyEntryComparator groupComparator = new BuddyEntryComparator(this);

    boolean active = false;
    final PendingImageLoader imageCache = new PendingImageLoader();
    final Handler handler = new Handler();
    private final BuddyCache.BuddyDataChangeListener buddyChangeListener = new BigGroupListBuddyChangeListener(this);

    BigGroupListAdapter adapter;
    SearchEditText searchEdit;
    private View emptyView;
    View footerView;
    ProgressBar footerProgress;
    TextView footerText;
    LoadGroupListTask listTask;
    private BigGroupApi groupLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        emptyView = findViewById(R.id.group_empty);
        searchEdit = (SearchEditText) findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(new BigGroupSearchWatcher(this));
        findViewById(R.id.titlebar_left_btn).setOnClickListener(new BigGroupListBackClickListener(this));
        findViewById(R.id.create_group).setOnClickListener(new BigGroupListStatClickListener(this));

        // the list's footer is built in code: the layout has none
        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footerProgress = new ProgressBar(this);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress);
        footerText = new TextView(this);
        footerText.setText(R.string.refresh);
        footer.addView(footerText);
        footer.setOnClickListener(new MemberListClickListener(this));
        footerView = footer;
        getListView().addFooterView(footerView);

        adapter = new BigGroupListAdapter(this);
        setListAdapter(adapter);
        getListView().setOnTouchListener(new HideKeyboardOnTouchListener(this));
        getListView().setOnScrollListener(new BigGroupListScrollListener(this));

        reloadGroups();
        long lastTime = PreferenceUtils.getLong2(this, "last_get_big_group_list_time", 0L);
        if (lastTime + GroupSettingActivity.UPDATE_INTERVAL_MS < System.currentTimeMillis()) {
            listTask = new LoadGroupListTask(this, false);
            footerText.setText(R.string.group_member_list_loading);
            footerProgress.setVisibility(View.VISIBLE);
            listTask.execute(new Void[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BuddyCache.addListener(buddyChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuddyCache.removeListener(buddyChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
            listTask.cancel(true);
        }
    }

    final BigGroupApi getGroupLoader() {
        if (groupLoader == null) {
            groupLoader = new BigGroupApi(this);
        }
        return groupLoader;
    }

    /**
     * Reads the groups again from the buddy store.
     */
    final void reloadGroups() {
        new BuddyListLoadTask(this).execute();
    }

    final void updateEmptyView() {
        emptyView.setVisibility(allGroups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A keyword shows the groups whose name holds it; an empty one shows all groups again.
     */
    final void updateSearchResult(boolean searching, String keyword) {
        if (searching) {
            currentList = searchResults;
            new FilterBuddyTask(this, keyword).execute(new Void[0]);
        } else {
            currentList = allGroups;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The create button of the title bar.
     */
    final void handleActionClick() {
        openCreateGroup();
    }

    final void openCreateGroup() {
        startActivity(new Intent(this, CreateGroupActivity.class));
    }

    /**
     * Big groups open in the group chat, temporary group chats in the ordinary chat.
     */
    final void openBuddyChat(long buddyId) {
        BuddyEntry entry = BuddyCache.getById(buddyId, this);
        if (entry == null) {
            return;
        }
        if (entry.isExtendedType()) {
            Intent intent = new Intent(this, MucComposeMessageActivity.class);
            intent.putExtra("account_name", entry.accountId);
            startActivity(intent);
        } else {
            startActivity(ComposeMessageActivity.createIntent(this, entry.accountId));
        }
    }

    final void openGroupSetting(String groupAccount) {
        Intent intent = new Intent(this, GroupSettingActivity.class);
        intent.putExtra(GroupSettingActivity.GROUP_ID_EXTRA, groupAccount);
        startActivity(intent);
    }

    /**
     * Asks to join a recommended group; the button turns into a spinner until the answer comes.
     */
    final void addGroup(RecommendedMayKnowUserEntry entry, ImageView iconView, ProgressBar progressBar,
            int position) {
        new JoinGroupTask(this, entry, iconView, progressBar, position).execute(new Void[0]);
    }

    /**
     * Called once a join request was answered and its recommendation removed. The group_list
     * layout has no view for recommendations, so only the group list is redrawn.
     */
    final void updateRecommend() {
        adapter.notifyDataSetChanged();
    }
}
