/*
 * Lists the buddies the user added, with a search mode that shows a separate BuddyListAdapter in
 * the same list. onCreate builds the list, the search header and both adapters. onResume reloads
 * data, registers a BuddyCache listener and shows a first-visit guide, and onPause unregisters
 * that listener. AddedByMeListAdapter takes its rows from the shared buddyCursor and reuses
 * AddedMeListActivity.ViewHolder. Each row's expandable menu state is kept in menuStates by
 * account id, and openMenu/closeMenu track the one menu last opened.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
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
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;

public class AddedByMeListActivity extends Activity {
    /**
     * Row source for AddedByMeListAdapter's getCount and getItem. It must exist before the adapter
     * is used, so onCreate creates it first.
     */
    BuddyListCursor buddyCursor = null;
    AddedByMeListAdapter adapter = null;
    private PinnedHeaderListView listView = null;
    /**
     * Maps account id to true when that row's menu is expanded. getView reads it so a recycled row
     * view shows the right state for its entry. A missing key counts as collapsed.
     */
    final ConcurrentHashMap<String, Boolean> menuStates = new ConcurrentHashMap<String, Boolean>();
    /**
     * Key and view of the menu most recently opened through openMenu. closeMenu clears both only
     * when its key matches this one, ignoring case.
     */
    private String currentMenuKey = null;
    private ExpandableMenu currentMenu = null;
    /**
     * Registered in onResume and removed in onPause, so it is attached only while the activity is
     * in the foreground.
     */
    BuddyCache.BuddyDataChangeListener buddyChangeListener = new AddedByMeRefreshListener(this);

    TextView searchText = null;
    SearchEditText searchEditText = null;
    private View searchContainer = null;
    /**
     * Set by showSearch and cleared by hideSearch; onBackPressed uses it to decide whether Back
     * leaves search or the screen.
     */
    boolean searching = false;

    private View searchHeader = null;

    /**
     * Shared by the search adapter and the row avatars. Its flinging flag decides whether the
     * image cache is handed to setImageUrl, and onResume resets it.
     */
    MlFlingUtils flingUtils = new MlFlingUtils();

    BuddyListAdapter searchAdapter = null;
    /**
     * viewTypes maps two type codes to group index 0, and headerTitles gives group 0 its title;
     * both go into the search adapter's settings.
     */
    protected SparseIntArray viewTypes = null;
    protected SparseArray<String> headerTitles = null;

    /**
     * Needs listView to be set already, since the header is added to it. The click and text-change
     * listeners are separate classes that receive this activity.
     */
    private void initSearchHeader() {
        searchHeader = LayoutInflater.from(this).inflate(R.layout.clickable_search_box, null);
        searchText = (TextView) searchHeader.findViewById(R.id.search_src_text);
        searchContainer = findViewById(R.id.search_container);
        searchEditText = (SearchEditText) searchContainer
                .findViewById(R.id.search_edit_text);

        listView.addHeaderView(searchHeader);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchText
                .getLayoutParams();
        // Zeroes the search text's right margin, keeping its other layout params.
        lp.rightMargin = 0;
        searchText.setLayoutParams(lp);
        searchText.setOnClickListener(new AddedByMeClickListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Records statistic event 2108, replaces the clickable header box with the real search field,
     * focuses it and asks for the soft keyboard. It does not change the list's adapter; that is
     * switchAdapter's job.
     */
    protected void showSearch() {
        MiliaoStatistic.recordEvent(this, 2108);
        searching = true;
        searchContainer.setVisibility(View.VISIBLE);
        searchHeader.findViewById(R.id.clickable_search_container).setVisibility(View.GONE);
        searchEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Collapses the previously tracked menu first, so at most one menu is tracked as open. getView
     * calls this for each bound row whose saved state is true.
     */
    protected void openMenu(String key, ExpandableMenu menu) {
        if (this.currentMenuKey != null && this.currentMenu != null) {
            closeMenu(this.currentMenuKey, this.currentMenu);
        }
        menuStates.put(key, true);
        menu.expand();
        this.currentMenuKey = key;
        this.currentMenu = menu;
    }

    /**
     * Swaps between the normal and search adapters only when the requested one is not already
     * shown. For example, passing true while adapter is shown sets searchAdapter and notifies it,
     * and passing true again does nothing.
     */
    protected void switchAdapter(boolean selectSearchAdapter) {
        ListAdapter currentAdapter = listView.getAdapter();
        // Because a header view was added, the list wraps its adapter in HeaderViewListAdapter.
        // The wrapped adapter must be unwrapped before the identity check.
        if (currentAdapter instanceof HeaderViewListAdapter) {
            currentAdapter = ((HeaderViewListAdapter) currentAdapter)
                    .getWrappedAdapter();
        }

        boolean currentIsSearchAdapter = currentAdapter == searchAdapter;
        if (selectSearchAdapter && !currentIsSearchAdapter) {
            listView.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
        } else if (!selectSearchAdapter && currentIsSearchAdapter) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes showSearch: it clears the query, resets the search cursor, hides the search field,
     * restores the clickable header box and dismisses the keyboard.
     */
    protected void hideSearch() {
        searching = false;
        searchEditText.setText("");
        searchAdapter.resetCursor();

        searchContainer.setVisibility(View.GONE);

        searchHeader.findViewById(R.id.clickable_search_container).setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the search field's window token, which stays valid while the field is hidden.
            imm.hideSoftInputFromWindow(
                    searchEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Stores false for the key and collapses the view. Closing a row other than the tracked one
     * leaves currentMenuKey and currentMenu unchanged.
     */
    protected void closeMenu(String key, ExpandableMenu menu) {
        menuStates.put(key, false);
        menu.collapse();
        if (key.equalsIgnoreCase(currentMenuKey)) {
            currentMenuKey = null;
            currentMenu = null;
        }
    }

    /**
     * Must run before the search adapter is built in onCreate, because BuddyListSettings takes
     * these two arrays.
     */
    protected void initHeaderData() {
        viewTypes = new SparseIntArray();
        viewTypes.put(17, 0); 
        viewTypes.put(6, 0);

        headerTitles = new SparseArray<String>();
        headerTitles.put(0, getString(R.string.buddy_search_header_i_added));
    }

    @Override
    public void onBackPressed() {
        // While searching, Back leaves search mode instead of finishing the activity.
        if (searching) {
            hideSearch();
            if (!TextUtils.isEmpty(searchEditText.getText())) {
                searchEditText.setText("");
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called on every onResume. It reloads the search adapter's data, then starts
     * AddedByMeLoadTask with this activity.
     */
    protected void loadBuddies() {
        searchAdapter.reloadData();

        new AddedByMeLoadTask(this).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.added_by_me_list);

        this.initHeaderData();

        listView = (PinnedHeaderListView) findViewById(R.id.buddy_list);
        listView.setRefreshEnabled(false);
        listView.setDividerHeight(0);

        // The cursor is created before the adapter, whose getCount reads it. initSearchHeader runs
        // before setAdapter because older Android ListView versions reject addHeaderView after an
        // adapter is set.
        buddyCursor = new BuddyListCursor(this);
        initSearchHeader();
        adapter = new AddedByMeListAdapter(this);
        BuddyListSettings settings = new BuddyListSettings();
        settings.visibleTypes = viewTypes;
        settings.groupNames = headerTitles;
        // The search adapter shares flingUtils with the rows and gets the group settings built in
        // initHeaderData.
        searchAdapter = new BuddyListAdapter(this, flingUtils, settings);
        listView.setAdapter(adapter);

        View emptyContainer = findViewById(R.id.zero_buddy_view);
        emptyContainer.findViewById(R.id.find_friends_btn).setOnClickListener(new OpenTabClickListener(this));
        emptyContainer.findViewById(R.id.invite_friends_btn).setOnClickListener(
                new AddedByMeInviteClickListener(this));

        this.findViewById(R.id.titlebar_left_btn).setOnClickListener(new AddedByMeCloseListener(this));

        listView.setOnScrollListener(new AddedByMeScrollListener(this));

        listView.setOnTouchListener(new AddedByMeHideKeyboardListener(this));
    }

    @Override
    protected void onDestroy() {
        // The search adapter is shut down before super.onDestroy.
        if (searchAdapter != null) {
            searchAdapter.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Removes the listener that onResume adds, so a paused screen no longer gets buddy change
        // callbacks.
        if (this.buddyChangeListener != null) {
            BuddyCache.removeListener(this.buddyChangeListener);
        }

        // remove UserGuideDialogUtils window
        UserGuideDialogUtils.dismissGuideDialog();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.loadBuddies();
        BuddyCache.addListener(this.buddyChangeListener);
        // Clears any fling state left from before the pause and resumes the image cache, so
        // avatars load normally on return.
        this.flingUtils.flinging = false;
        this.flingUtils.imageCache.resume();
        
        // show added list user guide dialog
        if (!PreferenceUtils.containsKey(this, "added_by_me_first_enter")) {

            UserGuideDialogUtils.GuideItem item = new UserGuideDialogUtils.GuideItem(R.string.user_guide_added_by_me, R.drawable.newhand_pop_center_top,
                    UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_CENTER_TOP, 0,
                    getResources().getDimensionPixelSize(R.dimen.user_guide_fri_top));

            ArrayList<UserGuideDialogUtils.GuideItem> items = new ArrayList<UserGuideDialogUtils.GuideItem>();
            items.add(item);
            UserGuideDialogUtils.showGuideDialog(items, this);

            // save show state
            PreferenceUtils.putBoolean2(this, "added_by_me_first_enter", true);
        }
    }

    /**
     * Binds buddyCursor rows into contact_list_req_item views. The pinned-header methods are
     * inert: the state is always 0 and configurePinnedHeader does nothing.
     */
    public static class AddedByMeListAdapter extends BaseAdapter implements PinnedHeaderAdapter {
        final AddedByMeListActivity activity;

        protected AddedByMeListAdapter(
                AddedByMeListActivity activity) {
            super();
            this.activity = activity;

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getPinnedHeaderState(int position) {
            return 0;
        }

        @Override
        public void configurePinnedHeader(View v, int position, int alpha) {
        }

        @Override
        public int getCount() {
            return activity.buddyCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return activity.buddyCursor.getBuddy(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, matching hasStableIds returning false.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Inflation and holder setup happen only for new views. The holder is tagged under the
            // layout id, and the three menu items are added under the keys "left", "center" and
            // "right", which getView later uses to find them.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.contact_list_req_item, null);
                AddedMeListActivity.ViewHolder viewHolder = new AddedMeListActivity.ViewHolder();
                viewHolder.avatar = (SmartImageView)convertView.findViewById(R.id.avatar);
                viewHolder.genderIcon = (ImageView)convertView.findViewById(R.id.gender);
                viewHolder.nameView = (BuddyNameView)convertView.findViewById(R.id.buddy_name_view);
                viewHolder.subtitle1 = (TextView)convertView.findViewById(R.id.subtitle_1);
                viewHolder.subtitle2 = (TextView)convertView.findViewById(R.id.subtitle_2);
                viewHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                viewHolder.sexOrgContainer = convertView.findViewById(R.id.sex_org_container);
                viewHolder.touchableItem = convertView.findViewById(R.id.touchable_item);
                viewHolder.expandableMenu = (ExpandableMenu)convertView.findViewById(R.id.expandable_item);
                viewHolder.addButton = convertView.findViewById(R.id.add_btn);

                viewHolder.expandableMenu.addLeftItem(R.drawable.expandable_menu_icon_profile, R.string.friend_list_menu_item_profile, null, "left");
                viewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_delete, R.string.friend_list_menu_item_delete, null, "center");
                viewHolder.expandableMenu.addRightItem(R.drawable.expandable_menu_icon_mail, R.string.friend_list_menu_item_mail, null, "right");

                convertView.setTag(R.layout.contact_list_req_item, viewHolder);
            }
            final BuddyEntry theEntry = (BuddyEntry)getItem(position);

            AddedMeListActivity.ViewHolder holder = (AddedMeListActivity.ViewHolder)convertView.getTag(R.layout.contact_list_req_item);
            // Called before each bind. The branches below set views only when data is present, so
            // anything they skip keeps whatever state the reset gives it.
            AddedMeListActivity.resetViewHolder(holder);

            // Gender codes are compared ignoring case. Codes other than M or F leave the icon as
            // the reset left it.
            if (theEntry.getGenderCode().equalsIgnoreCase("M"))
            {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.all_icon_boy);
            } else if (theEntry.getGenderCode().equalsIgnoreCase("F"))
            {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.all_icon_girl);
            }

            // A relationTimestamp of 0 means none, so the timestamp view is set only for nonzero
            // values.
            if (0 != theEntry.relationTimestamp)
            {
                String s = XMDateUtils.getFriendlyTime(this.activity, theEntry.relationTimestamp);
                holder.timestamp.setVisibility(View.VISIBLE);
                holder.timestamp.setText(s);
            }

            holder.nameView.setName(theEntry.getDisplayName());
            holder.nameView.setVerified(theEntry.verifiedType);

            String primaryName = theEntry.getPrimaryName();
            if (!TextUtils.isEmpty(primaryName) )
            {
                holder.sexOrgContainer.setVisibility(View.VISIBLE);
                holder.subtitle1.setText(primaryName);
            }

            if (!TextUtils.isEmpty(theEntry.bindValues))
                holder.subtitle2.setText(theEntry.bindValues);
            else
                holder.subtitle2.setText(R.string.friend_list_no_relation_msg);

            String thumbnailName = PhotoNameUtil.getThumbnailName(theEntry.photoUrl);

            holder.avatar.setImageLoader(activity.flingUtils.imageCache);
            // The default avatar is the girl picture for "F" and the boy picture for every other
            // code, including empty or unknown ones.
            int defaultDrawableId = 0;

            if (theEntry.getGenderCode().equalsIgnoreCase("F")) {
                defaultDrawableId = R.drawable.ic_contact_list_picture_girl;
            } else {
                defaultDrawableId = R.drawable.ic_contact_list_picture_boy;
            }

            // A remote load happens only when a thumbnail name exists and avatar loading is
            // enabled. The image cache is passed as the third argument only while flinging,
            // otherwise null.
            if (!TextUtils.isEmpty(thumbnailName) && !CommonUtils.isAvatarLoadingDisabled()) {
                holder.avatar.setImageUrl(thumbnailName, new com.loopj.android.image.BitmapImage(
                        ((BitmapDrawable)activity.getResources().getDrawable(defaultDrawableId)).getBitmap()), activity.flingUtils.flinging?activity.flingUtils.imageCache:null, new com.loopj.android.image.RoundedCornerProcessor());
            } else {
                holder.avatar.setImageDrawable(activity.getResources().getDrawable(defaultDrawableId));
            }
            holder.avatar.setOnClickListener(new AddedByMeCardClickListener(this, theEntry));

            // Restores this entry's menu state from menuStates. Calling openMenu here also
            // collapses whichever menu was tracked before.
            Boolean state = activity.menuStates.get(theEntry.accountId);
            boolean expand = (state == null ? false : state);
            if (expand) {
                activity.openMenu(theEntry.accountId, holder.expandableMenu);
            } else {
                activity.closeMenu(theEntry.accountId, holder.expandableMenu);
            }

            // Each menu item is looked up by the key it was added under and gets a listener built
            // for this entry.
            holder.expandableMenu.getMenuItem("left").setOnClickListener(new AddedByMeMenuCardClickListener(this, theEntry));
            holder.expandableMenu.getMenuItem("center").setOnClickListener(new AddedByMeAddClickListener(this, theEntry));
            holder.expandableMenu.getMenuItem("right").setOnClickListener(new ChatClickListener(this, theEntry));

            // Stores the row's menu as the touchable area's tag and sets an
            // ExpandableMenuClickListener for this entry on that area.
            holder.touchableItem.setTag(holder.expandableMenu);
            holder.touchableItem.setOnClickListener(new ExpandableMenuClickListener(this, theEntry));

            return convertView;
        }
    }
}
