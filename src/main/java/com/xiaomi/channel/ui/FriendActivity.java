/*
 * Shows the user's friend list in a pinned-header list view and swaps it for a second, sectioned
 * buddy adapter when blocked mode is turned on. onCreate stacks the search box and system panel as
 * headers and a footer onto the list before setting the friend adapter, then builds the buddy
 * adapter from the section maps. onResume reloads the list, resets the static system-message count
 * and broadcasts that, and registers a BuddyCache listener. onPause removes that listener and
 * saves the scroll position, which the next onResume restores. Expandable menus are tracked by key
 * so that at most one stays open.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.buddy.BuddyListAdapter;
import com.xiaomi.channel.buddy.BuddyListSettings;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.common.network.friend.FriendActions;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.util.concurrent.ConcurrentHashMap;

public class FriendActivity extends Activity {

    /**
     * Friend rows behind friendListAdapter; the context menu indexes it after subtracting header
     * rows, and a null or empty cursor makes the footer show the zero-friends tip.
     */
    FriendListCursor cursor = null;
    TextView searchText = null;
    SearchEditText searchEdit = null;
    private View searchBox = null;
    FriendListAdapter friendListAdapter = null;
    /**
     * Sectioned adapter built from sectionTypes and sectionTitles; setBlockedMode swaps it in and
     * out in place of friendListAdapter.
     */
    BuddyListAdapter buddyAdapter = null;
    /**
     * Its flinging flag makes refreshList defer reloads; its image cache is cleared on create,
     * pause and resume.
     */
    protected MlFlingUtils flingUtils = new MlFlingUtils();
    /**
     * Set when refreshList is called during a fling; refreshList itself does not retry, it only
     * records the request here.
     */
    protected boolean loading = false;
    HttpImageLoader imageLoader = null;
    private ImageCache imageCache = null;
    private final BuddyCache.BuddyDataChangeListener buddyListener = new FriendBuddyChangeListener(this);

    /**
     * Per-key expanded flag written by expandMenu and collapseMenu; a key stays in the map as
     * false after collapsing.
     */
    protected ConcurrentHashMap<String, Boolean> expandedStates = new ConcurrentHashMap<String, Boolean>();
    /**
     * Key and menu of the single open menu, both null when none is open; expandMenu collapses this
     * pair before opening another.
     */
    protected String expandedKey = null;
    protected ExpandableMenu expandedMenu = null;
    protected View systemPanel = null;
    protected View footerView = null;
    protected View headerView = null;
    /**
     * Maps sort-type codes to a section index (0 or 1); sectionTitles maps that index to its
     * header text.
     */
    protected SparseIntArray sectionTypes = null;
    protected SparseArray<String> sectionTitles = null;
    /**
     * True between enterSearch and exitSearch; it decides what the back key does and which text
     * onResume passes to updateSearchFooter.
     */
    boolean searching = false;
    /**
     * First visible list position saved in onPause and restored by setSelection in onResume.
     */
    private int scrollPosition = 0;

    /**
     * Static handle set in onCreate and cleared in onDestroy, so clearSysMsgCount can send its
     * broadcast only while an activity exists.
     */
    private static FriendActivity instance = null;
    private static int sysMsgCount = 0;
    public static int getSysMsgCount() { return sysMsgCount; }
    /**
     * With no live instance this does nothing, leaving sysMsgCount unchanged; otherwise it zeroes
     * the count and sends the broadcast through that instance.
     */
    public static void clearSysMsgCount() { 
    	if ( instance != null ) {
	        sysMsgCount = 0;
	        Intent broadcast = new Intent("com.xiaomi.channel.sys_msg_received");
	        instance.sendBroadcast(broadcast);
        }
    }
    
    /**
     * Menu item ids compared against item.getItemId() in onContextItemSelected.
     */
    private static final int ITEM_DELETE = 0;
    private static final int ITEM_SUBSCRIBE = 10;

    /**
     * Looks the view up on every call rather than caching it.
     */
    final PinnedHeaderListView getListView() {
       return (PinnedHeaderListView)findViewById(R.id.buddy_list);
    }

    /**
     * Three outcomes: a search such as "li" shows a button whose text is formatted with "li" and
     * whose click searches for "li"; an empty search with a null or empty cursor shows the
     * zero-friends tip, which opens another activity; an empty search with friends hides the
     * section.
     */
    protected void updateSearchFooter(String search) {
        if (!TextUtils.isEmpty(search)) {
            footerView.findViewById(R.id.friend_list_search_on_server).setVisibility(View.VISIBLE);
            TextView button = (TextView)footerView.findViewById(R.id.find_more_friends_button);
            button.setText(getString(R.string.search_remote_user, search));
            button.setOnClickListener(new FriendListSearchFriendClickListener(this, search));
        } else {
        	if (cursor == null || cursor.getCount() == 0) {
        		// The user has no friends yet, so show a tip instead.
                footerView.findViewById(R.id.friend_list_search_on_server).setVisibility(View.VISIBLE);
                TextView button = (TextView)footerView.findViewById(R.id.find_more_friends_button);
                button.setText(getString(R.string.zero_friend_tips));
                button.setOnClickListener(new OpenTabActivityClickListener(this));
        	} else {
                footerView.findViewById(R.id.friend_list_search_on_server).setVisibility(View.GONE);
        	}
        }
    }

    /**
     * Re-expanding the key that is already open first collapses and then reopens it, and either
     * way it ends as the one tracked open menu.
     */
    protected void expandMenu(String key, ExpandableMenu menu) {
        if (expandedKey != null && expandedMenu != null) {
            collapseMenu(expandedKey, expandedMenu);
        }
        expandedStates.put(key, true);
        menu.expand();
        expandedKey = key;
        expandedMenu = menu;
    }

    /**
     * Acts only when the requested mode differs from the current adapter, so repeated calls with
     * the same value do nothing. Enabling hides the system panel's inner view and the blocked
     * entry in the footer; disabling restores both and recomputes the footer as if the search were
     * empty.
     */
    protected void setBlockedMode(boolean enabled) {
        PinnedHeaderListView listView = getListView();
        boolean usingBuddyAdapter = isUsingBuddyAdapter();

        if ((enabled && !usingBuddyAdapter) ) {
            getListView().setAdapter(buddyAdapter);
            systemPanel.findViewById(R.id.inner_view).setVisibility(View.GONE);
            footerView.findViewById(R.id.friend_list_blocked).setVisibility(View.GONE);
            buddyAdapter.notifyDataSetChanged();
        } else if (!enabled && usingBuddyAdapter) {
            listView.setAdapter(friendListAdapter);
            systemPanel.findViewById(R.id.inner_view).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.friend_list_blocked).setVisibility(View.VISIBLE);
            updateSearchFooter("");
            friendListAdapter.notifyDataSetChanged();
        }
    }

    public boolean isFlinging() {
        return flingUtils.flinging;
    }

    /**
     * During a fling, the reload is deferred by setting loading. Otherwise the buddy adapter is
     * reloaded only while it is not the one on screen, and then a LoadFriendsTask is started.
     */
    protected void refreshList() {
        if (flingUtils.flinging) {
            loading = true;
        } else {
            loading = false;
            if (!isUsingBuddyAdapter()) {
                buddyAdapter.reloadData();
            }
            new LoadFriendsTask(this).execute();
        }
    }

    /**
     * The tracked open menu is cleared only when key matches expandedKey ignoring case; collapsing
     * any other key leaves the tracking unchanged.
     */
    protected void collapseMenu(String key, ExpandableMenu menu) {
        expandedStates.put(key, false);
        menu.collapse();
        if (key.equalsIgnoreCase(expandedKey)) {
            expandedKey = null;
            expandedMenu = null;
        }
    }

    protected void addPinnedHeader() {
        PinnedHeaderListView listView = getListView();
        // Passing the list as parent with attachToRoot false gives the header the parent's layout
        // params without adding it as a child row.
        headerView = LayoutInflater.from(this).inflate(R.layout.contact_list_item_header, listView, false);
        listView.setPinnedHeader(headerView);
    }

    /**
     * The panel is inflated once and reused, but its click listeners are attached again on each
     * call. It is added as a non-selectable header after the search box, because onCreate calls
     * initSearchBox first.
     */
    protected void addSystemPanel() {
        if (systemPanel == null) {
            systemPanel = getLayoutInflater().inflate(R.layout.contact_list_system_panel, null);
        }
        
        systemPanel.findViewById(R.id.friend_list_added_by_me).findViewById(R.id.system_item).setOnClickListener(
                new OpenAddedByMeClickListener(this));
        systemPanel.findViewById(R.id.friend_list_added_me).findViewById(R.id.system_item).setOnClickListener(
                new AddedMeClickListener(this));
        systemPanel.findViewById(R.id.friend_list_group).findViewById(R.id.system_item).setOnClickListener(
                new OpenGroupListClickListener(this));
        systemPanel.findViewById(R.id.friend_list_robot).findViewById(R.id.system_item).setOnClickListener(
                new OpenRobotFamilyClickListener(this));
        
        getListView().addHeaderView(systemPanel, null, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inflated once; the blocked-list entry opens the blacklist, and the footer is added as
     * non-selectable.
     */
    protected void addFooter() {
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.contact_list_system_panel_footer, null);
        }
        footerView.findViewById(R.id.friend_list_blocked).findViewById(R.id.system_item).setOnClickListener(
        		new OpenBlacklistClickListener(this));
        getListView().addFooterView(footerView, null, false);
    }

    /**
     * Nine type codes are registered: five go to section 0 and four to section 1. This must run
     * before onCreate builds BuddyListSettings, which takes both maps.
     */
    protected void initSectionMaps() {
        sectionTypes = new SparseIntArray(16);
        sectionTypes.put(1, 0);
        sectionTypes.put(8, 0);
        sectionTypes.put(18, 0);
        sectionTypes.put(12, 0);
        sectionTypes.put(114, 0);
        sectionTypes.put(16, 1);
        sectionTypes.put(17, 1);
        sectionTypes.put(7, 1);
        sectionTypes.put(6, 1);

        sectionTitles = new SparseArray<String>();
        sectionTitles.put(0, getString(R.string.buddy_search_header_friend_types));
        sectionTitles.put(1, getString(R.string.buddy_search_header_private_letter));
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist, so the
     * wrapped adapter is compared when present.
     */
    protected boolean isUsingBuddyAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        HeaderViewListAdapter headerAdapter = null;
        if (adapter instanceof HeaderViewListAdapter) {
            headerAdapter = (HeaderViewListAdapter)adapter;
        }
        return (headerAdapter == null) ? (adapter == buddyAdapter) : (headerAdapter.getWrappedAdapter() == buddyAdapter);
    }

    /**
     * Hides the alphabet scroller and the clickable search box, turns off the pinned header, and
     * focuses the edit field with the soft keyboard before showing the search container.
     */
    protected void enterSearch() {
    	MiliaoStatistic.recordAction(FriendActivity.this, 2105);
        searching = true;
        getListView().setPinnedHeaderEnabled(false);
        alphabetScroller.setVisibility(View.GONE);
        searchBox.findViewById(R.id.clickable_search_container).setVisibility(View.GONE);
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit,  InputMethodManager.SHOW_IMPLICIT);
        findViewById(R.id.search_container).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes enterSearch, then puts the friend adapter back through setBlockedMode(false) and
     * resets the buddy adapter's cursor.
     */
    protected void exitSearch() {
        searching = false;
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        alphabetScroller.setVisibility(View.VISIBLE);
        searchBox.findViewById(R.id.clickable_search_container).setVisibility(View.VISIBLE);
        findViewById(R.id.search_container).setVisibility(View.GONE);
        getListView().setPinnedHeaderEnabled(true);
        setBlockedMode(false);
        buddyAdapter.resetCursor();
    }

    /**
     * The clickable box is inflated on its own and becomes the list's first header, while the edit
     * field comes from the activity layout; the box's click and the field's text changes are
     * handled by separate listeners.
     */
    protected void initSearchBox() {
        searchBox = LayoutInflater.from(this).inflate(R.layout.clickable_search_box, null);
        searchText = (TextView)searchBox.findViewById(R.id.search_src_text);
        searchEdit = (SearchEditText)findViewById(R.id.search_edit_text);
        getListView().addHeaderView(searchBox);
        searchBox.setOnClickListener(new FriendActionClickListener(this));
        searchEdit.addTextChangedListener(new FriendSearchTextWatcher(this));
    }

    /**
     * While searching, back leaves search and clears any typed text instead of leaving the screen.
     * Otherwise it goes to the parent activity when there is one.
     */
    @Override
    public void onBackPressed() {
        if (searching) {
            exitSearch();
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                searchEdit.setText("");
            }
        } else if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // menuInfo.position counts header rows, so they are subtracted. If the list has two header
        // views, position 5 maps to cursor row 3, and positions 0 and 1 give a negative value and
        // return false.
        int listPosition = menuInfo.position - getListView().getHeaderViewsCount();
        if (listPosition < 0) {
            return false;
        }
        BuddyEntry buddy = cursor.getBuddy(listPosition);

        switch (item.getItemId()) {
        case ITEM_DELETE:
            if (buddy != null) {
                String accountId = buddy.accountId;
                // if user is deleting customer service, show tips and return
                if ( MiliaoCustomerService.isCustomerService(accountId) ) {
                    Toast.makeText(this, R.string.cannot_delete_secretary, Toast.LENGTH_SHORT).show();
                    return true;
                }
                
                MiliaoStatistic.recordAction(this, 2107);
                // The entry passed to deleteFriend is read again from BuddyCache by account id
                // instead of using the cursor row.
                BuddyEntry prevState = BuddyCache.getByAccount(accountId, this);
                FriendActions.deleteFriend(prevState, getParent(), false, true);
                return true;
            }
            break;
        case ITEM_SUBSCRIBE:
            SubscriptionHelper.showConfirmDialog(getParent(), buddy.getDisplayName(), buddy.accountId);
            return true;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Assigned in onCreate; enterSearch and exitSearch toggle its visibility.
     */
    View alphabetScroller;

    /**
     * Headers and the footer are added before setAdapter, and the section maps are built before
     * the buddy adapter that reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        imageLoader = new HttpImageLoader(this);
        imageLoader.setLoadingBitmap((Bitmap)null);
        imageCache = ImageLoaderFactory.createImageCache(this, new ImageCacheConfig("avatar", 2 * 1024 * 1024));
        imageLoader = new HttpImageLoader(this);
        imageLoader.setImageCache(imageCache);
        // Clears any fling state and cached fling images left from an earlier instance.
        flingUtils.flinging = false;
        flingUtils.imageCache.clear();
        initSectionMaps();
        getWindow().setFormat(PixelFormat.RGBA_8888);

        PinnedHeaderListView listView = getListView();
        initSearchBox();
        addPinnedHeader();
        addSystemPanel();
        addFooter();
        listView.setDividerHeight(0);
        listView.setPinnedHeaderEnabled(true);
        listView.setListBackground(new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this)));
        listView.setPinnedHeaderMode(4);// SUPPRESS CHECKSTYLE
        listView.setRefreshListener(new FriendListRefreshListener(this));
        cursor = new FriendListCursor(this, this);
        friendListAdapter = new FriendListAdapter(this);
        listView.setAdapter(friendListAdapter);
        BuddyListSettings settings = new BuddyListSettings();
        settings.visibleTypes = sectionTypes;
        settings.groupNames = sectionTitles;
        buddyAdapter = new BuddyListAdapter(this, flingUtils, settings);
        getListView().setOnCreateContextMenuListener(new ContextMenuCreator(this));
        getListView().setOnTouchListener(new ListTouchListener(this));
        // Publishes this activity for clearSysMsgCount and onResume.
        instance = this;
        getListView().setOnScrollListener(new ListScrollListener(this));

        // The following are used for the shortcut.
        alphabetScroller = findViewById(R.id.alphabet_scroller); 
        // The first-letter overlay starts hidden and is passed to the alphabet touch listener.
        TextView firstLetterOverlay = (TextView) findViewById(R.id.first_letter_overlay);
        firstLetterOverlay.setVisibility(View.GONE);

        alphabetScroller.setClickable(true);
        alphabetScroller.setOnTouchListener(new AlphabetTouchListener(this, firstLetterOverlay));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null; 
        if (cursor != null) {
            cursor.close();
        }
        if (buddyAdapter != null) {
            buddyAdapter.shutdown();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with addListener in onResume, so the listener is registered only while the
        // activity is in the foreground.
        if (buddyListener != null) {
            BuddyCache.removeListener(buddyListener);
        }
        // Pending image loads are cancelled and the fling cache is emptied before the scroll
        // position is saved.
        SmartImageView.cancelAllTasks();
        flingUtils.imageCache.clear();
        scrollPosition = getListView().getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // refreshList runs before the footer update, so that update reads the cursor as it stands
        // before the LoadFriendsTask started here has finished.
        refreshList();
        if (instance != null) {
            sysMsgCount = 0;
            Intent broadcast = new Intent("com.xiaomi.channel.sys_msg_received");
            instance.sendBroadcast(broadcast);
        }
        // Outside search the footer is computed as for an empty query; during search the current
        // text is used.
        if (!searching) {
            updateSearchFooter("");
        } else {
            updateSearchFooter(searchEdit.getText().toString());
        }
        BuddyCache.addListener(buddyListener);
        getListView().setSelection(scrollPosition);
        flingUtils.flinging = false;
        flingUtils.imageCache.clear();
        
        // The title click is given a scroll-to-top listener, and the right button is cleared with
        // a null drawable and listener.
        TitleBar bar = TitleBar.getTitleBar(this);
        bar.setShown(true);
        bar.setTitle(getString(R.string.main_tab_friends), new ScrollToTopClickListener(this));
        bar.setRightButton((Drawable)null, (View.OnClickListener)null);
    }
}
