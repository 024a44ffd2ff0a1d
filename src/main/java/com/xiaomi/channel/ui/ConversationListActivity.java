/*
 * Runs the conversation list screen: a bouncing list with a collapsible pinned header, a search
 * header that can swap in a buddy search adapter, a footer button and a batch-delete panel. Rows
 * come from the static sConversationList, which AsyncQueryTask fills through queryConversations.
 * refreshHeaderView puts one of three things in the header: an advertisement, prompts to complete
 * the owner's profile, or the recent-buddies title bar filled by AsyncQueryRecentlyTask. The
 * static sInstance is set in onCreate and cleared in onDestroy, and lets the tasks and static
 * helpers reach the live screen. Static counters track unread messages for a broadcast that
 * redraws the tab badge.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents.Insert;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.buddy.BuddyListAdapter;
import com.xiaomi.channel.buddy.BuddyListSettings;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity.OnBackgroundChangeListener;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.advancedlistviews.BouncingListView;
import com.xiaomi.channel.common.controls.advancedlistviews.BouncingPinnedHeaderListView;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.PerfTestData;
import com.xiaomi.channel.ppl.PPLConversationActivity;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.recommend.RecommendListener;
import com.xiaomi.channel.recommend.RecommendManager;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageProcessor;
import com.xiaomi.channel.sinasixin.SinaConversationActivity;
import com.xiaomi.channel.sixin.SixinConversationActivity;
import com.xiaomi.channel.sync.Advertisement;
import com.xiaomi.channel.sync.AdvertisementListener;
import com.xiaomi.channel.sync.AdvertisementManager;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel.ui.bigGroup.MucComposeMessageActivity;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationListActivity extends ListActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, TransferListener {
    /**
     * Keys of mCompleteInfoItems. getRecommendType prefers them in the order avatar, school,
     * company.
     */
    private static final int TYPE_AVATAR_INFO = 0;

    private static final int TYPE_SCHOOL_INFO = 1;

    private static final int TYPE_COMPANY_INFO = 2;

    /**
     * The live screen, or null before onCreate and after onDestroy. AsyncQueryTask and
     * queryConversations check it before touching views.
     */
    static ConversationListActivity sInstance;

    /**
     * Item ids dispatched by the switch in onContextItemSelected, so each must be distinct.
     */
    public static final int MENU_DELETE_THREAD = 0;
    public static final int MENU_VIEW_THREAD = 1;
    public static final int MENU_DELETE_SIXIN = 2;
    public static final int MENU_OPEN_SIXIN = 3;

    public static final int MENU_DELETE_PPL = 6;
    public static final int MENU_OPEN_PPL = 7;
    public static final int MENU_ADD_TO_CONTACTS = 5;

    /**
     * These setting keys hold an int. A non-zero value keeps the matching prompt out of
     * refreshCompleteInfoItems.
     */
    public static final String PREF_KEY_COMPLETE_INFO_AVATAR = "pref_key_complete_info_avatar";

    public static final String PREF_KEY_COMPLETE_INFO_SCHOOL = "pref_key_complete_info_school";

    public static final String PREF_KEY_COMPLETE_INFO_COMPANY = "pref_key_complete_info_company";

    /**
     * Holds mHeaderFolded across pauses. onPause writes it and onResume reads it back.
     */
    public static final String PREF_KEY_FOLD_HEADER_VIEW = "pref_key_fold_header_view";

    /**
     * Shared rows, replaced whole by AsyncQueryTask and set to null in onDestroy. The value is
     * null until the first query delivers.
     */
    public static List<ConversationListItemData> sConversationList;

    private static final int COMPLETE_INFO_AVATAR_ID = 0;

    private static final int COMPLETE_INFO_SCHOOL_ID = 1;

    /**
     * Character cap applied to the search field through an InputFilter.
     */
    private static final int SEARCH_MAX_LENGTH = 20;

    private static final int NO_TYPE = -1;
    /**
     * sQueryRunning is true from queryConversations until the last chained query finishes.
     * sQueryPending records a request made meanwhile, so at most one extra query follows a run.
     */
    static boolean sQueryRunning = false;
    static boolean sQueryPending = false;

    public static final String EXTRA_BUDDY_ID = "buddy_id";

    public static final String EXTRA_SMS_BODY = "sms_body";

    public static final String EXTRA_SMS_RECEIVED_TIME = "sms_received_time";

    Context mContext;

    private TextView mDlyButton;

    ConversationTitleBar mTitleBar;

    /**
     * Messages that arrived while the screen was not resumed. It is zeroed in onResume and clamped
     * at zero when decremented.
     */
    private static int sUnreadMessageCount = 0;

    /**
     * True between onResume and onPause. notifyNewMessage counts only while it is false.
     */
    public static boolean sResumed = false;

    /**
     * Registered with their sources in onCreate and removed in onDestroy when non-null.
     */
    private BuddyCache.BuddyDataChangeListener mBuddyDataChangeListener;

    private AdvertisementListener mAdvertisementListener;

    private RecommendListener mMessageListener;

    /** The bar above the conversations that tells when the push channel is off. */
    private NotificationBarHelper mNotificationBarHelper;

    /**
     * Package-visible so AsyncQueryTask can notify it through sInstance after each update.
     */
    ConversationListAdapter mConversationAdapter;
    private BuddyEntryDetail mBuddyDetail;

    private LinearLayout dlyPanel;

    private View mFooterView;

    private View mTitleBarView;

    TextView mDiscardButton;

    private SmartImageView mRecommendAvatar;

    private View mRecommendHeaderView;

    private BuddyNameView mRecommendName;

    private ImageView mRecommendActionButton;

    private TextView mRecommendMessage;

    /**
     * Found lazily the first time an advertisement image is ready. refreshHeaderView lets it win
     * over the other headers while it is visible.
     */
    View mAdvertisementView;

    /**
     * Pending profile prompts keyed by TYPE_* constant, rebuilt on each resume. While it is empty,
     * the recent-buddies title bar is shown instead.
     */
    final Map<Integer, ConversationTitleBar.CompletePersonalInfoItem> mCompleteInfoItems =
            new HashMap<Integer, ConversationTitleBar.CompletePersonalInfoItem>();

    /**
     * Swapped into the list by switchAdapter during search. It is created in initAdapter and shut
     * down in onDestroy.
     */
    BuddyListAdapter mSearchAdapter = null;

    protected MlFlingUtils mFlingUtils = new MlFlingUtils();

    private TextView mSearchHint = null;

    private SearchEditText mSearchEdit = null;

    private boolean mEditMode = false;

    /**
     * When true, the pinned header is drawn at zero height. The first scroll past the top sets it,
     * it is saved across pauses, and new prompts reset it.
     */
    boolean mHeaderFolded = false;

    public static int getUnreadCount() {
        return sUnreadMessageCount;
    }

    private final View.OnClickListener mRecommendClickListener = new CompleteInfoClickListener(this);

    private final BackgroundSelectActivity.OnBackgroundChangeListener mBackgroundChangeListener = new ConversationListBackgroundChangeListener(this);

    private final View.OnClickListener mTitleBarClickListener = new TitleBarClickListener(this);

    private final View.OnCreateContextMenuListener mCreateContextMenuListener = new ContextMenuCreateListener(this);

    /**
     * Built in initSparseTypes and handed to the search adapter settings, so they must exist
     * before initAdapter runs.
     */
    protected SparseIntArray mSparseIntTypes = null;
    protected SparseArray<String> mSparseStringTypes = null;

    /**
     * Maps buddy type codes to search groups. The first five codes fall under group 0 and the
     * other four under group 1, and each group is labelled by the string stored under its number.
     */
    private void initSparseTypes() {
        mSparseIntTypes = new SparseIntArray();
        mSparseIntTypes.put(1, 0);
        mSparseIntTypes.put(8, 0);
        mSparseIntTypes.put(18, 0);
        mSparseIntTypes.put(12, 0);
        mSparseIntTypes.put(114, 0);
        mSparseIntTypes.put(16, 1);
        mSparseIntTypes.put(17, 1);
        mSparseIntTypes.put(7, 1);
        mSparseIntTypes.put(6, 1);

        mSparseStringTypes = new SparseArray<String>();
        mSparseStringTypes.put(0, getString(R.string.buddy_search_header_friend_types));
        mSparseStringTypes.put(1, getString(R.string.buddy_search_header_private_letter));
    }

    /**
     * The footer is added before setListAdapter, because older Android releases reject footer
     * views added after an adapter is set. The search adapter is built here but attached only by
     * switchAdapter.
     */
    private void initAdapter() {
        addFooterView2();
        mConversationAdapter = new ConversationListAdapter(this);
        setListAdapter(mConversationAdapter);
        getBouncingListView().setOnScrollListener(this);

        BuddyListSettings settings = new BuddyListSettings();
        settings.visibleTypes = mSparseIntTypes;
        settings.groupNames = mSparseStringTypes;
        mSearchAdapter = new BuddyListAdapter(this, mFlingUtils, settings);
    }

    /**
     * Fills the footer at once, which reads mSearchEdit, so initSearchHeader must run earlier in
     * onCreate.
     */
    private void addFooterView2() {
        final LayoutInflater inflater = getLayoutInflater();
        mFooterView = inflater.inflate(R.layout.one_horizontal_button, null);
        getBouncingListView().addFooterView(mFooterView);
        refreshFooterView();
    }

    /**
     * Picks one of three footer states: a spinner while a query runs and no rows exist yet, a
     * remote-search button carrying the typed text, or the default talk-with-friends button. With
     * a query running and 20 rows already shown, for example, the spinner is skipped.
     */
    final void refreshFooterView() {
        final TextView button = (TextView) mFooterView.findViewById(R.id.find_more_friends_button);
        final View loadingView = mFooterView.findViewById(R.id.conv_footer_loading);
        final Editable text = mSearchEdit.getText();
        if (sQueryRunning && (sConversationList == null || sConversationList.isEmpty())) {
            loadingView.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(text)) {
                loadingView.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.search_remote_user, text));
                // A new listener captures the current text, so the button searches for what is
                // typed at this refresh.
                button.setOnClickListener(new SearchFriendClickListener(this, text));
            } else {
                loadingView.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.talk_with_friends);
                button.setOnClickListener(new PickRecipientsClickListener(this));
            }
        }
    }

    /**
     * Lowers the badge count, clamping at zero (3 minus 5 gives 0), then broadcasts on every call
     * so the tab redraws.
     */
    public static void decrementUnreadCount(int sub) {
        sUnreadMessageCount -= sub;
        if (sUnreadMessageCount < 0) {
            sUnreadMessageCount = 0;
        }
        final Intent intent = new Intent("com.xiaomi.channel_mface.RECEIVE_MILIAO_MESSAGE");
        AppGlobals.getApplication().sendBroadcast(intent);
    }

    /**
     * Each type gets its own click listener. An unknown type adds nothing.
     */
    private void addCompleteInfoItem(final int type, final int imageRes, final int titleRes, final int summaryRes, final int btnRes) {
        switch (type) {
            case TYPE_AVATAR_INFO:
                mCompleteInfoItems.put(type, new ConversationTitleBar.CompletePersonalInfoItem(imageRes, titleRes, summaryRes, btnRes, new ConversationMoreClickListener(this)));
                break;
            case TYPE_SCHOOL_INFO:
                mCompleteInfoItems.put(type, new ConversationTitleBar.CompletePersonalInfoItem(imageRes, titleRes, summaryRes, btnRes, new OperationOneClickListener(this)));
                break;
            case TYPE_COMPANY_INFO:
                mCompleteInfoItems.put(type, new ConversationTitleBar.CompletePersonalInfoItem(imageRes, titleRes, summaryRes, btnRes, new OperationTwoClickListener(this)));
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the first row with this buddy id, subtracting its unread count from the
     * application total before resetting it.
     */
    public static void clearUnreadForBuddy(long buddyId) {
        if (sConversationList != null) {
            for (ConversationListItemData data : sConversationList) {
                if (data.getBuddyId() == buddyId) {
                    ChannelApplication.subtractUnreadCount(data.getUnreadCount());
                    data.clearUnread();
                    break;
                }
            }
        }

        // The screen-level count is zeroed whichever buddy was cleared. A broadcast is sent only
        // if the count was above zero.
        if (sUnreadMessageCount > 0) {
            sUnreadMessageCount = 0;
            final Intent intent = new Intent("com.xiaomi.channel_mface.RECEIVE_MILIAO_MESSAGE");
            AppGlobals.getApplication().sendBroadcast(intent);
        }
    }

    /**
     * Counts only while the screen is not resumed. onResume zeroes the count again.
     */
    public static void notifyNewMessage(Context context) {
        if (!sResumed) {
            sUnreadMessageCount++;
            context.sendBroadcast(new Intent("com.xiaomi.channel_mface.RECEIVE_MILIAO_MESSAGE"));
        }
    }

    /**
     * Rebuilds the prompts from the owner's profile. A prompt is added when its data is missing
     * and its setting is still 0. If any prompt results, the header is unfolded so it can be seen.
     */
    private void refreshCompleteInfoItems(BuddyEntryDetail detail) {
        mCompleteInfoItems.clear();
        if (detail.getAvatars().size() == 0 && MLPreferenceUtils.getSettingInt(mContext, PREF_KEY_COMPLETE_INFO_AVATAR, 0) == 0) {
            addCompleteInfoItem(TYPE_AVATAR_INFO,
                    R.drawable.talk_top_perfect_icon_business_card,
                    R.string.complete_info_upload_avatar_title,
                    R.string.complete_info_upload_avatar_summary,
                    R.string.complete_info_upload_avatar_btn);
        }
        // The school prompt keys on detailInfo being null, and the company prompt below keys on
        // workInfo.
        if (detail.entry.detailInfo == null && MLPreferenceUtils.getSettingInt(mContext, PREF_KEY_COMPLETE_INFO_SCHOOL, 0) == 0) {
            addCompleteInfoItem(TYPE_SCHOOL_INFO,
                    R.drawable.talk_top_perfect_icon_school,
                    R.string.complete_info_school_title,
                    R.string.complete_info_school_summary,
                    R.string.complete_info_school_btn);
        }
        if (detail.entry.workInfo == null && MLPreferenceUtils.getSettingInt(mContext, PREF_KEY_COMPLETE_INFO_COMPANY, 0) == 0) {
            addCompleteInfoItem(TYPE_COMPANY_INFO,
                    R.drawable.talk_top_perfect_icon_company,
                    R.string.complete_info_corporation_title,
                    R.string.complete_info_corporation_summary,
                    R.string.complete_info_school_btn);
        }
        if (!mCompleteInfoItems.isEmpty()) {
            mHeaderFolded = false;
        }
    }

    /**
     * Opens the name card with one int extra, then invokes mRecommendClickListener with a null
     * view. That is the same listener the recommend header's action button uses.
     */
    void startNameCardActivity(String key, int value) {
        Intent intent = new Intent(mContext, NameCardActivity.class);
        intent.putExtra(key, value);
        startActivity(intent);
        mRecommendClickListener.onClick(null);
    }

    /**
     * The row's stored position is compared with the clicked one, because rows can be rebound
     * while data refreshes. On a mismatch nothing opens and the method returns false.
     */
    private boolean handleItemClick(ConversationListItem item, int pos) {
        if (item.getPosition() == pos) {
            ConversationListItemData itemData = item.getItemData();
            long buddyId = itemData.getBuddyId();
            openConversation(buddyId);
            return true;
        } else {
            MyLog.warn("the clicked position is not actually the item you want, the backend data is refreshing itself.");
            return false;
        }
    }

    /**
     * Builds an insert-or-edit contact intent prefilled with the number as a mobile phone.
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the editor if the task is reset.
     */
    public static Intent makeInsertContactIntent(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra(Insert.PHONE, phoneNumber);
        intent.putExtra(Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /**
     * Ignores ids of zero or below and buddies not found in BuddyCache. Extended-type buddies open
     * MucComposeMessageActivity and all others open ComposeMessageActivity.
     */
    void openConversation(long buddyId) {
        if (buddyId > 0) {
            BuddyEntry buddyEntry = BuddyCache.getById(buddyId, this);
            if (buddyEntry != null) {
                final String jid = buddyEntry.accountId;
                Intent intent = null;
                if (buddyEntry.isExtendedType()) {
                    intent = MucComposeMessageActivity.buildIntent(this, jid);
                } else {
                    intent = ComposeMessageActivity.createIntent(this, jid);
                }

                startActivity(intent);
            }
        }
    }

    /**
     * While a query runs, a new call only sets sQueryPending, so many calls during one run cause a
     * single follow-up. Otherwise the footer refreshes first so it can show the spinner.
     * isPreloaded becomes the task's loadAll flag.
     */
    public static void queryConversations(boolean isPreloaded) {
        if (sQueryRunning) {
            sQueryPending = true;
        } else {
            sQueryRunning = true;
            if (sInstance != null) {
                sInstance.refreshFooterView();
            }
            AsyncTaskUtils.executeTask(new ConversationListActivity$AsyncQueryTask(), new Boolean[]{isPreloaded});
        }
    }

    /**
     * Shows only the first advertisement. Its image lives under ADVER_DIR, named after the text
     * following the last slash of its icon path. A missing file starts a download when the network
     * is up, and nothing shows this time.
     */
    final void refreshAdvertisement(boolean refreshRecommandHeader) {
        Advertisement[] advertisements = AdvertisementManager.getInstance().advertisements;
        Bitmap advertisementImage = null;
        if (advertisements != null && advertisements.length != 0) {
            final Advertisement advertisement = advertisements[0];
            // For example, an icon ending in /ads/banner.png is stored as ADVER_DIR/banner.png.
            String fileName = advertisement.icon.trim().substring(advertisement.icon.lastIndexOf('/') + 1);
            final String filePath = AdvertisementManager.ADVER_DIR + "/" + fileName;
            final File advertisementFile = new File(filePath);
            final File advertisementDir = new File(AdvertisementManager.ADVER_DIR);
            // With external storage shared or unavailable, no image is read or downloaded.
            if (!CommonUtils.isSdCardShared() && !CommonUtils.isSdCardUnavailable()) {
                if (!advertisementDir.exists() || !advertisementDir.isDirectory()) {
                    advertisementDir.mkdirs();
                }
                if (!advertisementFile.exists() && CommonUtils.isNetworkAvailable(mContext)) {
                    DownloadFileTask task = new DownloadFileTask(this, advertisement, advertisementFile);
                    task.execute();
                    advertisementImage = null;
                } else {
                    advertisementImage = BitmapFactory.decodeFile(filePath);
                }
            } else {
                //no sdcard mounted.
                advertisementImage = null;
            }

            if (advertisementImage != null) {
                // The close listener is attached only once, when the container is first found.
                if (mAdvertisementView == null) {
                    mAdvertisementView = findViewById(R.id.conv_adv_container);
                    View closeButton = mAdvertisementView.findViewById(R.id.conv_adv_close);
                    closeButton.setOnClickListener(new AdsCloseClickListener(this));
                }
                mAdvertisementView.setVisibility(View.VISIBLE);

                // The click listener is replaced each time so it carries the current
                // advertisement.
                mAdvertisementView.setOnClickListener(new WebShareClickListener(this, advertisement));

                final ImageView advertisementImageView = (ImageView) mAdvertisementView.findViewById(R.id.conv_adv_image);
                advertisementImageView.setImageBitmap(advertisementImage);
            }

        }
    }
    /**
     * Inflates the recommend header once and fills it from the highest-priority prompt. Name,
     * message and avatar share that prompt's listener, while the action button keeps
     * mRecommendClickListener. With no prompt, nothing is inflated or changed.
     */
    private void setupRecommendHeader() {
        final int type = getRecommendType();
        if (type != NO_TYPE) {
            if (mRecommendHeaderView == null) {
                mRecommendHeaderView = LayoutInflater.from(this).inflate(R.layout.conv_recom_header, null);
                mRecommendName = (BuddyNameView) mRecommendHeaderView.findViewById(R.id.recmd_name);
                mRecommendMessage = (TextView) mRecommendHeaderView.findViewById(R.id.recmd_msg);
                mRecommendAvatar = (SmartImageView) mRecommendHeaderView.findViewById(R.id.recmd_avatar);
                mRecommendActionButton = (ImageView) mRecommendHeaderView.findViewById(R.id.recmd_act_btn);
            }
            mRecommendActionButton.setOnClickListener(mRecommendClickListener);
            mRecommendAvatar.setImageResource(mCompleteInfoItems.get(type).imageRes);
            mRecommendName.setName(getString(mCompleteInfoItems.get(type).titleRes));
            mRecommendName.setNameTextColor(getResources().getColor(R.color.class_A));
            mRecommendName.setNameTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mRecommendMessage.setText(mCompleteInfoItems.get(type).summaryRes);
            mRecommendActionButton.setImageResource(R.drawable.talk_top_recommend_icon_close);
            mRecommendMessage.setOnClickListener(mCompleteInfoItems.get(type).clickListener);
            mRecommendName.setOnClickListener(mCompleteInfoItems.get(type).clickListener);
            mRecommendAvatar.setOnClickListener(mCompleteInfoItems.get(type).clickListener);
        }
    }

    /**
     * Hides the title bar when pref_conversation_area_toggle is off. Otherwise it reloads recent
     * buddies at most every five minutes after the last non-empty load, and redraws headers right
     * away with what is already loaded.
     */
    private void refreshTitleBar() {
        final boolean showTitleBar = MLPreferenceUtils.getBoolean2(mContext, "pref_conversation_area_toggle", true);
        if (!showTitleBar) {
            hideTitleBar();
        } else {
            if (mTitleBar == null) {
                mTitleBar = new ConversationTitleBar(this);
            }
            // If the last non-empty load was 3 minutes ago, timeUp is false and the cached list is
            // reused.
            final boolean timeUp = System.currentTimeMillis() >= ConversationTitleBar.lastRefreshTime + DateUtils.MINUTE_IN_MILLIS * 5;
            if (timeUp) {
                AsyncTaskUtils.executeTask(new ConversationListActivity$AsyncQueryRecentlyTask(this), (Void[]) null);
            }

            refreshHeaders();
        }
    }

    /**
     * Puts the title bar into the pinned header, or an empty header when the static recent list is
     * empty.
     */
    final void refreshHeaders() {
        final BitmapDrawable wallpaper = new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this));
        if (ConversationTitleBar.recentBuddies.size() > 0) {
            if (mTitleBarView == null) {
                mTitleBarView = mTitleBar.getView();
            }
            mTitleBar.refresh();
            int headerHeight = 0;
            if (!mHeaderFolded) {
                // Unfolded height is the full recent-row dimension for more than three buddies and
                // half of it for one to three. For example, 5 buddies give the full height and 2
                // give half. Folded height is 0.
                if (mTitleBar.getRecentBuddies().size() > 3) {
                    headerHeight = getResources().getDimensionPixelSize(R.dimen.conv_fri_recent_height);
                } else {
                    headerHeight = getResources().getDimensionPixelSize(R.dimen.conv_fri_recent_height) / 2;
                }
            }
            getBouncingListView().setHeaderContent(wallpaper, headerHeight, mTitleBarView);
        } else {
            getBouncingListView().setHeaderContent(wallpaper, 0, null);
        }
    }

    /**
     * Returns the prompt to show by fixed priority avatar, school, company, or NO_TYPE (-1) when
     * none remain.
     */
    final int getRecommendType() {
        int type = NO_TYPE;
        if (mCompleteInfoItems.containsKey(TYPE_AVATAR_INFO)) {
            type = TYPE_AVATAR_INFO;
        } else if (mCompleteInfoItems.containsKey(TYPE_SCHOOL_INFO)) {
            type = TYPE_SCHOOL_INFO;
        } else if (mCompleteInfoItems.containsKey(TYPE_COMPANY_INFO)) {
            type = TYPE_COMPANY_INFO;
        }
        return type;
    }

    /**
     * Keeps the wallpaper but collapses the header to zero height with no content.
     */
    private void hideTitleBar() {
        BitmapDrawable wallpaper = new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this));
        getBouncingListView().setHeaderContent(wallpaper, 0, null);
    }

    /**
     * Height is the recommend-row dimension, or 0 when folded. The header is set only when a
     * prompt exists; otherwise the previous header stays.
     */
    private void showRecommendHeader() {
        final BitmapDrawable wallpaper = new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this));

        int headerHeight = getResources().getDimensionPixelSize(R.dimen.conv_fri_recom_height);
        setupRecommendHeader();
        if (mHeaderFolded) {
            headerHeight = 0;
        }
        if (getRecommendType() != NO_TYPE) {
            getBouncingListView().setHeaderContent(wallpaper, headerHeight, mRecommendHeaderView);
        }
    }

    /**
     * Header priority: a visible advertisement hides the others, then pending profile prompts,
     * then the recent-buddies title bar.
     */
    final void refreshHeaderView() {
        if (mAdvertisementView != null && mAdvertisementView.getVisibility() == View.VISIBLE) {
            hideTitleBar();
        } else if (!isCompleteInfoEmpty()) {
            showRecommendHeader();
        } else {
            refreshTitleBar();
        }
    }

    private boolean isCompleteInfoEmpty() {
        return mCompleteInfoItems.isEmpty();
    }

    /**
     * The batch-delete panel starts hidden and appears only in edit mode. The delete button's
     * label and enabled state follow the adapter's selection count, so the adapter must already
     * exist.
     */
    private void initBottomPanel() {
        dlyPanel = (LinearLayout) findViewById(R.id.btn_panel);
        dlyPanel.setVisibility(View.GONE);
        mDlyButton = (TextView) findViewById(R.id.btn_done);
        mDiscardButton = (TextView) findViewById(R.id.btn_discard);

        updateBatchDeleteButton();
        mDiscardButton.setText(R.string.select_all);

        mDlyButton.setOnClickListener(new DeleteConfirmClickListener(this));

        mDiscardButton.setOnClickListener(new SelectAllClickListener(this));
    }

    /**
     * The tappable search bar inside the list header, hidden while in search mode.
     */
    protected View mSearchHeaderContainer = null;

    /**
     * The real search field outside the list, shown only in search mode.
     */
    protected View mSearchEditContainer = null;

    /**
     * The header view goes into the list, while the edit field and hint come from the activity
     * layout. Input is capped at SEARCH_MAX_LENGTH characters and watched by
     * ConversationSearchTextWatcher.
     */
    private void initSearchHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.conversation_list_search_header, null);
        mSearchEditContainer = findViewById(R.id.search_edit_container);
        mSearchHeaderContainer = headerView.findViewById(R.id.conversation_search_and_ads_header);
        View searchContainer = headerView.findViewById(R.id.clickable_search_container);
        getBouncingListView().addHeaderView(headerView);

        mSearchHint = ((TextView) findViewById(R.id.search_src_text));
        mSearchHint.setHint(R.string.fast_search);

        searchContainer.setOnClickListener(new ConversationClickListener(this));
        mSearchEdit = ((SearchEditText) findViewById(R.id.search_edit_text));
        InputFilter[] filters = { new InputFilter.LengthFilter(SEARCH_MAX_LENGTH) };
        mSearchEdit.setFilters(filters);

        TextWatcher tw = new ConversationSearchTextWatcher(this);
        mSearchEdit.addTextChangedListener(tw);

    }

    boolean mSearchMode = false;

    /**
     * Hides the pinned header, scrolls to the first row after the headers, swaps the tappable bar
     * for the edit field and asks for the soft keyboard.
     */
    protected void enterSearchMode() {
        mSearchMode  = true;
        BouncingListView listView = getBouncingListView();
        listView.hideHeader();
        listView.setSelection(getBouncingListView().getHeaderViewsCount());

        mSearchHeaderContainer.setVisibility(View.GONE);
        mSearchEditContainer.setVisibility(View.VISIBLE);
        mSearchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clears the query and resets the search adapter's cursor before restoring the header bar and
     * hiding the keyboard. It does not swap the list adapter itself.
     */
    protected void exitSearchMode() {
        mSearchMode = false;

        mSearchEdit.setText("");
        mSearchAdapter.resetCursor();
        BouncingListView listView = getBouncingListView();

        //search container
        mSearchHeaderContainer.setVisibility(View.VISIBLE);
        mSearchEditContainer.setVisibility(View.GONE);

        //hide keyboard
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null) {
            IBinder windowToken = mSearchEdit.getWindowToken();
            m.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        listView.showHeader();
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist, so the
     * wrapped adapter is compared when present.
     */
    protected boolean isSearchAdapterShown() {
        ListAdapter adapter = getBouncingListView().getAdapter();
        HeaderViewListAdapter wrapper = null;
        if (adapter instanceof HeaderViewListAdapter) {
            wrapper = (HeaderViewListAdapter) adapter;
        }
        if (wrapper == null) {
            return adapter == mSearchAdapter;
        } else {
            return wrapper.getWrappedAdapter() == mSearchAdapter;
        }
    }

    /**
     * Clears the earlier selection first, so the delete button starts at zero and disabled.
     */
    public void enterEditMode() {
        mConversationAdapter.selectedIds.clear();
        mEditMode = true;

        updateBatchDeleteButton();
        mDiscardButton.setText(R.string.select_all);

        dlyPanel.setVisibility(View.VISIBLE);
        mConversationAdapter.notifyDataSetChanged();
    }

    /**
     * Assumes the parent is an XMTabActivity, whose tab bar is shown again on leaving edit mode.
     */
    public void exitEditMode() {
        ((XMTabActivity) this.getParent()).showTabBar();
        mEditMode = false;
        dlyPanel.setVisibility(View.GONE);
        mConversationAdapter.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * On an OK result, the recipient picker's request code opens one conversation or asks for a
     * group name for several. Request codes 0 and 1 open RelationalFriendActivity for the returned
     * school or company. Other results go only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION) {
                String[] ids = data.getStringArrayExtra("ext_sel_recips");
                if (ids.length == 0) {
                    // nothing selected, return directly
                    return;
                }
                if (ids.length == 1) {
                    // A single pick opens that buddy's conversation through its row id.
                    BuddyEntry buddy = BuddyCache.getByAccount(ids[0], this);
                    openConversation(buddy.rowId);
                } else {
                    // Copies the picked accounts in order into the list GroupManager expects.
                    List<String> selections = new ArrayList<String>(ids.length);
                    for (String recip : ids) {
                        selections.add(recip);
                    }
                    GroupManager.getInstance(this).showGroupNameDialog(this, selections, new ConversationOperationCallback(this));
                }
            } else if (requestCode == 0) {
                //show the friends who graduated from the same school
                Intent relationalIntent = new Intent(this, RelationalFriendActivity.class);
                relationalIntent.putExtra("extra_friend_type", 0);
                relationalIntent.putExtra("extra_query_keyword",
                        data.getStringExtra("extra_intent_operation_result_data_school"));
                startActivity(relationalIntent);
            } else if (requestCode == 1) {
                //show the friends who work in the same company
                Intent relationalIntent = new Intent(this, RelationalFriendActivity.class);
                relationalIntent.putExtra("extra_friend_type", 1);
                relationalIntent.putExtra("extra_query_keyword",
                        data.getStringExtra("extra_intent_operation_result_data_corporation"));
                startActivity(relationalIntent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first leaves search mode. Otherwise it is passed to the hosting parent when there is
     * one.
     */
    @Override
    public void onBackPressed() {
        if (mSearchMode) {
            exitSearchMode();
            if (!TextUtils.isEmpty(mSearchEdit.getText())) {
                mSearchEdit.setText("");
            }
        } else if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Menu positions count list headers. Header rows go to super, and item rows are shifted by the
     * header count; with 2 headers, position 5 is conversation 3. Delete actions first ask for
     * confirmation, and their dialog listeners do the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int clickedPos = menuInfo.position;
        if (clickedPos < getBouncingListView().getHeaderViewsCount()) {
            return super.onContextItemSelected(item);
        }
        clickedPos -= getBouncingListView().getHeaderViewsCount();

        final ConversationListItemData listItemData = (ConversationListItemData) mConversationAdapter.getItem(clickedPos);
        if (listItemData != null) {
            final long buddyId = listItemData.getBuddyId();
            switch (item.getItemId()) {
            case MENU_OPEN_SIXIN: {
                Intent intent = new Intent(this, SixinConversationActivity.class);
                startActivity(intent);
                MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2258);
                break;
            }
            case MENU_OPEN_PPL: {
                Intent intent = new Intent(this, PPLConversationActivity.class);
                startActivity(intent);
                break;
            }
            case MENU_DELETE_PPL: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ppl_delete_conversation_warn));
                DialogInterface.OnClickListener listener = new BuddyThreadDeleteDialogListener(this, buddyId);
                builder.setPositiveButton(R.string.ok_button, listener);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            case MENU_DELETE_THREAD: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.delete_thread_alert, listItemData.getDisplayName()));
                DialogInterface.OnClickListener listener = new ThreadClearDialogListener(this, buddyId);
                builder.setPositiveButton(R.string.ok_button, listener);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            case MENU_VIEW_THREAD: {
                openConversation(buddyId);
                break;
            }
            case MENU_DELETE_SIXIN: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.sixin_from_conversation_list_delete));
                final DialogInterface.OnClickListener listener = new ThreadDeleteDialogListener(this, buddyId);
                builder.setPositiveButton(R.string.ok_button, listener);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            default:
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * sInstance is set first so tasks finishing during setup can reach the screen. The init calls
     * run search header, adapter, bottom panel, because the footer reads the search field and the
     * panel reads the adapter's selection.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        sInstance = this;
        mFlingUtils.imageCache.clear();
        mFlingUtils.flinging = false;

        getWindow().setFormat(PixelFormat.RGBA_8888);
        mContext = this;
        int logId = MyLog.startPerf("ConversationListActivity#OnCreate");
        setContentView(R.layout.conversation_list_screen);
        mNotificationBarHelper = new NotificationBarHelper(this);
        initSparseTypes();

        // Warns once per creation when external storage is shared, unavailable or full.
        if (CommonUtils.isSdCardShared() || CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(this, getString(R.string.SDcard_tip_when_start), Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(getApplicationContext(), getString(R.string.SDcard_tip_is_full), Toast.LENGTH_LONG).show();
        }
        BouncingListView listView = getBouncingListView();
        listView.setOnCreateContextMenuListener(mCreateContextMenuListener);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setPullDownListener(new PullDownRecommendListener(this));

        // The header starts empty over the wallpaper; onResume fills it later.
        BitmapDrawable wallpaper = new BitmapDrawable(this.getResources(), BackgroundSelectActivity.getWallpaper(this));
        BackgroundSelectActivity.addListener(mBackgroundChangeListener);
        listView.setHeaderContent(wallpaper, 0, null);

        initSearchHeader();
        initAdapter();
        initBottomPanel();

        getBouncingListView().setOnTouchListener(new ConversationHideKeyboardListener(this));

        mBuddyDataChangeListener = new ConversationBuddyChangeListener(this);
        BuddyCache.addListener(mBuddyDataChangeListener);

        mAdvertisementListener = new ConversationRefreshListener(this);
        AdvertisementManager.getInstance().addListener(mAdvertisementListener);

        MyLog.endPerf(logId);
    }

    /**
     * Clears sInstance and the shared list so tasks and static calls stop touching this screen,
     * then unregisters the listeners and shuts down the search adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNotificationBarHelper.unregisterListener();
        sInstance = null;
        sConversationList = null;
        if (mBuddyDataChangeListener != null) {
            BuddyCache.removeListener(mBuddyDataChangeListener);
        }
        if (mAdvertisementListener != null) {
            AdvertisementManager.getInstance().removeListener(mAdvertisementListener);
        }
        if (mMessageListener != null) {
            RecommendManager.getInstance(this).removeListener(mMessageListener);
        }
        if (mBackgroundChangeListener != null) {
            BackgroundSelectActivity.removeListener(mBackgroundChangeListener);
        }

        if (mSearchAdapter != null) {
            mSearchAdapter.shutdown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        onListItemClick((ListView) parent, v, position, id);
    }

    /**
     * Positions include header rows, so the header count is removed before handleItemClick
     * compares it. Four fixed account ids are special: 500 opens SixinConversationActivity, 502
     * and 501 start a clear task and open their own screens, and 114 records an action, then opens
     * normally.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PerfTestData.recordTiming("LogTag_PerfCase_ConversationPage_LoadMessage_Local");
        position -= getBouncingListView().getHeaderViewsCount();
        if (v instanceof ConversationListItem) {
            ConversationListItem listItem = (ConversationListItem) v;
            ConversationListItemData itemData = listItem.getItemData();
            final String sixinJid = JIDUtils.toFullJid("500");
            final String miliaoJid = JIDUtils.toFullJid("114");
            final String sinaJid = JIDUtils.toFullJid("502");
            final String pplJid = JIDUtils.toFullJid("501");

            // Rows without a buddy entry are ignored.
            BuddyEntry buddy = itemData.getBuddyEntry();
            if (buddy != null) {
                if (buddy.accountId.equals(sixinJid)) {
                    MiliaoStatistic.recordAction(this, 2268);
                    Intent intent = new Intent(this, SixinConversationActivity.class);
                    startActivity(intent);
                    return;
                } else if (buddy.accountId.equals(miliaoJid)) {
                    MiliaoStatistic.recordAction(this, 2267);
                } else if (buddy.accountId.equals(sinaJid)) {
                    AsyncTaskUtils.executeTask(new BuddyThreadClearTask(this, buddy), (Void[]) null);
                    Intent intent = new Intent(this, SinaConversationActivity.class);
                    startActivity(intent);
                    return;
                } else if (buddy.accountId.equals(pplJid)) {
                    AsyncTaskUtils.executeTask(new GroupThreadClearTask(this, buddy), (Void[]) null);
                    Intent intent = new Intent(this, PPLConversationActivity.class);
                    startActivity(intent);
                    return;
                }
                // On a mismatch the click is dropped and only logged.
                if (!handleItemClick(listItem, position)) {
                    MyLog.warn("the position does not match. wait");
                }
            }
        }
    }

    /**
     * Leaves edit mode, marks the screen not resumed so notifyNewMessage starts counting, and
     * saves the fold state for onResume.
     */
    @Override
    protected void onPause() {
        mFlingUtils.imageCache.clear();
        if (isEditMode()) {
            exitEditMode();
        }
        sResumed = false;
        MLPreferenceUtils.setSettingBoolean(mContext, ConversationListActivity.PREF_KEY_FOLD_HEADER_VIEW, mHeaderFolded);
        PlaybackManager.getInstance(this).stop();
        UserGuideDialogUtils.dismissGuideDialog();
        XmppMessageProcessor.removeProgressListener(this);
        super.onPause();
    }

    /**
     * Whether or not the recommend header exists yet, an account with an owner profile gets its
     * prompts rebuilt and shown. refreshHeaderView then picks the final header.
     */
    @Override
    protected void onResume() {
        sResumed = true;
        XmppMessageProcessor.addProgressListener(this);
        mSearchAdapter.reloadData();

        // Restored before refreshCompleteInfoItems, which may unfold it again when prompts exist.
        mHeaderFolded = MLPreferenceUtils.getBoolean2(mContext, ConversationListActivity.PREF_KEY_FOLD_HEADER_VIEW, false);
        if (mRecommendHeaderView == null) {
            if (CommonUtils.hasAccount(this)) {
                mBuddyDetail = WifiMessage$Buddy.getOwnerDetailFromContext(mContext);
                if (mBuddyDetail != null) {
                    refreshCompleteInfoItems(mBuddyDetail);
                    showRecommendHeader();
                }
            }
        } else if (CommonUtils.hasAccount(this)) {
            mBuddyDetail = WifiMessage$Buddy.getOwnerDetailFromContext(mContext);
            if (mBuddyDetail != null) {
                refreshCompleteInfoItems(mBuddyDetail);
                showRecommendHeader();
            }
        }
        refreshHeaderView();
        MLNotificationUtils.cancelNotification(this, 1);
        // The unread count is zeroed while the screen is visible and broadcast so the tab badge
        // clears.
        sUnreadMessageCount = 0;
        final Intent updateTabUIIntent = new Intent("com.xiaomi.channel_mface.RECEIVE_MILIAO_MESSAGE");
        sendBroadcast(updateTabUIIntent);
        mFlingUtils.flinging = false;
        mFlingUtils.imageCache.clear();
        getBouncingListView().invalidateViews();
        TitleBar titleBar = TitleBar.getTitleBar(this);
        titleBar.setShown(true);
        titleBar.setTitle(getString(R.string.main_tab_conersation), mTitleBarClickListener);
        titleBar.setRightButton(getResources().getDrawable(R.drawable.titlebar_right_conv), mTitleBarClickListener);
        mNotificationBarHelper.showConnectionError();
        super.onResume();
    }

    public boolean isFlinging() {
        return mFlingUtils.flinging;
    }

    /**
     * While the list flings the avatars are handed the pending loader, which holds them back
     * until the list rests.
     */
    boolean shouldLoadImages() {
        return mFlingUtils.flinging;
    }

    /**
     * The first scroll that leaves the top row folds the header once. It stays folded until
     * onResume restores the saved state or new prompts unfold it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mHeaderFolded && firstVisibleItem > 0) {
            mHeaderFolded = true;
            refreshHeaderView();
        }
    }

    /**
     * The label shows the count, and zero selected disables the button; 2 selected enables it.
     */
    public void updateBatchDeleteButton() {
        mDlyButton.setText(getString(R.string.batch_delete_n, mConversationAdapter.selectedIds.size()));
        if (mConversationAdapter.selectedIds.size() == 0) {
            mDlyButton.setEnabled(false);
        } else {
            mDlyButton.setEnabled(true);
        }
    }

    /**
     * A fling sets the fling flag, leaves an empty search and cancels image tasks. Any other state
     * clears the flag and loads images held back during the fling. Any non-idle state also stops
     * voice playback.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            mFlingUtils.flinging = true;
            Editable text = mSearchEdit.getText();
            if (mSearchMode && TextUtils.isEmpty(text)) {
                exitSearchMode();
            }
            SmartImageView.cancelAllTasks();
        } else {
            mFlingUtils.flinging = false;
            mFlingUtils.imageCache.loadPendingImages();
        }

        if (scrollState != SCROLL_STATE_IDLE) {
            if (PlaybackManager.getInstance(this).isPlaying()) {
                PlaybackManager.getInstance(this).stop();
            }
        }
    }

    /**
     * Returns the bouncing list so ListActivity code and this class use the same view.
     */
    @Override
    public ListView getListView() {
        return getBouncingListView();
    }

    @Override
    public boolean onSearchRequested() {
        startSearch(null, false, null, false);
        return true;
    }

    /**
     * The layout's list must be a BouncingPinnedHeaderListView or this cast fails.
     */
    public BouncingPinnedHeaderListView getBouncingListView() {
        return (BouncingPinnedHeaderListView) super.getListView();
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return mFlingUtils.imageCache;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    /**
     * The work is posted to the main handler so the view updates run on the UI thread.
     */
    @Override
    public void onMessage(String message) {
        ChannelApplication.getMainHandler().post(new NotifyDataSetChangedRunnable(this));
    }

    @Override
    public void onComplete() {
        ChannelApplication.getMainHandler().post(new DownloadCompleteRefreshRunnable(this));
    }

    /**
     * Swaps only when the requested adapter is not already shown, then notifies the adapter now in
     * place.
     */
    protected void switchAdapter(boolean searchView) {
        boolean orig = isSearchAdapterShown();
        if (searchView && !orig) {
            getBouncingListView().setAdapter(mSearchAdapter);
            mSearchAdapter.notifyDataSetChanged();
        } else if (!searchView && orig) {
            getBouncingListView().setAdapter(mConversationAdapter);
            mConversationAdapter.notifyDataSetChanged();
        }
    }
}
