package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.xiaomi.channel.buddy.BuddyListAdapter;
import com.xiaomi.channel.buddy.BuddyListSettings;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.caches.BuddyCache$BuddyDataChangeListener;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils$GuideItem;
import com.xiaomi.channel.util.UserGuideDialogUtils$GuideItemPosition;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists the entries served by buddyCursor through adapter. The search header swaps in buddyAdapter
 * while searching. Menu expansion is remembered per account name, so recycled rows can restore it.
 */
public class AddedMeListActivity extends Activity {
    BuddyListCursor buddyCursor = null;
    AddedMeListActivity$AddedMeListAdapter adapter = null;
    private PinnedHeaderListView listView = null;
    /**
     * Keyed by account name; true means expanded. Rows are rebuilt in getView, so this map is the
     * only record of which menus are open.
     */
    final ConcurrentHashMap<String, Boolean> menuStates = new ConcurrentHashMap();
    private String activeMenuKey = null;
    /**
     * At most one menu is expanded at a time. activeMenuKey and activeMenu are set together and
     * cleared together.
     */
    private ExpandableMenu activeMenu = null;
    BuddyCache$BuddyDataChangeListener buddyChangeListener = new AddedMeDataChangeListener(this);
    TextView searchText = null;
    SearchEditText searchEdit = null;
    private View searchContainer = null;
    boolean searching = false;
    private View searchBox = null;
    MlFlingUtils flingUtils = new MlFlingUtils();
    BuddyListAdapter buddyAdapter = null;
    protected SparseIntArray sectionIndexes = null;
    protected SparseArray<String> sectionTitles = null;

    /**
     * Hides (8 is GONE) the four optional parts so a recycled row keeps nothing from its previous
     * entry. getView shows them again only when the new entry calls for it.
     */
    public static void resetViewHolder(AddedMeListActivity$ViewHolder holder) {
        holder.genderIcon.setVisibility(View.GONE);
        holder.timestamp.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.GONE);
        holder.sexOrgContainer.setVisibility(View.GONE);
    }

    private void initSearchBox() {
        MiliaoStatistic.recordStatistic(this, 2112);
        // The box is added as a list header before onCreate sets any adapter, so the header exists
        // from the first layout.
        this.searchBox = LayoutInflater.from(this).inflate(R.layout.clickable_search_box, null);
        this.searchText = ((TextView) this.searchBox.findViewById(R.id.search_src_text));
        this.searchContainer = findViewById(R.id.search_container);
        this.searchEdit = ((SearchEditText) this.searchContainer.findViewById(R.id.search_edit_text));
        this.listView.addHeaderView(this.searchBox);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.searchText.getLayoutParams();
        layoutParams.rightMargin = 0;
        this.searchText.setLayoutParams(layoutParams);
        this.searchText.setOnClickListener(new AddedMeSearchClickListener(this));
        this.searchEdit.addTextChangedListener(new AddedMeSearchTextWatcher(this));
    }

    protected void showSearchBar() {
        this.searching = true;
        this.searchContainer.setVisibility(View.VISIBLE);
        this.searchBox.findViewById(R.id.clickable_search_container).setVisibility(View.GONE);
        this.searchEdit.requestFocus();
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.searchEdit, 1);
    }

    protected void expandMenu(String key, ExpandableMenu menu) {
        // Collapses the previous menu first, so only one menu stays open.
        if ((this.activeMenuKey != null) && (this.activeMenu != null)) {
            collapseMenu(this.activeMenuKey, this.activeMenu);
        }
        this.menuStates.put(key, Boolean.valueOf(true));
        menu.expand();
        this.activeMenuKey = key;
        this.activeMenu = menu;
    }

    /**
     * true selects buddyAdapter, false the added-me adapter. ListView wraps its adapter in a
     * HeaderViewListAdapter once headers exist, so the wrapped adapter is compared. The adapter is
     * replaced only when it is not already current.
     */
    protected void switchAdapter(boolean selectBuddyAdapter) {
        ListAdapter localListAdapter = this.listView.getAdapter();
        HeaderViewListAdapter localHeaderViewListAdapter = null;
        if ((localListAdapter instanceof HeaderViewListAdapter)) {
            localHeaderViewListAdapter = (HeaderViewListAdapter) localListAdapter;
        }
        int buddyAdapterShown;
        if (localHeaderViewListAdapter == null){
            buddyAdapterShown = localListAdapter == this.buddyAdapter ? 1 : 0;
        } else {
            buddyAdapterShown = localHeaderViewListAdapter.getWrappedAdapter() == this.buddyAdapter ? 1 : 0;
        }
        if ((selectBuddyAdapter) && (buddyAdapterShown == 0)) {
            this.listView.setAdapter(this.buddyAdapter);
            this.buddyAdapter.notifyDataSetChanged();
        } else if ((!selectBuddyAdapter) && (buddyAdapterShown != 0)) {
            this.listView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    protected void hideSearchBar() {
        this.searching = false;
        // Clears the query and resets buddyAdapter's cursor so the next search starts from an
        // empty state.
        this.searchEdit.setText("");
        this.buddyAdapter.resetCursor();
        this.searchContainer.setVisibility(View.GONE);
        this.searchBox.findViewById(R.id.clickable_search_container).setVisibility(View.VISIBLE);
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (localInputMethodManager != null) {
            localInputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 2);
        }
    }

    protected void collapseMenu(String key, ExpandableMenu menu) {
        this.menuStates.put(key, Boolean.valueOf(false));
        menu.collapse();
        // If activeMenuKey is null, this check is false. Collapsing a row that is not the active
        // one leaves the active tracking untouched.
        if (key.equalsIgnoreCase(this.activeMenuKey)) {
            this.activeMenuKey = null;
            this.activeMenu = null;
        }
    }

    /**
     * Visible types 16 and 7 both map to section 0, titled with the added-me header. These arrays
     * become BuddyListAdapter's visibleTypes and groupNames, so this must run before buddyAdapter
     * is built.
     */
    protected void initSectionData() {
        this.sectionIndexes = new SparseIntArray();
        this.sectionIndexes.put(16, 0);
        this.sectionIndexes.put(7, 0);
        this.sectionTitles = new SparseArray();
        this.sectionTitles.put(0, getString(R.string.buddy_search_header_added_me));
    }

    /**
     * Reloads the search data and starts the asynchronous load of the main list.
     */
    protected void loadData() {
        this.buddyAdapter.reloadData();
        new AddedMeListLoadTask(this).execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // While searching, Back leaves search mode instead of closing the screen.
        if (this.searching) {
            hideSearchBar();
            if (!TextUtils.isEmpty(this.searchEdit.getText()))
                this.searchEdit.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.added_me_list);
        initSectionData();
        this.listView = ((PinnedHeaderListView) findViewById(R.id.buddy_list));
        this.listView.setPinnedHeaderEnabled(false);
        this.listView.setDividerHeight(0);
        // Must exist before the adapter is set, because getCount reads buddyCursor.
        this.buddyCursor = new BuddyListCursor(this);
        // Runs before setAdapter, so the search header is in place when the adapter is attached.
        initSearchBox();
        this.adapter = new AddedMeListActivity$AddedMeListAdapter(this);
        this.listView.setAdapter(this.adapter);
        // Relies on initSectionData having filled sectionIndexes and sectionTitles.
        BuddyListSettings localBuddyListSettings = new BuddyListSettings();
        localBuddyListSettings.visibleTypes = this.sectionIndexes;
        localBuddyListSettings.groupNames = this.sectionTitles;
        this.buddyAdapter = new BuddyListAdapter(this, this.flingUtils, localBuddyListSettings);
        View localView = findViewById(R.id.zero_buddy_view);
        localView.findViewById(R.id.find_friends_btn).setOnClickListener(
                new AddedMeOpenTabClickListener(this));
        localView.findViewById(R.id.invite_friends_btn).setOnClickListener(
                new AddedMeInviteFriendClickListener(this));
        findViewById(R.id.titlebar_left_btn).setOnClickListener(
                new AddedMeCloseListener(this));
        this.listView.setOnScrollListener(new AddedMeScrollListener(this));
        this.listView.setOnTouchListener(new AddedMeHideKeyboardOnTouchListener(this));
    }

    @Override
    protected void onDestroy() {
        // buddyAdapter stays null if onCreate did not get this far.
        if (this.buddyAdapter != null) {
            this.buddyAdapter.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Registered in onResume and removed here, so cache changes are delivered only while the
        // screen is in the foreground.
        if (this.buddyChangeListener != null) {
            BuddyCache.removeListener(this.buddyChangeListener);
        }
        UserGuideDialogUtils.dismissGuide();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        BuddyCache.addListener(this.buddyChangeListener);
        // Clears any fling state left from before the pause, so visible rows load their images
        // again.
        this.flingUtils.flinging = false;
        this.flingUtils.imageCache.reset();
        // The guide is shown only on the first visit. The key is written right after showing, so
        // later visits skip it.
        if (!PreferenceUtils.containsKey(this, "add_me_first_enter")) {
            UserGuideDialogUtils$GuideItem item = new UserGuideDialogUtils$GuideItem(R.string.user_guide_add_me, R.drawable.newhand_pop_center_top, UserGuideDialogUtils$GuideItemPosition.GUIDE_ITEM_POS_CENTER_TOP, 0, getResources().getDimensionPixelSize(R.dimen.user_guide_fri_top));
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(item);
            UserGuideDialogUtils.showGuide(localArrayList, this);
            PreferenceUtils.putBoolean2(this, "add_me_first_enter", true);
        }
    }

}
