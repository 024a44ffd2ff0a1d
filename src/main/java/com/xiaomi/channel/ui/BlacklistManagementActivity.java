/*
 * Shows the blacklist in a pinned-header list with a clickable search header; onResume reloads it
 * through BlacklistLoadTask and starts listening for buddy cache changes, and onPause stops
 * listening. Tapping the header opens the search box, and setSearchMode swaps the list between the
 * blacklist adapter and a BuddyListAdapter that is limited to the blacklist type. Choosing remove
 * from the context menu runs BlacklistRemoveTask on the tapped buddy's accountId. onDestroy shuts
 * down the search adapter and closes the cursor.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.buddy.BuddyListAdapter;
import com.xiaomi.channel.buddy.BuddyListSettings;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel_mface.R;

/**
 * Lists the blacklisted buddies (buddy type 14) by initial, with an index bar, a search that swaps
 * in a filtering adapter, and a context menu that takes a buddy off the blacklist.
 */
public class BlacklistManagementActivity extends Activity {
    /** Buddy type of blacklisted entries. */
    static final int BLACKLIST_TYPE = 14;

    /**
     * Holds the loaded rows; the context menu looks entries up in it by list position minus the
     * header count.
     */
    BuddyListCursor buddyCursor = null;
    BlacklistAdapter adapter = null;
    /** Text filter of the loaded list; empty shows the whole blacklist. */
    String query = "";
    /**
     * Passed to the search adapter as its visible types, so search results contain only key 14.
     */
    final SparseIntArray blacklistTypes = new SparseIntArray();

    private PinnedHeaderListView listView = null;
    View indexBar = null;
    TextView searchHintView = null;
    SearchEditText searchEditText = null;
    private View searchContainer = null;
    private View searchHeader = null;
    /**
     * Written only by setSearchMode; back presses read it to decide whether to leave search or
     * close the screen.
     */
    boolean inSearchMode = false;

    BuddyListAdapter searcher = null;
    MlFlingUtils flingUtils = new MlFlingUtils();
    /**
     * Registered only between onResume and onPause, so cache changes are followed only while the
     * screen is in the foreground.
     */
    private BuddyCache.BuddyDataChangeListener dataListener = new BlacklistDataListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        blacklistTypes.put(BLACKLIST_TYPE, 0);
        listView = (PinnedHeaderListView) findViewById(R.id.buddy_list);

        searchHeader = LayoutInflater.from(this).inflate(R.layout.clickable_search_box, null);
        searchHintView = (TextView) searchHeader.findViewById(R.id.search_src_text);
        searchHintView.setOnClickListener(new SearchHeaderClickListener());
        // The header is added before setAdapter, as older list views reject headers added after an
        // adapter is set. It also shifts every row position up by one.
        listView.addHeaderView(searchHeader);

        searchContainer = findViewById(R.id.search_container);
        searchEditText = (SearchEditText) searchContainer.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new BlacklistSearchWatcher(this));
        // Stays hidden until enterSearchMode shows it.
        searchContainer.setVisibility(View.GONE);

        buddyCursor = new BuddyListCursor(this);
        adapter = new BlacklistAdapter(this);
        BuddyListSettings settings = new BuddyListSettings();
        settings.visibleTypes = blacklistTypes;
        settings.groupNames = new SparseArray<String>();
        searcher = new BuddyListAdapter(this, flingUtils, settings);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new BlacklistItemClickListener(this));
        listView.setOnCreateContextMenuListener(new BlacklistContextMenuListener(this));
        listView.setOnScrollListener(new BlacklistScrollListener(this));
        listView.setOnTouchListener(new BlacklistTouchListener(this));

        indexBar = findViewById(R.id.alphabet_scroller);
        TextView overlay = (TextView) findViewById(R.id.first_letter_overlay);
        overlay.setVisibility(View.GONE);
        indexBar.setOnTouchListener(new SideBarTouchListener(this, overlay));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the screen was in the background appear.
        refreshList();
        BuddyCache.addListener(dataListener);
        // Clears any fling state left from before the pause so images load again.
        flingUtils.flinging = false;
        flingUtils.imageCache.resume();
    }

    @Override
    protected void onPause() {
        BuddyCache.removeListener(dataListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (searcher != null) {
            searcher.shutdown();
        }
        if (buddyCursor != null) {
            buddyCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (inSearchMode) {
            exitSearchMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.opt_delete_from_blacklist) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The context menu position counts the search header, so with one header, position 3
            // maps to entry 2.
            BuddyEntry entry = buddyCursor.getEntry(info.position - listView.getHeaderViewsCount());
            new BlacklistRemoveTask(this, this, entry.accountId).execute();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    ListView getBuddyListView() {
        return listView;
    }

    ListView getBlacklistView() {
        return listView;
    }

    /** Images load right away unless the list is flinging. */
    boolean shouldUseDefaultImage() {
        return flingUtils.flinging;
    }

    void refreshList() {
        new BlacklistLoadTask(this).execute();
    }

    void refreshBlacklist() {
        // The search adapter's data is reloaded first, and then the blacklist is loaded again.
        searcher.reloadData();
        refreshList();
    }

    /** Search mode shows the search adapter in the list; leaving it brings the blacklist back. */
    void setSearchMode(boolean searchMode) {
        inSearchMode = searchMode;
        ListAdapter current = listView.getAdapter();
        // With a header, getAdapter returns a wrapper, so the adapter inside it is compared
        // instead; comparing the wrapper would never match and would swap the adapter on every
        // call.
        if (current instanceof HeaderViewListAdapter) {
            current = ((HeaderViewListAdapter) current).getWrappedAdapter();
        }
        if (searchMode && current != searcher) {
            listView.setAdapter(searcher);
            searcher.notifyDataSetChanged();
        } else if (!searchMode && current != adapter) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    void enterSearchMode() {
        // The search box and keyboard are shown here, but the list keeps its current adapter.
        searchContainer.setVisibility(View.VISIBLE);
        searchHeader.findViewById(R.id.clickable_search_container).setVisibility(View.GONE);
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    void exitSearchMode() {
        // Setting text fires the text watcher, so the box is cleared only when it holds something.
        if (!TextUtils.isEmpty(searchEditText.getText())) {
            searchEditText.setText("");
        }
        // Put after the clear, so the blacklist adapter is shown whatever the watcher did.
        setSearchMode(false);
        searcher.resetCursor();
        searchContainer.setVisibility(View.GONE);
        searchHeader.findViewById(R.id.clickable_search_container).setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The current focus can be null, and then there is no window token to hide the keyboard
        // from.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * This is an inner class, so its clicks act on the enclosing activity.
     */
    private class SearchHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            enterSearchMode();
        }
    }
}
