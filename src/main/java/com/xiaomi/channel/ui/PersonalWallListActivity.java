/*
 * Shows a paged list of wall posts for the user ids passed in the launch intent, and lets the user
 * open, comment on, forward, share, copy, delete or send a post to a buddy. Each page asks
 * LoadWallListTask for PAGE_SIZE posts, using the post time of the last loaded item as the cursor.
 * Actions that need input start FloatInputActivity or WallDetailActivity with a request code.
 * onActivityResult then either runs ReplyWallTask or ForwardWallTask on the returned text, or
 * patches wallItems in place. Forwarding happens in two steps: forwardItem fills the forward*
 * fields before the input screen opens, and they are cleared when the input is cancelled or in
 * publishForward.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.controls.WallDeferredBinder;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.ActionDispatcher;
import com.xiaomi.channel.common.network.ActionParams;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.ActionRoutingUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalWallListActivity extends ListActivity implements AbsListView.OnScrollListener {

    /**
     * Intent extra holding a String array of user ids; onCreate finishes at once when it is
     * missing or empty, and the title switches to the "others" text when the current user's id is
     * not among them.
     */
    public static final String EXTRA_UUIDS = "extra_uuids";

    // context menu
    private static final int MENU_COPY = 0;
    /**
     * Each id is one more than the one before, so the items run from MENU_COPY = 0 to
     * MENU_SEND_TO_BUDDY = 5; onContextItemSelected switches on these values.
     */
    private static final int MENU_FORWARD = MENU_COPY + 1;
    private static final int MENU_SHARE = MENU_FORWARD + 1;
    private static final int MENU_DELETE = MENU_SHARE + 1;
    private static final int MENU_COMMENT = MENU_DELETE + 1;
    private static final int MENU_SEND_TO_BUDDY = MENU_COMMENT + 1;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to decide how
     * the returned Intent is read.
     */
    private static final int REQUEST_COMMENT = 0;
    private static final int REQUEST_FORWARD = 1;
    private static final int REQUEST_DETAIL = 2;

    /**
     * Bundle key for the list view's own saved state (scroll position), written in
     * onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String LIST_STATE_KEY = "listState";

    /**
     * Number of posts requested per load, both for the first page and for each later page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Static, so it is shared by every instance: onResume sets it true and onPause sets it false,
     * and isResumedState exposes it.
     */
    private static boolean resumed = false;

    /**
     * Paging gates: onScrollStateChanged loads more only when canLoadMore is true and isLoading is
     * false, and a tap on a row without post data loads more only when hasMore is true.
     */
    boolean isLoading = false;
    /**
     * Kept up to date by onScroll; true while the list's last row is on screen.
     */
    private boolean isLastItemVisible = false;
    boolean canLoadMore = false;
    boolean hasMore;
    View footerView;

    /**
     * Forward state filled by forwardItem and reset to empty values by publishForward or by a
     * cancelled REQUEST_FORWARD result.
     */
    private boolean isForwarding;
    private String forwardRootId;
    private String forwardOriginalContent;
    private String forwardRootNickname;
    private String forwardRootJid;

    private long forwardAttachmentId;
    private String forwardItemUuid;
    private String forwardOriginalOwner;
    private String forwardOriginalSource;

    private Toast loadMoreToast;

    /**
     * Ids copied from the EXTRA_UUIDS array in onCreate.
     */
    final ArrayList<String> uuids = new ArrayList<String>();

    String atTargets;
    private int syncSinaFlag;
    HandlerObserver audioPlayer;

    PersonalWallAdapter adapter;

    protected boolean scrolling = false;

    /**
     * Posts in display order. The last element's postTime is the cursor for the next page, and new
     * comments from the detail screen are inserted at index 0.
     */
    final List<WallUtils$WallItemData> wallItems = new ArrayList<WallUtils$WallItemData>();
    final ArrayList<Integer> pendingPositions = new ArrayList<Integer>();
    /**
     * Scroll state taken from the restore bundle, applied once in onResume and then set back to
     * null.
     */
    private Parcelable listState = null;
    /**
     * Image loading and deferred row binding are held back while the list flings, flushed when it
     * stops, and reset in onPause and onResume.
     */
    protected WallDeferredBinder deferredBinder = new WallDeferredBinder();
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();

    // screen orientation at creation time
    private int orientation;

    private ImageView backButton;
    private final View.OnClickListener titleBarClickListener = new PersonalWallTitleBarClickListener(this);
    TextView titleView;
    String currentUserId;

    /**
     * Linear scan that returns the first post whose actId equals the given id, or null when none
     * matches; equals is called on each item's actId, so those must be non-null.
     */
    private WallUtils$WallItemData findWallItem(String actId) {
        WallUtils$WallItemData wallItemData = null;
        for (WallUtils$WallItemData item : wallItems) {
            if (item.actId.equals(actId)) {
                wallItemData = item;
                break;
            }
        }
        return wallItemData;
    }

    /**
     * Starts an asynchronous page load; timestamp is the cursor (the last post's time, or
     * Long.MAX_VALUE for the first page).
     */
    private void loadWallPage(long timestamp, int size) {
        new LoadWallListTask(this, timestamp, size).execute();
    }

    /**
     * Fills the forward fields from the post and opens FloatInputActivity with a 140-character
     * limit and the quoted text; the result comes back as REQUEST_FORWARD.
     */
    void forwardItem(WallUtils$WallItemData wid) {

        // Statuses 1 and 3 are refused before any forward state is set, so isForwarding stays false
        // for them.
        if (wid.status == 1 || wid.status == 3) {
            Toast.makeText(this, R.string.wall_not_forwardable, Toast.LENGTH_SHORT).show();
            return;
        }

        String original;
        // The poster's display name and the local part of their account name, used as the quoted
        // author when the post is itself a forward.
        String userName = WifiMessage$Buddy.getDisplayNameById((int) wid.posterId, this);
        String userAccountId = JIDUtils.getLocalPart(WifiMessage$Buddy.getAccountNameById(wid.posterId, this));

        forwardItemUuid = wid.actId;
        forwardOriginalOwner = wid.metadata;
        forwardOriginalSource = wid.appMetadata;

        // The attachment id stays 0 when the post has no attachment.
        if (wid.attachment != null) {
            forwardAttachmentId = wid.attachment.attachmentId;
        } else {
            forwardAttachmentId = 0L;
        }

        // A post with no origActId is its own root, so the quoted text starts empty. A post that is
        // already a forward quotes its author and content in front of the new text, and the root
        // fields come from the original post.
        if (TextUtils.isEmpty(wid.origActId)) {
            original = "";
            forwardRootId = wid.actId;
            forwardOriginalContent = wid.content;
            forwardRootNickname = userName;
            forwardRootJid = userAccountId;
        } else {
            // With userName "nick", userAccountId "acc" and content "hi", this yields
            // "//@nick<acc>：hi", using a full-width colon.
            original = String.format("//@%1$s<%2$s>\uff1a%3$s", userName, userAccountId, wid.content);
            forwardRootId = wid.origActId;
            forwardRootNickname = wid.origNick;
            forwardRootJid = wid.origAccount;
            forwardOriginalContent = wid.origContent;
        }

        isForwarding = true;

        // The type label stays empty unless the attachment url starts with "audio/" or "image/".
        String type = "";
        if (wid.attachment != null && !TextUtils.isEmpty(wid.attachment.url)) {
            if (wid.attachment.url.startsWith("audio/")) {
                type = getString(R.string.wall_float_input_forward_original_type_speech);
            } else if (wid.attachment.url.startsWith("image/")) {
                type = getString(R.string.wall_float_input_forward_original_type_image);
            }
        }

        final Intent intent = new Intent(this, FloatInputActivity.class);
        intent.putExtra("extra_char_limit", 140);
        intent.putExtra("extra_title", getString(R.string.wall_menu_forward));
        intent.putExtra("result_wall_item_data", wid);
        intent.putExtra("extra_btn_text", getString(R.string.publish));
        intent.putExtra("extra_text", original);
        intent.putExtra("extra_is_sina_btn_visible", false);

        intent.putExtra("extra_forward_ori_content", forwardOriginalContent);
        intent.putExtra("extra_forward_ori_type", type);

        startActivityForResult(intent, REQUEST_FORWARD);
    }

    /**
     * Opens WallDetailActivity for one post, and opens its reply input as well when showComment is
     * true; changes come back through REQUEST_DETAIL.
     */
    void showDetail(WallUtils$WallItemData wallItem, boolean showComment) {
        final Intent intent = new Intent(this, WallDetailActivity.class);
        intent.putExtra("extra_from", 2);
        intent.putExtra("ext_ori_itm", wallItem);
        if (showComment) {
            intent.putExtra("ext_show_reply", true);
        }
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * Sends the forward for forwardItemUuid through WallUtils.forwardWall, then clears all forward
     * state whether or not the call succeeded, so each forwardItem call backs a single publish.
     */
    final boolean publishForward(String content, long sinaFlag, long wallSource, String clientInfo) {
        boolean success;

        success = WallUtils.forwardWall(forwardItemUuid, content, false, wallSource, sinaFlag,
                clientInfo, this, null);

        isForwarding = false;
        forwardRootId = "";
        forwardOriginalContent = "";
        forwardRootNickname = "";
        forwardRootJid = "";

        forwardAttachmentId = 0L;
        forwardOriginalOwner = null;
        forwardOriginalSource = null;

        return success;
    }

    public static boolean isResumedState() {
        return resumed;
    }

    /**
     * Returns a pair of the current time in milliseconds and 0.
     */
    final Pair<Long, Long> getLatestCursor() {
        final long newTs = new Date().getTime();
        return new Pair<Long, Long>(newTs, 0L);
    }

    /**
     * Adds the "no messages" footer with its content area hidden; onCreate calls this before
     * setAdapter, the order ListView needs for footers on older platform versions.
     */
    private void addNoContentFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.list_no_content_footer, null);
        ((ImageView)footerView.findViewById(R.id.no_content_image)).setImageResource(R.drawable.all_prompt_images_no_info);
        ((TextView)footerView.findViewById(R.id.no_content_tip)).setText(R.string.wall_no_msg);
        getListView().addFooterView(footerView);
        footerView.findViewById(R.id.no_content_display_area).setVisibility(View.GONE);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return imageLoader;
    }

    public void finishRefreshing() {
        ((PullDownRefreshListView) getListView()).startRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result ends here. Only a cancelled forward also clears the forward state, so
        // that a later forward starts from empty fields.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_FORWARD) {
                isForwarding = false;
                forwardRootId = "";
                forwardOriginalContent = "";
                forwardRootNickname = "";
                forwardRootJid = "";

                forwardAttachmentId = 0L;
                forwardOriginalOwner = null;
                forwardOriginalSource = null;
            }
            return;
        }

        if (requestCode == REQUEST_COMMENT) {
            final String text = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);

            // The returned post is matched with indexOf, so the match depends on WallItemData's
            // equals; when there is no match (-1), no reply is sent.
            final int itemIndex = wallItems.indexOf(data.getSerializableExtra("result_wall_item_data"));
            final WallUtils$WallItemData wallItemData = itemIndex >= 0 ? wallItems.get(itemIndex) : null;
            if (wallItemData != null && !TextUtils.isEmpty(wallItemData.actId) &&
                    !TextUtils.isEmpty(text)) {
                new ReplyWallTask(this, wallItemData, text).execute();
            }
        } else if (requestCode == REQUEST_FORWARD) {
            final String text = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);

            // Only non-empty text starts a forward; the forward fields stay set until
            // publishForward clears them.
            if (!TextUtils.isEmpty(text)) {
                new ForwardWallTask(this, text).execute();
            }
        } else if (requestCode == REQUEST_DETAIL) {
            final boolean deleting = data.getBooleanExtra("result_is_deleted", false);
            final WallUtils$WallItemData changedItem = (WallUtils$WallItemData) data.getSerializableExtra("result_item");
            final WallUtils$WallItemData comment = (WallUtils$WallItemData) data.getSerializableExtra("result_new_item");

            // The changed post is looked up by actId and then removed or overwritten in place, a
            // new comment is put at the top, and the adapter is refreshed in every case.
            if (changedItem != null) {
                WallUtils$WallItemData item = findWallItem(changedItem.actId);
                if (item != null) {
                    if (deleting) {
                        wallItems.remove(item);
                    } else {
                        item.copyFrom(changedItem);
                    }
                }
            }
            if (comment != null) {
                wallItems.add(0, comment);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // When hosted inside a parent activity (such as a tab host), Back is handed to the parent.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Positions of 0 or less are not handled here and go straight to the default handler.
        if (mi.position <= 0) return super.onContextItemSelected(item);

        // The list position includes header rows, so the header count is subtracted to get the
        // index into wallItems.
        final WallUtils$WallItemData wid =
                wallItems.get(mi.position - getListView().getHeaderViewsCount());
        final String msg = wid.content;

        switch (item.getItemId()) {
            case MENU_SEND_TO_BUDDY:
                ActionParams params = new ActionParams();
                params.checkType = 1;
                params.content = wid.content;
                String buddyJid = JIDUtils.getLocalPart(WifiMessage$Buddy.getAccountNameById(wid.posterId, this));
                String buddyName = WifiMessage$Buddy.getDisplayNameById(wid.posterId,
                        this);
                params.defendantId = buddyJid;
                params.defendantName = buddyName;
                params.sourceId = wid.actId;
                if (wid.attachment != null) {
                    Attachment attachment = wid.attachment;
                    int type = MediaTypes.getMediaType(attachment.url);
                    // An attachment with no url has not been uploaded yet, so its local path is
                    // sent. For audio, the real link is preferred when it exists.
                    if (TextUtils.isEmpty(attachment.url)) {
                        params.localPath = attachment.title;
                    } else if (MediaTypeChecker.isAudio(type)) {
                        if (!TextUtils.isEmpty(attachment.realLink)) {
                            params.audioUrl = attachment.realLink;
                        } else {
                            params.audioUrl = attachment.url;
                        }
                    } else if (MediaTypeChecker.isImage(type)) {
                        params.picUrl = attachment.url;
                    }
                }
                ActionDispatcher.dispatch(this, params);
                break;
            case MENU_SHARE:
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format(getString(R.string.share_text_format), msg));
                startActivity(Intent.createChooser(shareIntent,
                        getString(R.string.choosertitle_sharevia)));
                break;
            case MENU_COMMENT:
                final Intent intent = new Intent(this, FloatInputActivity.class);
                intent.putExtra("extra_char_limit", 140);
                intent.putExtra("extra_title", getString(R.string.wall_comment_input_title));
                intent.putExtra("result_wall_item_data", wid);
                intent.putExtra("extra_btn_text", getString(R.string.publish));
                intent.putExtra("extra_is_sina_btn_visible", false);
                startActivityForResult(intent, REQUEST_COMMENT);
                break;
            case MENU_COPY:
                final ClipboardManager mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                mClipboard.setText(msg);
                break;
            case MENU_FORWARD:
                forwardItem(wid);
                break;
            case MENU_DELETE:
                final String actId = wid.actId;
                final int index = wallItems.indexOf(wid);
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.delete_wall_msg_alert);
                // The dialog listener gets the post's index and actId, which were captured when
                // the menu item was chosen.
                dialog.setPositiveButton(R.string.ok_button, new DeleteWallClickListener(this, index,actId));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            default:
                break;
        }

        // Each handled case still returns the default handler's result.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the user is not logged in, or both the password and the username are empty, this
        // screen closes and the app's launcher activity is routed to instead.
        if (!XiaoMiAccount.isLoggedIn(this) || (TextUtils.isEmpty(XiaoMiAccount.getInstance(this)
                .getPassword()) && TextUtils.isEmpty(((XiaoMiAccount)XiaoMiAccount.getInstance(this)).getUsername()))) {
            finish();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.xiaomi.channel_mface", "com.xiaomi.channel.ui.ChannelLauncherActivity"));
            ActionRoutingUtils.routeIntent(this, intent);
            return;
        }
        final String[] uuids = getIntent().getStringArrayExtra(EXTRA_UUIDS);
        if (uuids == null || uuids.length == 0) {
            finish();
            return;
        }
        for (String uuid : uuids) {
            this.uuids.add(uuid);
        }

        // Records the screen orientation at creation time.
        orientation = getResources().getConfiguration().orientation;
        currentUserId = XiaoMiAccount.getInstance(this).getUserId();

        final View contentView = LayoutInflater.from(this).inflate(R.layout.personal_wall_list, null);
        setContentView(contentView);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new BackClickListener(this));

        final PullDownRefreshListView listView = (PullDownRefreshListView) getListView();

        adapter = new PersonalWallAdapter(this, this);

        // The footer is added before setAdapter, as ListView requires.
        addNoContentFooter();
        listView.setAdapter(adapter);

        listView.setRefreshListener(new PersonalWallRefreshListener(this));
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);
        listView.setArrowDrawable(getResources().getDrawable(R.drawable.common_bg));
        listView.setHeaderImage(getResources().getDrawable(R.drawable.wall_list_icon_refresh));
        listView.setOnCreateContextMenuListener(new PersonalWallContextMenuListener(this));

        // On a fresh create wallItems is empty, so the first page is requested with Long.MAX_VALUE
        // as its cursor.
        if (wallItems.size() == 0) {
            loadWallPage(Long.MAX_VALUE, PAGE_SIZE);
        }

        audioPlayer = HandlerObserver.create(this, new PersonalWallAudioCallback(this));

        loadMoreToast = Toast.makeText(this, getString(R.string.wall_get_more_failed),
                Toast.LENGTH_SHORT);

        listView.setHeaderHint("");
        
        if (!this.uuids.contains(currentUserId)) {
            titleView.setText(R.string.personal_wall_list_title_others);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps on header rows are ignored.
        if (position < getListView().getHeaderViewsCount()) {
            return;
        }
        // Rows with no post tag, such as the footer, act as a "load more" button: from
        // Long.MAX_VALUE when the list is empty, otherwise from the last post's time.
        final WallUtils$WallItemData wallItemData = (WallUtils$WallItemData) v.getTag();
        if (wallItemData == null) {
            if (hasMore) {
                if (wallItems.size() == 0) {
                    loadWallPage(Long.MAX_VALUE, PAGE_SIZE);
                } else {
                    loadWallPage(wallItems.get(wallItems.size() - 1).postTime,
                            PAGE_SIZE);
                }
            }
            return;
        }
        showDetail(wallItemData, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as not resumed, drops pending image and bind work, stops audio playback
        // and cancels any pull-to-refresh in progress.
        resumed = false;
        scrolling = false;
        imageLoader.clear();
        deferredBinder.reset();

        PlaybackManager.getInstance(this).stop();
        // Cancel pull down refreshing
        PullDownRefreshListView pdrlv = (PullDownRefreshListView)getListView();
        pdrlv.cancelPull();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only stored here; onResume applies it to the list once and then clears it.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        scrolling = false;
        imageLoader.clear();
        deferredBinder.reset();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
        }
        listState = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The state is also kept in listState before it goes into the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, firstVisibleItem 10 with 5 visible rows out of 15 gives 15 >= 15, so the
        // last row counts as visible.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLastItemVisible = true;
        } else {
            isLastItemVisible = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // During a fling, images and row bindings are held back. Any other state flushes them, and
        // the next page loads only when the list is idle with its last row visible, canLoadMore is
        // true and no load is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrolling = true;
        } else {
            scrolling = false;
            imageLoader.loadPendingImages();
            deferredBinder.bindPending();
            if (isLastItemVisible && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && canLoadMore && !isLoading
                    ) {
                loadWallPage(wallItems.get(wallItems.size() - 1).postTime,
                        PAGE_SIZE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SD-card warnings: an unmounted or shared card is checked first, so the "full" warning
        // shows only when the card is mounted.
        if (CommonUtils.isSdCardUnmounted() || CommonUtils.isSdCardShared()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.SDcard_tip_when_show_broadcast), Toast.LENGTH_SHORT)
                    .show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.SDcard_tip_is_full_when_in_wall), Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
