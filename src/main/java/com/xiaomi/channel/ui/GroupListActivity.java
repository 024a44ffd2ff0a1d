/*
 * Lists the user's groups with a tap-to-search header and an alphabet scroller. It shows
 * GroupListAdapter normally and a BuddyListAdapter, configured by the section maps from
 * initSections, while searching. Listener and task classes are each given this activity. A long
 * press on a group sets or clears bit 2 of its flags or asks to quit it, and the recipient
 * picker's result either opens a chat or starts creating a group. onResume reloads the data and
 * listens to BuddyCache; onPause stops listening.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.buddy.BuddyListAdapter;
import com.xiaomi.channel.buddy.BuddyListSettings;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends ListActivity {
    /**
     * The context menu handlers read groups from it by list position, after the header count is
     * taken off.
     */
    BuddyListCursor mCursor = null;
    GroupListAdapter mGroupAdapter = null;
    private View mEmptyView = null;
    
    BuddyCache.BuddyDataChangeListener mBuddyChangeListener =
            new GroupListBuddyChangeListener(this);
    
    protected SparseIntArray mSectionTypes = null;
    protected SparseArray<String> mSectionTitles = null;
    ImageView mAlphabetScroller = null;
    TextView mSearchTextView = null;
    SearchEditText mSearchEditText = null;
    private View mSearchContainer = null;
    /**
     * True between enterSearchMode and exitSearchMode; while set, back leaves search and no
     * context menu is built.
     */
    boolean mInSearchMode = false;
    private View mSearchHeader = null;
    
    MlFlingUtils mFlingUtils = new MlFlingUtils();
    BuddyListAdapter mListAdapter = null;
    
    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_FOOTER = 2;
    
    /**
     * Ignores ids of 0 or less and ids with no stored detail; otherwise opens the compose screen
     * for that buddy's account.
     */
    void openChat(long buddyId) {
        if (buddyId > 0) {
            BuddyEntryDetail entry = WifiMessage$Buddy.getDetailById(buddyId, this);
            if (entry != null) {
                this.startActivity(ComposeMessageActivity.createIntent(this, entry.entry.accountId));
            }
        }
    }
    
    /**
     * The preference defaults to true, so the sync also runs when it has never been written.
     */
    private void syncGroupsIfNeeded() {
        boolean needSyncGroups = MLPreferenceUtils.getBoolean(
                this, "pref_gp_failed", true);
        if (needSyncGroups) {
            new SyncGroupTask(this).execute();
        }
    }
    
    private void initAlphabetScroller() {
        mAlphabetScroller = (ImageView) findViewById(R.id.alphabet_scroller);
        final TextView overlay = (TextView) findViewById(R.id.first_letter_overlay);
        overlay.setVisibility(View.GONE);
        
        int [] attrs = new int[] { android.R.attr.textColorPrimary };
        getTheme().obtainStyledAttributes(attrs);
        mAlphabetScroller.setClickable(true);

        mAlphabetScroller.setOnTouchListener(new LetterIndexTouchListener(this, overlay));
    }
    
    /**
     * onCreate calls this before setting the adapter; on older platform versions addHeaderView
     * must come before setAdapter. The edit text's watcher is given this activity.
     */
    private void initSearchHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        mSearchHeader = inflater.inflate(R.layout.clickable_search_box, null);
        mSearchTextView = (TextView) mSearchHeader.findViewById(R.id.search_src_text);
        mSearchContainer = findViewById(R.id.search_container);
        mSearchEditText = (SearchEditText) mSearchContainer.findViewById(R.id.search_edit_text);
        
        getPinnedListView().addHeaderView(mSearchHeader);
        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) mSearchTextView.getLayoutParams();
        lparam.rightMargin = 0;
        mSearchTextView.setLayoutParams(lparam);
        mSearchTextView.setOnClickListener(new GroupListClickListener(this));
        
        mSearchEditText.addTextChangedListener(new GroupListSearchWatcher(this));
    }
    

    
    final void updateEmptyView() {
        if (mGroupAdapter.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
    
    protected void confirmQuitGroup(final BuddyEntry group) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.group_quit_confirm);
        builder.setPositiveButton(R.string.ok_button, new QuitGroupClickListener(this, group));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    
    /**
     * The list wraps its adapter in a HeaderViewListAdapter when headers exist, so the wrapped
     * adapter is compared instead. Search mode wants mListAdapter and normal mode wants
     * mGroupAdapter. The adapter is set and refreshed only when the current one is the other;
     * otherwise nothing changes.
     */
    protected void switchAdapter(boolean inSearchMode) {
        ListAdapter listAdapter = getPinnedListView().getAdapter();
        HeaderViewListAdapter hvlAdapter = null;
        boolean inBuddyListAdapter = true;
        
        if (listAdapter instanceof HeaderViewListAdapter) {
            hvlAdapter = (HeaderViewListAdapter) listAdapter;
        }
        
        if (hvlAdapter == null) {
            inBuddyListAdapter = (listAdapter == mListAdapter); 
        } else {
            // 这意味着有header
            if (hvlAdapter.getWrappedAdapter() == mListAdapter) {
                inBuddyListAdapter = true;
            } else {
                inBuddyListAdapter = false;
            }
        }
        
        if (inSearchMode && !inBuddyListAdapter) {
            // want to go to BuddyListAdapter but not in
            getPinnedListView().setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        } else if(!inSearchMode && inBuddyListAdapter) {
            getPinnedListView().setAdapter(mGroupAdapter);
            mGroupAdapter.notifyDataSetChanged();
        } else {
            return;
        }
    }

    public boolean isFlinging() {
        return mFlingUtils.flinging;
    }
    
    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return mFlingUtils.imageCache;
    }

    /**
     * Key 8 maps to TYPE_NORMAL, and TYPE_NORMAL's title is the groups header string. onCreate
     * hands both maps to BuddyListSettings for mListAdapter, so this must run before that adapter
     * is built.
     */
    protected void initSections() {
        mSectionTypes = new SparseIntArray();
        mSectionTypes.put(8, TYPE_NORMAL);
        
        mSectionTitles = new SparseArray<String>();
        mSectionTitles.put(TYPE_NORMAL, getString(R.string.buddy_search_header_groups));
    }
    
    /**
     * Reloads the search adapter's data and starts LoadBuddyCursorTask, given this activity;
     * onResume calls this each time.
     */
    protected void refreshGroups() {
        mListAdapter.reloadData();
        new LoadBuddyCursorTask(this).execute();
    }

    /**
     * The layout's list must be a PinnedHeaderListView; getListView is overridden to return the
     * same cast view.
     */
    public PinnedHeaderListView getPinnedListView() {
        return (PinnedHeaderListView) super.getListView();
    }
    
    protected void enterSearchMode() {
        mInSearchMode = true;
        mAlphabetScroller.setVisibility(View.GONE);
        mSearchContainer.setVisibility(View.VISIBLE);
        mSearchHeader.findViewById(R.id.clickable_search_container).setVisibility(View.GONE);
        mSearchEditText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * Clears the query text and resets the search adapter's cursor before restoring the normal
     * views and hiding the keyboard.
     */
    protected void exitSearchMode() {
        mInSearchMode = false;
        mAlphabetScroller.setVisibility(View.VISIBLE);
        mSearchEditText.setText("");
        mListAdapter.resetCursor();
        mSearchContainer.setVisibility(View.GONE);
        mSearchHeader.findViewById(R.id.clickable_search_container).setVisibility(View.VISIBLE);
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public ListView getListView() {
        return getPinnedListView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result whose request code equals
        // RecipientsSelectActivity.DEFAULT_MAX_SELECTION is handled. One account opens a chat with
        // that buddy's row id, and two or more become the member list for a new group name dialog.
        // The zero and one cases return before super.onActivityResult is called.
        if (resultCode == RESULT_OK && requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION) {
            String[] accounts = data.getStringArrayExtra("ext_sel_recips");
            if (accounts.length == 0) {
                return;
            } else if (accounts.length == 1) {
                BuddyEntry buddy = BuddyCache.getByAccount(accounts[0], this);
                openChat(buddy.rowId);
                return;
            } else {
                List<String> members = new ArrayList<String>(accounts.length);
                for (String account : accounts) {
                    members.add(account);
                }
                GroupManager.getInstance(this).showGroupNameDialog(this, members, new GroupListCallback(this));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        if (mInSearchMode) {
            exitSearchMode();
            if (!TextUtils.isEmpty(mSearchEditText.getText())) {
                mSearchEditText.setText("");
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // Positions below the header count belong to the search header and are ignored; the rest
        // are shifted down by it to index mCursor.
        if (position >= getPinnedListView().getHeaderViewsCount()) {
            position -= getPinnedListView().getHeaderViewsCount();
            int choice = item.getItemId();
            BuddyEntry group = mCursor.getBuddy(position);
            int state = 0;
            // Item 0 sets bit 2 of the group's flags and item 1 flips it. onCreateContextMenu
            // offers item 1 only when the bit is set, so the flip clears it: flags 5 become 7 with
            // item 0, and 7 becomes 5 with item 1. The new flags go both into the entry and
            // through setFlagsById.
            switch (choice) {
            case 0:
                state = WifiMessage$Buddy.getFlagsById(group.rowId, this) | 2;
                group.accountState = state;
                WifiMessage$Buddy.setFlagsById(group.rowId, state, this);
                break;
            case 1:
                state = WifiMessage$Buddy.getFlagsById(group.rowId, this);
                state ^= 2;
                group.accountState = state;
                WifiMessage$Buddy.setFlagsById(group.rowId, state, this);
                break;
            case 2: 
                confirmQuitGroup(group);
                break;
            default:
                break;
            }
        }
        return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        initSections();
        mEmptyView = findViewById(R.id.group_empty);
        // mGroupAdapter is shown first; mListAdapter, built below from the section maps, appears
        // only through switchAdapter.
        mGroupAdapter = new GroupListAdapter(this);
        getPinnedListView().setDividerHeight(0);
        getPinnedListView().setPinnedHeaderEnabled(false);
        
        registerForContextMenu(getPinnedListView());
        
        BuddyListSettings settings = new BuddyListSettings();
        settings.visibleTypes = mSectionTypes;
        settings.groupNames = mSectionTitles;
        mListAdapter = new BuddyListAdapter(this, mFlingUtils, settings);
        
        initSearchHeader();
        getPinnedListView().setAdapter(mGroupAdapter);
        getPinnedListView().setOnTouchListener(new HideKeyboardOnTouchListener(this));
        getPinnedListView().setOnScrollListener(new GroupListScrollListener(this));
        
        findViewById(R.id.titlebar_left_btn).setOnClickListener(new GroupListFinishClickListener(this));
        findViewById(R.id.create_group).setOnClickListener(new AddMembersClickListener(this));
        initAlphabetScroller();
        syncGroupsIfNeeded();
    }
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        // No menu is built in search mode or for the header row. Item 0 is offered when bit 2 is
        // clear and item 1 when it is set; item 2, leaving the group, is always added.
        if (position >= getPinnedListView().getHeaderViewsCount() && !mInSearchMode) {
            position -= getPinnedListView().getHeaderViewsCount();
            
            BuddyEntry group = mCursor.getBuddy(position);
            int state = WifiMessage$Buddy.getFlagsById(group.rowId, this);
            
            boolean ignore = ((state & 2) == 0);
            if (ignore) {
                menu.add(0, 0, 0, R.string.friend_list_group_set_no_alert);
            } else {
                menu.add(0, 1, 1, R.string.friend_list_group_set_alert);
            }
            menu.add(0, 2, 2, R.string.friend_list_group_leave);
        }
	}


    @Override
	protected void onDestroy() {
        super.onDestroy();
        if (mListAdapter != null) {
            mListAdapter.shutdown();
        }
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops listening to BuddyCache while the screen is hidden; onResume adds the listener
        // back.
        if (mBuddyChangeListener != null) {
            BuddyCache.removeListener(mBuddyChangeListener);
        }
        mFlingUtils.flinging = false;
        mFlingUtils.imageCache.clear();
    }

    @Override
    protected void onResume() {
        // Fling state and the image cache are reset before super.onResume, and the groups are
        // refreshed on every return to the screen.
        mFlingUtils.flinging = false;
        mFlingUtils.imageCache.clear();
        super.onResume();
        refreshGroups();
        if (mBuddyChangeListener != null) {
            BuddyCache.addListener(mBuddyChangeListener);
        }
    }
}
