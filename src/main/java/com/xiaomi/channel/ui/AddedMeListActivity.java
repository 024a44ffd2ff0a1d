/*
 * Shows a list of buddy entries that are read through buddyCursor and drawn by AddedMeListAdapter.
 * A search header swaps the list over to a BuddyListAdapter while searching. Each row carries an
 * ExpandableMenu, and the activity keeps each row's expanded flag in menuStates by accountId. It
 * also remembers the one open menu, so opening another collapses it and a recycled row gets its
 * state back. onResume reloads both data sources and registers a BuddyCache listener that onPause
 * removes; the first visit also shows a one-time guide bubble.
 */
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
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderListView;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import android.widget.ImageView;
import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;

public class AddedMeListActivity extends Activity {
    /**
     * Backs AddedMeListAdapter, whose count and entries come from here, so onCreate creates it
     * before that adapter is attached.
     */
    BuddyListCursor buddyCursor = null;
    AddedMeListAdapter adapter = null;
    private PinnedHeaderListView listView = null;
    /**
     * Expanded flag per row, keyed by the entry's accountId; expandMenu and collapseMenu keep at
     * most one true value, the one for activeMenuKey.
     */
    final ConcurrentHashMap<String, Boolean> menuStates = new ConcurrentHashMap();
    /**
     * Key and view of the expanded menu, or both null when none is open; they are always set and
     * cleared together.
     */
    private String activeMenuKey = null;
    private ExpandableMenu activeMenu = null;
    BuddyCache.BuddyDataChangeListener buddyChangeListener = new AddedMeDataChangeListener(this);
    TextView searchText = null;
    SearchEditText searchEdit = null;
    private View searchContainer = null;
    /**
     * True between showSearchBar and hideSearchBar; onBackPressed uses it to close the search
     * instead of the screen.
     */
    boolean searching = false;
    private View searchBox = null;
    /**
     * Shared with the adapters: getView hands its imageCache to avatars and reads flinging to
     * decide whether that cache is passed to setImageUrl.
     */
    MlFlingUtils flingUtils = new MlFlingUtils();
    BuddyListAdapter buddyAdapter = null;
    /**
     * Filled by initSectionData and handed to BuddyListAdapter as its visible types and group
     * names.
     */
    protected SparseIntArray sectionIndexes = null;
    protected SparseArray<String> sectionTitles = null;

    /**
     * Hides every optional part of a row so a recycled view does not keep the previous entry's
     * gender icon, timestamp, organization container or add button; getView then shows only what
     * the new entry needs.
     */
    public static void resetViewHolder(ViewHolder holder) {
        holder.genderIcon.setVisibility(View.GONE);
        holder.timestamp.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.GONE);
        holder.sexOrgContainer.setVisibility(View.GONE);
    }

    /**
     * Inflates the clickable search box and adds it as a list header. onCreate calls it before the
     * first setAdapter, which older platform versions require for addHeaderView. The real input
     * box is the separate search_container from the activity layout, which showSearchBar reveals.
     */
    private void initSearchBox() {
        MiliaoStatistic.recordStatistic(this, 2112);
        this.searchBox = LayoutInflater.from(this).inflate(R.layout.clickable_search_box, null);
        this.searchText = ((TextView) this.searchBox.findViewById(R.id.search_src_text));
        this.searchContainer = findViewById(R.id.search_container);
        this.searchEdit = ((SearchEditText) this.searchContainer.findViewById(R.id.search_edit_text));
        this.listView.addHeaderView(this.searchBox);
        // The layout params are cast to LinearLayout's, so the text view's parent must be a
        // LinearLayout; only its right margin is changed.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.searchText.getLayoutParams();
        layoutParams.rightMargin = 0;
        this.searchText.setLayoutParams(layoutParams);
        this.searchText.setOnClickListener(new AddedMeSearchClickListener(this));
        this.searchEdit.addTextChangedListener(new AddedMeSearchTextWatcher(this));
    }

    /**
     * Swaps the clickable header for the real edit box, focuses it and asks for the soft keyboard;
     * setting searching first lets Back undo this.
     */
    protected void showSearchBar() {
        this.searching = true;
        this.searchContainer.setVisibility(View.VISIBLE);
        this.searchBox.findViewById(R.id.clickable_search_container).setVisibility(View.GONE);
        this.searchEdit.requestFocus();
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.searchEdit, 1);
    }

    /**
     * Collapses the previously open menu first, so only one row menu is expanded at a time. If key
     * is already the active one, it is collapsed and re-expanded with the given view, which moves
     * the open state onto a recycled row.
     */
    protected void expandMenu(String key, ExpandableMenu menu) {
        if ((this.activeMenuKey != null) && (this.activeMenu != null)) {
            collapseMenu(this.activeMenuKey, this.activeMenu);
        }
        this.menuStates.put(key, Boolean.valueOf(true));
        menu.expand();
        this.activeMenuKey = key;
        this.activeMenu = menu;
    }

    /**
     * Shows buddyAdapter when selectBuddyAdapter is true and AddedMeListAdapter otherwise, and
     * does nothing if the wanted one is already shown. Because a header view is present, the list
     * returns a HeaderViewListAdapter wrapper, so the wrapped adapter is unwrapped before
     * comparing; the wrapper itself never equals buddyAdapter.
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
        // Example: AddedMeListAdapter is shown and true is passed, so buddyAdapterShown is 0 and
        // the buddy adapter is installed and notified; a second call with true changes nothing.
        if ((selectBuddyAdapter) && (buddyAdapterShown == 0)) {
            this.listView.setAdapter(this.buddyAdapter);
            this.buddyAdapter.notifyDataSetChanged();
        } else if ((!selectBuddyAdapter) && (buddyAdapterShown != 0)) {
            this.listView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses showSearchBar: clears the query, resets the buddy adapter's cursor, restores the
     * clickable header and hides the keyboard if the input service is available.
     */
    protected void hideSearchBar() {
        this.searching = false;
        this.searchEdit.setText("");
        this.buddyAdapter.resetCursor();
        this.searchContainer.setVisibility(View.GONE);
        this.searchBox.findViewById(R.id.clickable_search_container).setVisibility(View.VISIBLE);
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (localInputMethodManager != null) {
            localInputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 2);
        }
    }

    /**
     * Stores the collapsed flag and collapses the view; the open-menu pointers are cleared only
     * when this key is the active one, compared without case.
     */
    protected void collapseMenu(String key, ExpandableMenu menu) {
        this.menuStates.put(key, Boolean.valueOf(false));
        menu.collapse();
        if (key.equalsIgnoreCase(this.activeMenuKey)) {
            this.activeMenuKey = null;
            this.activeMenu = null;
        }
    }

    /**
     * Buddy types 16 and 7 both map to section 0, whose title is the added-me header string, so
     * the search adapter groups them under one heading. Must run before onCreate builds
     * BuddyListSettings from these objects.
     */
    protected void initSectionData() {
        this.sectionIndexes = new SparseIntArray();
        this.sectionIndexes.put(16, 0);
        this.sectionIndexes.put(7, 0);
        this.sectionTitles = new SparseArray();
        this.sectionTitles.put(0, getString(R.string.buddy_search_header_added_me));
    }

    /**
     * Runs on every resume: refreshes the search adapter and starts an AddedMeListLoadTask for the
     * main list.
     */
    protected void loadData() {
        this.buddyAdapter.reloadData();
        new AddedMeListLoadTask(this).execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // While searching, Back only closes the search bar; the screen itself closes only when no
        // search is active.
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
        // Order matters below: section data comes before the settings that use it, buddyCursor
        // before the adapter that reads it, and the search header before setAdapter.
        setContentView(R.layout.added_me_list);
        initSectionData();
        this.listView = ((PinnedHeaderListView) findViewById(R.id.buddy_list));
        // No header is ever pinned; AddedMeListAdapter also reports PINNED_HEADER_GONE for every
        // position.
        this.listView.setPinnedHeaderEnabled(false);
        this.listView.setDividerHeight(0);
        this.buddyCursor = new BuddyListCursor(this);
        initSearchBox();
        this.adapter = new AddedMeListAdapter(this);
        this.listView.setAdapter(this.adapter);
        BuddyListSettings localBuddyListSettings = new BuddyListSettings();
        localBuddyListSettings.visibleTypes = this.sectionIndexes;
        localBuddyListSettings.groupNames = this.sectionTitles;
        // Built after the main adapter is attached, so the list starts on AddedMeListAdapter and
        // switchAdapter brings this one in only when asked.
        this.buddyAdapter = new BuddyListAdapter(this, this.flingUtils, localBuddyListSettings);
        // Buttons of the empty-state view are reached through zero_buddy_view.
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
        if (this.buddyAdapter != null) {
            this.buddyAdapter.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with addListener in onResume so the cache stops reporting changes to a paused
        // screen; any open guide is dismissed as well.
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
        // Clears the fling flag and resets the shared image cache on each resume, before rows are
        // bound again.
        this.flingUtils.flinging = false;
        this.flingUtils.imageCache.reset();
        // The guide appears only while the add_me_first_enter preference is absent, and storing
        // that key right after means it shows once.
        if (!PreferenceUtils.containsKey(this, "add_me_first_enter")) {
            UserGuideDialogUtils.GuideItem item = new UserGuideDialogUtils.GuideItem(R.string.user_guide_add_me, R.drawable.newhand_pop_center_top, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_CENTER_TOP, 0, getResources().getDimensionPixelSize(R.dimen.user_guide_fri_top));
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(item);
            UserGuideDialogUtils.showGuide(localArrayList, this);
            PreferenceUtils.putBoolean2(this, "add_me_first_enter", true);
        }
    }


    /**
     * Caches the child views of a contact_list_req_item row, so a recycled row is rebound without
     * looking each view up again.
     */
    public static class ViewHolder
    {

        public SmartImageView avatar;
        public ImageView genderIcon;
        public BuddyNameView nameView;
        public TextView subtitle1;
        public TextView subtitle2;
        public TextView timestamp;
        public View sexOrgContainer;
        public View touchableItem;
        public ExpandableMenu expandableMenu;
        public View addButton;
    }

    /**
     * Adapter for the main list: rows come from the activity's buddyCursor by position, and each
     * bind wires the row's menu and buttons to the entry shown.
     */
    public static class AddedMeListAdapter
            extends BaseAdapter
            implements PinnedHeaderAdapter {
        final AddedMeListActivity activity;

        protected AddedMeListAdapter(AddedMeListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
        }

        @Override
        public int getCount() {
            return this.activity.buddyCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return this.activity.buddyCursor.getEntry(position);
        }

        /**
         * Ids are only positions, which is why hasStableIds returns false.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPinnedHeaderState(int position) {
            return PINNED_HEADER_GONE;
        }

        /**
         * Inflates a row and builds its ViewHolder only when no view is recycled; recycled views
         * reuse the holder stored under the layout id as tag key, and every bind resets that
         * holder first.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.contact_list_req_item, null);
                ViewHolder localViewHolder = new ViewHolder();
                localViewHolder.avatar = ((SmartImageView) convertView.findViewById(R.id.avatar));
                localViewHolder.genderIcon = ((ImageView) convertView.findViewById(R.id.gender));
                localViewHolder.nameView = ((BuddyNameView) convertView.findViewById(R.id.buddy_name_view));
                localViewHolder.subtitle1 = ((TextView) convertView.findViewById(R.id.subtitle_1));
                localViewHolder.subtitle2 = ((TextView) convertView.findViewById(R.id.subtitle_2));
                localViewHolder.timestamp = ((TextView) convertView.findViewById(R.id.timestamp));
                localViewHolder.sexOrgContainer = convertView.findViewById(R.id.sex_org_container);
                localViewHolder.touchableItem = convertView.findViewById(R.id.touchable_item);
                localViewHolder.expandableMenu = ((ExpandableMenu) convertView.findViewById(R.id.expandable_item));
                localViewHolder.addButton = convertView.findViewById(R.id.add_btn);
                // Menu items are added once per inflated row under the keys add, delete, profile
                // and mail; later binds find them by these keys through getMenuItem instead of
                // adding more.
                localViewHolder.expandableMenu.addLeftItem(R.drawable.expandable_menu_icon_add, R.string.friend_list_menu_item_confirm, null, "add");
                localViewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_delete, R.string.friend_list_menu_item_delete, null, "delete");
                localViewHolder.expandableMenu.addCenterItem(R.drawable.expandable_menu_icon_profile, R.string.friend_list_menu_item_profile, null, "profile");
                localViewHolder.expandableMenu.addRightItem(R.drawable.expandable_menu_icon_mail, R.string.friend_list_menu_item_mail, null, "mail");
                convertView.setTag(R.layout.contact_list_req_item, localViewHolder);
            }
            BuddyEntry localBuddyEntry = (BuddyEntry) getItem(position);
            ViewHolder localViewHolder = (ViewHolder) convertView.getTag(R.layout.contact_list_req_item);
            AddedMeListActivity.resetViewHolder(localViewHolder);
            // Gender codes M and F, in either case, show the matching icon; any other code leaves
            // the icon hidden by resetViewHolder.
            if (localBuddyEntry.getGenderCode().equalsIgnoreCase("M")) {
                localViewHolder.genderIcon.setVisibility(View.VISIBLE);
                localViewHolder.genderIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.all_icon_boy));
            } else if (localBuddyEntry.getGenderCode().equalsIgnoreCase("F")) {
                localViewHolder.genderIcon.setVisibility(View.VISIBLE);
                localViewHolder.genderIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.all_icon_girl));
            }
            // A requestTime of 0 is treated as no time, so the timestamp stays hidden.
            if (0L != localBuddyEntry.requestTime) {
                String friendlyTime = XMDateUtils.getFriendlyTime(this.activity, localBuddyEntry.requestTime);
                localViewHolder.timestamp.setVisibility(View.VISIBLE);
                localViewHolder.timestamp.setText(friendlyTime);
            }
            localViewHolder.nameView.setName(localBuddyEntry.getDisplayName());
            localViewHolder.nameView.setVerified(localBuddyEntry.verifiedType);
            String primaryName = localBuddyEntry.getPrimaryName();
            // sexOrgContainer is made visible only when there is a primary name; otherwise
            // subtitle1 gets the no-organization string and the container stays hidden.
            if (!TextUtils.isEmpty(primaryName)) {
                localViewHolder.sexOrgContainer.setVisibility(View.VISIBLE);
                localViewHolder.subtitle1.setText(primaryName);
            } else {
                localViewHolder.subtitle1.setText(R.string.friend_list_no_organization);
            }
            if (!TextUtils.isEmpty(localBuddyEntry.relationMsg)) {
                localViewHolder.subtitle2.setText(localBuddyEntry.relationMsg);
            } else {
                localViewHolder.subtitle2.setText(R.string.friend_list_no_relation_msg);
            }
            String thumbnailName = PhotoNameUtil.getThumbnailName(localBuddyEntry.photoUrl);
            localViewHolder.avatar.setImageLoader(this.activity.flingUtils.imageCache);
            // The girl placeholder is used only for code F; M and every other code get the boy
            // picture.
            int placeholderId;
            if (localBuddyEntry.getGenderCode().equalsIgnoreCase("F")) {
                placeholderId = R.drawable.ic_contact_list_picture_girl;
            } else {
                placeholderId = R.drawable.ic_contact_list_picture_boy;
            }
            // With no thumbnail name, or with image loading disabled, only the placeholder is
            // shown. Otherwise the URL is loaded with the placeholder bitmap and a rounded-corner
            // processor, and the shared cache is passed only while the list is flinging.
            if ((TextUtils.isEmpty(thumbnailName)) || (CommonUtils.isImageLoadingDisabled())) {
                localViewHolder.avatar.setImageDrawable(this.activity.getResources().getDrawable(placeholderId));
            } else {
                localViewHolder.avatar.setImageUrl(thumbnailName,
                        new com.loopj.android.image.BitmapImage(((BitmapDrawable) this.activity.getResources().getDrawable(placeholderId)).getBitmap()),
                        this.activity.flingUtils.flinging ? this.activity.flingUtils.imageCache : null,
                        new com.loopj.android.image.RoundedCornerProcessor());
            }
            localViewHolder.avatar.setOnClickListener(new BuddyNameCardListener(this, localBuddyEntry));
            // Views are recycled across entries, so the menu state is reapplied from menuStates on
            // every bind; an absent key counts as collapsed.
            Boolean expanded = (Boolean) this.activity.menuStates.get(localBuddyEntry.accountId);
            if ((expanded != null) && (expanded.booleanValue())) {
                this.activity.expandMenu(localBuddyEntry.accountId, localViewHolder.expandableMenu);
            } else {
                this.activity.collapseMenu(localBuddyEntry.accountId, localViewHolder.expandableMenu);
            }
            int addTitleId;
            // Buddy type 16 labels the add item as confirm; every other type gets the plain add
            // label.
            if (16 == localBuddyEntry.buddyType) {
                addTitleId = R.string.friend_list_menu_item_confirm;
            } else {
                addTitleId = R.string.friend_list_menu_item_add;
            }
            ((TextView) localViewHolder.expandableMenu.getMenuItem("add").findViewById(R.id.title)).setText(addTitleId);
            // Listeners are replaced on each bind so they act on the entry now shown, not the one
            // a recycled view last held.
            localViewHolder.expandableMenu.getMenuItem("add").setOnClickListener(
                    new AddedMeAddClickListener(this, localBuddyEntry));
            localViewHolder.expandableMenu.getMenuItem("delete").setOnClickListener(
                    new AddedMeDeleteClickListener(this, localBuddyEntry));
            localViewHolder.expandableMenu.getMenuItem("profile").setOnClickListener(
                    new AddedMeCardClickListener(this, localBuddyEntry));
            localViewHolder.expandableMenu.getMenuItem("mail").setOnClickListener(
                    new AddedMeChatClickListener(this, localBuddyEntry));
            // The row's click listener reads the menu to toggle from this tag.
            localViewHolder.touchableItem.setTag(localViewHolder.expandableMenu);
            localViewHolder.touchableItem.setOnClickListener(new AddedMeExpandClickListener(this, localBuddyEntry));
            localViewHolder.addButton.setTag(localViewHolder.addButton);
            // Unlike the other optional parts, the add button is shown for every entry, so
            // resetViewHolder's hiding lasts only until here.
            localViewHolder.addButton.setVisibility(View.VISIBLE);
            localViewHolder.addButton.setOnClickListener(new AddedMeAddBuddyListener(this, localBuddyEntry));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
