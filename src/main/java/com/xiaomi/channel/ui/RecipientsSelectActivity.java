/*
 * Lets the user pick chat recipients from buddy lists grouped into one to three tabs, or from the
 * members of one voip group when a voip group account is passed in. onCreate reads the intent
 * extras and maps each tab type in mSectionHeaderInfo to its selection mode and tab view.
 * setupAdapter then builds two BuddyListCursor objects and queries them for the tab in
 * mSelectedTabType. The adapter, touch handlers and click listeners share the package-private
 * fields and call back into updateButtons, buildSelectedTypeMap and hideAlphabet. Scroll state
 * decides when PendingImageLoader may load its queued images.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel_mface.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecipientsSelectActivity extends ListActivity implements OnScrollListener {
    /**
     * Single-selection mode: updateButtons hides the bottom button panel for any mode other than
     * MODE_MULTIPLE.
     */
    public static final int MODE_SINGLE = 0;

    /**
     * Mode in which the done and discard buttons are shown.
     */
    public static final int MODE_MULTIPLE = 1;

    /**
     * Tab type used when a voip group account is passed: setupAdapter then loads group members,
     * and getTabTitle falls through to the common title for it.
     */
    public final static int TAB_TYPE_COMMON = 0;

    /**
     * 所有好友
     */
    public final static int TAB_TYPE_ALL_FRIENDS = 2;

    public final static int TAB_TYPE_GROUP = 3;
    
    /**
     * 加我好友
     */
    public final static int TAB_TYPE_ADD_ME = 4;
    
    /**
     * 我加好友
     */
    public final static int TAB_TYPE_ADDED_BY_ME = 5;
    
    public final static int TAB_TYPE_TEMP_GROUP = 6;
    
    public final static String EXTRA_SELECTED_RECIPIENTS = "ext_sel_recips";

    public static final String EXTRA_SELECTED_TABS = "extra_selected_types";
    
    public static final String EXTRA_SELECTED_TAB_MODES = "extra_selected_modes";
    
    /**
     * Read into mMaxSelected, which stays -1 when the extra is absent.
     */
    public static final String EXTRA_MAX_SELECTED = "ext_max_sel";

    /**
     * Largest selection callers expect by default; callers also use it as the request code of
     * this screen.
     */
    public static final int DEFAULT_MAX_SELECTION = 100;

    public static final String EXTRA_VOIP_GROUP_ACCOUNT = "ext_voip_group_account";

    public static final String EXTRA_CHAT_TAB = "extra_selected_mode";

    /**
     * An account id named here is added to the recipients editor at the end of onCreate, after the
     * adapter exists.
     */
    public static final String EXTRA_ADDED_ACCOUNT = "ext_added_account";
    
    /**
     * Array of account strings that both cursors are told to leave out.
     */
    public static final String EXTRA_EXCEPT_LIST = "ext_exc_lst";
    
    /**
     * Read into mIsShowConfirm, false when absent; the matching text extra is an int read into
     * mConfirmDialogText, 0 when absent.
     */
    public static final String IS_SHOW_CONFIRM_DIOLOG = "extra_is_show_confirm_dialog";
    
    public static final String CONFIRM_DIOLOG_TEXT = "extra_confirm_dialog_text";

    /**
     * Row limit for the recently-chatted cursor on the all-friends tab.
     */
    private final static int MAX_RECENT_CONTACT_COUNT = 20;

    /**
     * Generated once, at class initialisation, so DONE and DISCARD get distinct ids for the life
     * of the process.
     */
    public static final int DONE = CommonApplication.generateUniqueId();

    public static final int DISCARD = CommonApplication.generateUniqueId();

    private TextView mLeftTabTextView;

    private TextView mCenterTabTextView;

    private TextView mRightTabTextView;

    TextView mBottomDoneTextView;

    private TextView mBottomDiscardTextView;
    
    RecipientsEditor mRecipientsEditor;

    View mTabsBarView;

    View mExpandPanel;

    /**
     * Tab type shown in the list; also the key updateButtons uses to look up mSectionHeaderInfo.
     */
    int mSelectedTabType;

    /**
     * Assigned only when no voip group account is given, so it stays null in voip group mode.
     */
    int[] mSelectedTabs;

    private LinearLayout mBottomButtonPanel;

    /**
     * Maximum selection count from the intent, or -1 when the caller gave none.
     */
    int mMaxSelected;

    /**
     * whether the alphabet scroller is shown
     */
    boolean shouldShowAlphabetScroller;

    boolean mIsShowConfirm;

    int mConfirmDialogText;
    
    String mVoipGroupAccount;

    /**
     * setupAdapter may replace this twice in one call for the add-me tabs, so always read the
     * field rather than keeping a copy.
     */
    BaseAdapter adapter;

    /**
     * Null when no exception list was passed; otherwise a fixed-size list backed by the intent's
     * array.
     */
    List<String> mExcptionList;

    boolean mIsDone = false;

    /**
     * Set true only while the list is flinging and cleared on pause, resume and every other scroll
     * state.
     */
    protected boolean mIsListIdle = false;

    BuddyListCursor mFriendsWithOpenFirePresence = null;

    BuddyListCursor mRecentlyChattedCursor = null;

    BuddyListCursor mFriendsInVoipCursor = null;

    /** Set while the editor holds search text: the list then shows mFriendsInVoipCursor alone. */
    boolean pendingFlag;

    /**
     * Keyed by tab type; each value holds the tab's selection mode and the tab TextView that
     * represents it. It stays empty in voip group mode.
     */
    final SparseArray<SectionHeaderInfo> mSectionHeaderInfo = new SparseArray<SectionHeaderInfo>();

    protected com.loopj.android.image.PendingImageLoader mImageLoader = new com.loopj.android.image.PendingImageLoader();
    
    /**
     * True from ACTION_DOWN until ACTION_UP, so onScroll only hides the keyboard while a finger is
     * on the screen. Other actions, such as cancel, leave it unchanged.
     */
    private boolean mIsFirstTouched = false; 
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsFirstTouched = true;
        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            mIsFirstTouched = false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns mIsListIdle, which is true while the list is flinging.
     */
    public boolean isScrolling() {
        return mIsListIdle;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipient_selection);
        // The editor is inflated before anything else so that later steps, such as adding the
        // preselected account, can use mRecipientsEditor.
        initRecipientsEditor();

        mTabsBarView = findViewById(R.id.recip_sel_tabs);
        mLeftTabTextView = (TextView) findViewById(R.id.recip_sel_tab_left);
        mCenterTabTextView = (TextView) findViewById(R.id.recip_sel_tab_center);
        mRightTabTextView = (TextView) findViewById(R.id.recip_sel_tab_right);
        
        mBottomDoneTextView = (TextView) findViewById(R.id.btn_done);
        mBottomDiscardTextView = (TextView) findViewById(R.id.btn_discard);
        mBottomButtonPanel = (LinearLayout) findViewById(R.id.btn_panel);

        mIsShowConfirm = getIntent().getBooleanExtra(IS_SHOW_CONFIRM_DIOLOG, false);
        mConfirmDialogText = getIntent().getIntExtra(CONFIRM_DIOLOG_TEXT, 0);

        String[] strArray = getIntent().getStringArrayExtra(EXTRA_EXCEPT_LIST);
        if (strArray != null) {
            mExcptionList = Arrays.asList(strArray);
        }

        mVoipGroupAccount = getIntent().getStringExtra(EXTRA_VOIP_GROUP_ACCOUNT);
        // -1 marks "no maximum given".
        mMaxSelected = getIntent().getIntExtra(EXTRA_MAX_SELECTED, -1);

        // Voip group mode shows one member list without tabs and adds nothing to
        // mSectionHeaderInfo.
        if (!TextUtils.isEmpty(mVoipGroupAccount)) {
            mSelectedTabType = TAB_TYPE_COMMON;
            mTabsBarView.setVisibility(View.GONE);
        } else {
            mSelectedTabs = getIntent().getIntArrayExtra(EXTRA_SELECTED_TABS);
            int[] tabModes = getIntent().getIntArrayExtra(EXTRA_SELECTED_TAB_MODES);
            // A missing array, or a length outside 1..3, falls back to all friends plus groups.
            // For example, four tab types give {TAB_TYPE_ALL_FRIENDS, TAB_TYPE_GROUP}.
            if (mSelectedTabs == null || mSelectedTabs.length < 1 || mSelectedTabs.length > 3) {
                mSelectedTabs = new int[] {TAB_TYPE_ALL_FRIENDS, TAB_TYPE_GROUP};
            }

            mSelectedTabType = mSelectedTabs[0];

            // With a single tab the bar is hidden, but the left tab view is still registered as
            // its owner, so updateButtons treats the left tab as active.
            if (mSelectedTabs.length == 1) {
                mTabsBarView.setVisibility(View.GONE);
                // Modes are used only when their count matches the tab count. For example, tabs
                // {2, 3} with modes {0} give both tabs MODE_MULTIPLE.
                if (tabModes != null && tabModes.length == mSelectedTabs.length) {
                    mSectionHeaderInfo
                            .put(mSelectedTabs[0],
                                    new SectionHeaderInfo(tabModes[0], mLeftTabTextView));
                } else {
                    mSectionHeaderInfo.put(mSelectedTabs[0], new SectionHeaderInfo(
                            MODE_MULTIPLE, mLeftTabTextView));
                }
            } else if (mSelectedTabs.length == 2) {
                // Two tabs use the left and right views, and the centre view is hidden.
                mTabsBarView.setVisibility(View.VISIBLE);
                mCenterTabTextView.setVisibility(View.GONE);
                mLeftTabTextView.setText(getTabTitle(mSelectedTabs[0]));
                mRightTabTextView.setText(getTabTitle(mSelectedTabs[1]));
                if (tabModes != null && tabModes.length == mSelectedTabs.length) {
                    mSectionHeaderInfo
                            .put(mSelectedTabs[0],
                                    new SectionHeaderInfo(tabModes[0], mLeftTabTextView));
                    mSectionHeaderInfo
                            .put(mSelectedTabs[1],
                                    new SectionHeaderInfo(tabModes[1], mRightTabTextView));
                } else {
                    mSectionHeaderInfo.put(mSelectedTabs[0], new SectionHeaderInfo(MODE_MULTIPLE,
                            mLeftTabTextView));
                    mSectionHeaderInfo.put(mSelectedTabs[1], new SectionHeaderInfo(MODE_MULTIPLE,
                            mRightTabTextView));
                }
            } else if (mSelectedTabs.length == 3) {
                mTabsBarView.setVisibility(View.VISIBLE);
                mCenterTabTextView.setVisibility(View.VISIBLE);
                mLeftTabTextView.setText(getTabTitle(mSelectedTabs[0]));
                mCenterTabTextView.setText(getTabTitle(mSelectedTabs[1]));
                mRightTabTextView.setText(getTabTitle(mSelectedTabs[2]));
                if (tabModes != null && tabModes.length == mSelectedTabs.length) {
                    mSectionHeaderInfo
                            .put(mSelectedTabs[0],
                                    new SectionHeaderInfo(tabModes[0], mLeftTabTextView));
                    mSectionHeaderInfo.put(mSelectedTabs[1], new SectionHeaderInfo(tabModes[1],
                            mCenterTabTextView));
                    mSectionHeaderInfo
                            .put(mSelectedTabs[2],
                                    new SectionHeaderInfo(tabModes[2], mRightTabTextView));
                } else {
                    mSectionHeaderInfo.put(mSelectedTabs[0], new SectionHeaderInfo(MODE_MULTIPLE,
                            mLeftTabTextView));
                    mSectionHeaderInfo.put(mSelectedTabs[1], new SectionHeaderInfo(MODE_MULTIPLE,
                            mCenterTabTextView));
                    mSectionHeaderInfo.put(mSelectedTabs[2], new SectionHeaderInfo(MODE_MULTIPLE,
                            mRightTabTextView));
                }
            }
        }

        // The first-letter overlay starts hidden; SectionIndexTouchListener receives it together
        // with the alphabet scroller.
        TextView dialog = (TextView) findViewById(R.id.first_letter_overlay);
        dialog.setVisibility(View.GONE);
        mExpandPanel = findViewById(R.id.alphabet_scroller);
        mExpandPanel.setClickable(true);
        mExpandPanel.setOnTouchListener(new SectionIndexTouchListener(this, dialog));

        // Must run after mExpandPanel is found, because the load methods call showAlphabet.
        setupAdapter();

        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(this);

        mBottomDoneTextView.setOnClickListener(new DoneClickListener(this));
        mBottomDiscardTextView.setOnClickListener(new CancelClickListener(this));
        mLeftTabTextView.setOnClickListener(new FirstTabClickListener(this));
        mCenterTabTextView.setOnClickListener(new SecondTabClickListener(this));
        mRightTabTextView.setOnClickListener(new ThirdTabClickListener(this));

        // The preselected account is added only after the adapter and listeners are in place.
        String added_account_id = getIntent().getStringExtra(EXTRA_ADDED_ACCOUNT);
        if (!TextUtils.isEmpty(added_account_id)) {
            mRecipientsEditor.addRecipient(added_account_id);
        }
    }

    /**
     * Counts distinct addresses. An id containing "@" counts as itself. Any other id is looked up
     * in BuddyCache, and each entry of its comma-separated external ids is counted. For example,
     * {"a@x", "123"}, where buddy 123 has external ids "e1,e2", gives 3. The HashSet collapses
     * repeats, and an empty list gives 0.
     */
    int countRecipients(List<String> recipientIds) {
        Set<String> ids = new HashSet<String>();
        for (String id : recipientIds) {
            if (id.contains("@")) {
                ids.add(id);
            } else {
                BuddyEntry buddy = BuddyCache.getByAccount(id, this);
                for (String externalId : buddy.getExternalIds().split(",")) {
                    ids.add(externalId);
                }
            }
        }

        return ids.size();
    }

    /**
     * Types without their own case, including TAB_TYPE_COMMON, get the common title.
     */
    private String getTabTitle(int tabType) {
        String tabTitle = null;

        switch (tabType) {

            case TAB_TYPE_ALL_FRIENDS:
                tabTitle = getString(R.string.recipient_selection_all);
                break;

            case TAB_TYPE_GROUP:
                tabTitle = getString(R.string.friend_list_group);
                break;

            case TAB_TYPE_ADD_ME:
                tabTitle = getString(R.string.sixin_add_me);
                break;

            case TAB_TYPE_ADDED_BY_ME:
                tabTitle = getString(R.string.sixin_added_by_me);
                break;

            case TAB_TYPE_TEMP_GROUP:
                tabTitle = getString(R.string.recipient_selection_temp_group);
                break;

            default:
                tabTitle = getString(R.string.recipient_selection_common);
                break;
        }
        return tabTitle;
    }

    /**
     * In tab mode, disables the active tab and colours it class_A while the others get class_C.
     * The bottom panel is shown only for MODE_MULTIPLE, and Done shows the distinct count from
     * countRecipients, enabled only when the editor holds at least one recipient. In voip group
     * mode the panel is always shown and the Done text is left as is.
     */
    final void updateButtons() {
        if (TextUtils.isEmpty(mVoipGroupAccount) && mSectionHeaderInfo != null) {
            SectionHeaderInfo sectionHeaderInfo = mSectionHeaderInfo.get(mSelectedTabType);
            // A selected tab with no entry leaves the tab views and panel untouched, but the Done
            // button is still updated below.
            if (sectionHeaderInfo != null) {
                mLeftTabTextView.setEnabled(sectionHeaderInfo.textView != mLeftTabTextView);
                mCenterTabTextView
                        .setEnabled(sectionHeaderInfo.textView != mCenterTabTextView);
                mRightTabTextView.setEnabled(sectionHeaderInfo.textView != mRightTabTextView);

                mLeftTabTextView.setTextColor(getResources().getColor(
                        sectionHeaderInfo.textView != mLeftTabTextView ? R.color.class_C
                                : R.color.class_A));
                mCenterTabTextView.setTextColor(getResources().getColor(
                        sectionHeaderInfo.textView != mCenterTabTextView ? R.color.class_C
                                : R.color.class_A));
                mRightTabTextView.setTextColor(getResources().getColor(
                        sectionHeaderInfo.textView != mRightTabTextView ? R.color.class_C
                                : R.color.class_A));
                // the bottom buttons are only shown in multiple selection mode
                if (sectionHeaderInfo.mode == MODE_MULTIPLE) {
                    mBottomButtonPanel.setVisibility(View.VISIBLE);
                } else {
                    mBottomButtonPanel.setVisibility(View.GONE);
                }
            }
            mBottomDoneTextView.setText(getString(R.string.select,
                    countRecipients(mRecipientsEditor.getRecipients())));
            mBottomDoneTextView.setEnabled(mRecipientsEditor.getRecipientCount() > 0);
        } else {
            mBottomButtonPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates new cursors on every call and applies the exception list before any query runs, then
     * fills the list for mSelectedTabType. A tab type with no case gets cursors that are never
     * queried.
     */
    final void setupAdapter() {
        mFriendsWithOpenFirePresence = new BuddyListCursor(this);
        mRecentlyChattedCursor = new BuddyListCursor(this);
        if (mExcptionList != null) {
            mFriendsWithOpenFirePresence.setExceptList(mExcptionList);
            mRecentlyChattedCursor.setExceptList(mExcptionList);
        }
        adapter = new RecipientsSelectAdapter(this);
        getListView().setAdapter(adapter);
        switch (mSelectedTabType) {
            case TAB_TYPE_COMMON:
                loadVoipGroup();
                break;

            case TAB_TYPE_ALL_FRIENDS:
                loadAllFriends();
                break;

            case TAB_TYPE_GROUP:
                loadGroups();
                break;

            case TAB_TYPE_ADD_ME: {
                // Buddy type keys passed to the cursor as its filter, each with value 0. The
                // add-me and added-by-me tabs also build a new adapter and attach it after
                // requerying.
                SparseIntArray typeMap = new SparseIntArray();
                typeMap.put(16, 0);
                typeMap.put(7, 0);
                mFriendsWithOpenFirePresence.setTypeMap(typeMap);
                mFriendsWithOpenFirePresence.requery();

                showAlphabet();
                adapter = new RecipientsSelectAdapter(this);
                getListView().setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            }

            case TAB_TYPE_ADDED_BY_ME: {
                SparseIntArray typeMap = new SparseIntArray();
                typeMap.put(17, 0);
                typeMap.put(6, 0);
                mFriendsWithOpenFirePresence.setTypeMap(typeMap);
                mFriendsWithOpenFirePresence.requery();

                showAlphabet();
                adapter = new RecipientsSelectAdapter(this);
                getListView().setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            }

            case TAB_TYPE_TEMP_GROUP:
                loadTempGroup();
                break;

            default:
                break;
        }
    }

    private void showAlphabet() {
        mExpandPanel.setVisibility(View.VISIBLE);
        shouldShowAlphabetScroller = true;
    }

    /**
     * Counterpart of showAlphabet; both keep shouldShowAlphabetScroller in step with the
     * scroller's visibility.
     */
    final void hideAlphabet() {
        mExpandPanel.setVisibility(View.GONE);
        shouldShowAlphabetScroller = false;
    }

    /**
     * Sets the group account, queries its members, then runs the main query. The alphabet scroller
     * is not shown for this list.
     */
    private void loadVoipGroup() {
        mFriendsWithOpenFirePresence.setGroupAccount(mVoipGroupAccount);
        mFriendsWithOpenFirePresence.queryGroupMembers();
        mFriendsWithOpenFirePresence.query();
        adapter.notifyDataSetChanged();
    }

    private void loadTempGroup() {
        SparseIntArray typeMap = new SparseIntArray();
        typeMap.put(8, 0);
        mFriendsWithOpenFirePresence.setTypeMap(typeMap);
        mFriendsWithOpenFirePresence.requery();

        adapter.notifyDataSetChanged();
        showAlphabet();
    }

    private void loadGroups() {
        SparseIntArray typeMap = new SparseIntArray();
        typeMap.put(18, 0);
        typeMap.put(8, 0);
        mFriendsWithOpenFirePresence.setTypeMap(typeMap);
        mFriendsWithOpenFirePresence.requery();

        adapter.notifyDataSetChanged();
        showAlphabet();
    }

    /**
     * Requeries presence buddies with type key 1, and fills the recent cursor with at most
     * MAX_RECENT_CONTACT_COUNT rows before the adapter is notified.
     */
    private void loadAllFriends() {
        SparseIntArray typeMap = new SparseIntArray();
        typeMap.put(1, 0);
        mFriendsWithOpenFirePresence.setTypeMap(typeMap);
        mFriendsWithOpenFirePresence.requery();

        mRecentlyChattedCursor.setLimit(MAX_RECENT_CONTACT_COUNT);
        mRecentlyChattedCursor.query();

        adapter.notifyDataSetChanged();
        showAlphabet();
    }

    /**
     * Builds the union of buddy type keys over every selected tab. Group tabs map to 1 and the
     * others to 0, and a key repeated across tabs keeps the last value written. For example,
     * {TAB_TYPE_ALL_FRIENDS, TAB_TYPE_ADDED_BY_ME} gives {1:0, 6:0, 17:0}. It needs mSelectedTabs,
     * which is non-null only outside voip group mode.
     */
    final SparseIntArray buildSelectedTypeMap() {
        // buddy types shown by the selected tabs
        SparseIntArray typeMap = new SparseIntArray();

        for (int type : mSelectedTabs) {
            switch (type) {

                case TAB_TYPE_ALL_FRIENDS:
                    typeMap.put(1, 0);
                    typeMap.put(6, 0);
                    break;

                case TAB_TYPE_GROUP:
                    typeMap.put(18, 1);
                    typeMap.put(8, 1);
                    break;

                case TAB_TYPE_ADD_ME:
                    typeMap.put(16, 0);
                    typeMap.put(7, 0);
                    break;

                case TAB_TYPE_ADDED_BY_ME:
                    typeMap.put(17, 0);
                    typeMap.put(6, 0);
                    break;

                case TAB_TYPE_TEMP_GROUP:
                    typeMap.put(8, 1);
                    break;

                default:
                    break;
            }
        }

        return typeMap;
    }

    // -----------------------------------------------------------------------
    // initializing RecipientsEditor
    // -----------------------------------------------------------------------
    private void initRecipientsEditor() {
        // The ViewStub inflates only once, so this runs only from onCreate.
        mRecipientsEditor = (RecipientsEditor) ((ViewStub) findViewById(R.id.recipients_editor_stub))
                .inflate();

        mRecipientsEditor.requestFocus();
        mRecipientsEditor.requestFocusFromTouch();
        mRecipientsEditor.setText("");

        // The watcher is added after setText(""), so clearing the text does not trigger a search.
        mRecipientsEditor.addTextChangedListener(new RecipientsSearchTextWatcher(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the presence cursor is closed here.
        if (mFriendsWithOpenFirePresence != null) {
            mFriendsWithOpenFirePresence.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsListIdle = false;
        mImageLoader.clear();
    }

    @Override
    protected void onResume() {
        // Refreshes tab states and the Done count before the activity becomes visible again, since
        // the selection may have changed meanwhile.
        updateButtons();
        mIsListIdle = false;
        mImageLoader.clear();
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Scrolls with no finger down leave the soft keyboard open.
        if(mIsFirstTouched){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            if(v != null){
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // while flinging, image loading is held back until the list settles
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            mIsListIdle = true;
        } else {
            // Any state other than fling, including idle and touch scrolling, releases the images
            // queued while flinging.
            mIsListIdle = false;
            mImageLoader.loadPendingImages();
        }
    }
}
