/*
 * Shows the user's wall of posts from WallProvider as a pull-to-refresh list that loads more pages
 * as the user scrolls. It also handles new posts, forwards, comments and attachment posts. Every
 * publishing flow opens FloatInputActivity for a result, and onActivityResult turns the returned
 * extras into a background task or a direct post. Forwarding is stateful: forwardWall or
 * markWallItemRead fill the forward* fields, insertWallMessage and sendForwardWall read them, and
 * sendForwardWall or a cancelled forward result clears them. The static flags sResumed,
 * sNewWallAlert and sPendingBroadcast, plus sInstance, let the static alertNewWallMessage choose
 * between refreshing the visible list and raising a notification.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity.OnBackgroundChangeListener;
import com.xiaomi.channel.common.controls.WallDeferredBinder;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.ActionDispatcher;
import com.xiaomi.channel.common.network.ActionParams;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.SinaWeibo;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;

/**
 * Besides drawing the list, the activity listens to its own animations, to catch the end of the
 * menu zoom-out, and to scroll events, to drive deferred image loading and paging.
 */
public class WallListActivity extends ListActivity implements Animation.AnimationListener, AbsListView.OnScrollListener {

    /**
     * Paging stops once wallItems holds this many entries; onScrollStateChanged compares against
     * the same value written as a literal.
     */
    public static final int MAX_WALL_ITEMS = 100;
    /**
     * Matches the literal "listState" key used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String LIST_STATE_KEY = "listState";
    /**
     * Set when a new-wall alert arrives while the activity is not resumed. onResume clears it,
     * resends the broadcast and scrolls to the top.
     */
    private static boolean sPendingBroadcast = false;
    public static final int PAGE_SIZE = 20;
    /**
     * Request codes below are passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_POST = 0;
    public static final int REQUEST_PICK_GIF = 1;
    public static final int REQUEST_PICK_FILE = 2;
    public static final int REQUEST_HANDWRITE = 3;
    public static final int REQUEST_AUDIO = 4;
    public static final int REQUEST_CAMERA = 5;
    public static final int REQUEST_COMMENT = 6;
    /**
     * Menu ids; onContextItemSelected switches on the same values written as literals 0 to 6.
     */
    public static final int MENU_COPY = 0;
    public static final int MENU_FORWARD = 1;
    public static final int MENU_SHARE = 2;
    public static final int MENU_FAVORITE = 3;
    public static final int MENU_DELETE = 4;
    public static final int MENU_COMMENT = 5;
    public static final int MENU_SEND_TO_CHAT = 6;
    /**
     * A cancelled result for this request also resets all forward state, so a later plain post is
     * not sent as a forward.
     */
    public static final int REQUEST_FORWARD = 7;
    public static final int REQUEST_ATTACHMENT_POST = 8;
    public static final int SCROLL_LOAD_THRESHOLD = 30;
    /**
     * Sent as extra_char_limit to every FloatInputActivity launch that restricts the text length.
     */
    public static final int MAX_CHAR_LIMIT = 140;
    public static final String PREF_LAST_UPDATE_TIME = "pref_last_update_time";
    /**
     * Set in onCreate and cleared in onDestroy. alertNewWallMessage uses it only when sResumed is
     * true, which relies on a resumed activity having been created.
     */
    public static WallListActivity sInstance;
    /**
     * Raised by alertNewWallMessage. While set, updateTitleBar shows the alternate refresh icon.
     */
    static boolean sNewWallAlert = false;
    /**
     * True from onResume until onPause. Read by static code that has no activity reference.
     */
    private static boolean sResumed = false;
    /**
     * When true, sendForwardWall forwards forwardWallId instead of posting new text.
     */
    boolean forwarding;
    /**
     * Id of the post that is actually forwarded: the original post when the chosen item is itself
     * a forward.
     */
    String forwardWallId;
    /**
     * Id of the item the user picked. Its forward count is bumped even when forwardWallId points
     * further back.
     */
    String sourceWallId;
    String forwardAuthorName;
    String forwardAuthorJid;
    String forwardContent;
    String forwardSourceTag;
    String forwardSourceExtra;
    /**
     * Mention targets and Weibo flags copied from the latest FloatInputActivity result. They are
     * reused by the next post or resend.
     */
    String atTargets;
    /**
     * Bit 0 enables mirroring a successful new post to Sina Weibo (see syncToSinaWeibo).
     */
    int syncSinaFlag;
    /**
     * Zero means the forward carries no attachment. insertWallMessage stores it with the local
     * post row.
     */
    long forwardAttachmentId;
    private SinaWeibo sinaWeibo;
    private WallBuddyChangeListener buddyCacheListener;
    ContentObserver contentObserver = null;
    WallListAdapter wallAdapter;
    /**
     * In-memory rows of the list. Context-menu positions index into it after subtracting the list
     * header count.
     */
    List<WallUtils$WallItemData> wallItems = new ArrayList<>();
    /**
     * True only during a fling. Image loads and deferred bindings wait until the scroll state
     * changes away from fling.
     */
    boolean scrolling = false;
    /**
     * List scroll state restored in onRestoreInstanceState or saved in onSaveInstanceState.
     * onResume applies it once and then drops it.
     */
    Parcelable savedListState = null;
    protected WallDeferredBinder deferredBinder = new WallDeferredBinder();
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    /**
     * Tracks whether the add-post operation area is open, so onBackPressed closes it before
     * leaving.
     */
    boolean operationAreaOpen = false;
    /**
     * loadingMore, refreshing and hasMore together decide whether the footer spinner shows and
     * whether scrolling may start another page load.
     */
    boolean loadingMore = false;
    boolean loadFailed = false;
    boolean loadedOnce = false;
    boolean refreshing = false;
    boolean hasMore = false;
    /**
     * Set when a refresh is requested while one is already running, instead of starting a second
     * load task.
     */
    boolean refreshPending = false;
    /**
     * post_time of the newest stored post, or unchanged when the table is empty.
     */
    long latestPostTime = 0L;
    long oldestPostTime = 0L;
    Animation alphaOut;
    Animation alphaIn;
    View noContentView;
    View operationArea;
    LinearLayout operationAreaClose;
    private TextView operationAreaGif;
    private TextView operationAreaText;
    private TextView operationAreaTakePhoto;
    private TextView operationAreaDoodle;
    private TextView operationAreaPhoto;
    private TextView operationAreaSpeech;
    Animation zoomEnter;
    Animation zoomExit;
    ImageView addButton;
    /**
     * Updated by onScroll. Paging only starts when the last row is visible.
     */
    boolean atListBottom = false;
    /**
     * Lets a caller suppress the first-run guide for a single onResume. onResume then sets it back
     * to true.
     */
    boolean shouldShowGuide = true;
    Toast loadMoreFailedToast;
    /**
     * File path the camera and file-pick requests read back in onActivityResult. It must be set
     * before those requests are launched.
     */
    String pendingImagePath;
    BackgroundSelectActivity.OnBackgroundChangeListener backgroundChangeListener;
    Animation rotateIn;
    Animation rotateOut;
    View showMoreFooter;
    AlertDialog menuDialog;
    HandlerObserver audioController;
    /**
     * Final and built in the constructor because the listener needs the activity instance. It
     * serves both the title and the refresh button.
     */
    private final View.OnClickListener operationClickListener;

    /**
     * The listeners are created here, not in onCreate, so they exist before any lifecycle callback
     * registers them.
     */
    public WallListActivity() {
        backgroundChangeListener = new WallListBackgroundChangeListener(this);
        operationClickListener = new WallListTitleBarClickListener(this);
    }

    /**
     * Builds the share text according to the attachment kind and returns whatever sinaWeibo.share
     * returns. A media link with link "a" and title "b" sends "a{b}". A web link with link "a" and
     * realLink "c" sends "{a}c", or just "c" when link is empty. sinaWeibo is assigned in
     * onCreate, so this must not run earlier.
     */
    int getWallTypeLabelRes(int mediaType, String link, String realLink, String title) {
        if(MediaTypeChecker.isMediaLinkType(mediaType)) {
            return sinaWeibo.share(mediaType, String.format("%s{%s}", new Object[] {
                link, title
            }));
        } else
        if(MediaTypeChecker.isWebLinkType(mediaType)) {
            if(!TextUtils.isEmpty(link))
                return sinaWeibo.share(mediaType, String.format("{%s}%s", new Object[] {
                    link, realLink
                }));
            else
                return sinaWeibo.share(mediaType, realLink);
        } else {
            return sinaWeibo.share(mediaType, realLink);
        }
    }

    /**
     * Runs the upload and post on a background task. resend with a non-zero wallMsgId re-sends an
     * existing local row instead of creating a new one.
     */
    private void postWallMessage(int mediaType, String content, int height, String text, boolean resend, long wallMsgId) {
        WallSendAttachmentTask task = new WallSendAttachmentTask(this, mediaType, content, height, resend, text, wallMsgId);
        task.execute(new Void[0]);
    }

    /**
     * Static entry point for a pushed new-wall alert. When no wall activity is resumed, it marks a
     * pending broadcast, sends the broadcast and posts a notification. Otherwise it schedules a
     * list refresh on the resumed instance's UI thread.
     */
    public static void alertNewWallMessage(Context context) {
        MyLog.log("get a new wall msg alert, mark");
        sNewWallAlert = true;
        if(!sResumed) {
            sPendingBroadcast = true;
            context.sendBroadcast(new Intent("com.xiaomi.channel.NEW_WALL_MESSAGE"));
            notifyNewWall(context);
        } else {
            sInstance.runOnUiThread(new WallRefreshRunnable());
        }
    }

    /**
     * Resolves the picked content URI to a file path (index 0) and a name used for type detection
     * (index 1). Anything of media type 4 is silently ignored, and a null resolution does nothing.
     */
    private void publishFromUri(Uri uri) {
        String paths[] = AttachmentUtil.resolveUriPaths(this, 2, uri);
        if(paths != null) {
            int attType = MediaTypes.getMediaType(paths[1]);
            if(attType != 4) {
                Intent intent = new Intent(this, FloatInputActivity.class);
                intent.setData(Uri.fromFile(new File(paths[0])));
                intent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
                startActivityForResult(intent, FloatInputActivity.APP_SETTING);
            }
        }
    }

    void forwardWall(WallUtils$WallItemData wallItem) {
        if(wallItem.status == 1 || wallItem.status == 3) {
            Toast.makeText(this, R.string.wall_not_forwardable, 0).show();
            return;
        }
        String text;
        String authorName = WifiMessage$Buddy.getBuddyLabelById((int)wallItem.posterId, this);
        String authorJid = JIDUtils.getNode(WifiMessage$Buddy.getAccountNameById(wallItem.posterId, this));
        sourceWallId = wallItem.actId;
        forwardSourceTag = wallItem.metadata;
        forwardSourceExtra = wallItem.appMetadata;
        if(wallItem.attachment != null)
            forwardAttachmentId = wallItem.attachment.attachmentId;
        else
            forwardAttachmentId = 0L;
        if(TextUtils.isEmpty(wallItem.origActId)) {
            text = "";
            forwardAuthorName = authorName;
            forwardAuthorJid = authorJid;
            forwardContent = wallItem.content;
            forwardWallId = wallItem.actId;
        } else {
            text = String.format("//@%1$s<%2$s>\uFF1A%3$s", new Object[] {
                authorName, authorJid, wallItem.content
            });
            forwardWallId = wallItem.origActId;
            forwardAuthorName = wallItem.origNick;
            forwardAuthorJid = wallItem.origAccount;
            if(wallItem.status == 4)
                forwardContent = getString(R.string.wall_ori_deleted);
            else
                forwardContent = wallItem.origContent;
        }
        // Must be set before the result returns, because sendForwardWall and insertWallMessage
        // read the forward fields filled above.
        forwarding = true;
        // Short label describing the original attachment. The choice depends only on whether its
        // url starts with "audio/" or "image/"; otherwise the label stays empty.
        String content = "";
        if(wallItem.attachment != null && !TextUtils.isEmpty(wallItem.attachment.url))
            if(wallItem.attachment.url.startsWith("audio/"))
                content = getString(R.string.wall_float_input_forward_original_type_speech);
            else
            if(wallItem.attachment.url.startsWith("image/"))
                content = getString(R.string.wall_float_input_forward_original_type_image);
        Intent intent = new Intent(this, FloatInputActivity.class);
        intent.putExtra("extra_char_limit", MAX_CHAR_LIMIT);
        intent.putExtra("extra_title", getString(R.string.wall_menu_forward));
        intent.putExtra("result_wall_item_data", wallItem);
        intent.putExtra("extra_btn_text", getString(R.string.publish));
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_is_sina_btn_visible", false);
        intent.putExtra("extra_forward_ori_content", forwardContent);
        intent.putExtra("extra_forward_ori_type", content);
        startActivityForResult(intent, REQUEST_FORWARD);
    }

    /**
     * extra_from is fixed at 1 for this screen. ext_show_reply is added only when the caller wants
     * the reply box focused.
     */
    final void openWallDetail(WallUtils$WallItemData item, boolean focusOnReply) {
        Intent intent = new Intent(this, WallDetailActivity.class);
        intent.putExtra("extra_from", 1);
        intent.putExtra("ext_ori_itm", item);
        if(focusOnReply)
            intent.putExtra("ext_show_reply", true);
        startActivity(intent);
    }

    /**
     * Sends a new post, or a forward when forwardWallId was prepared. Only a successful new post
     * is mirrored to Weibo. For a forward, the picked item's fwd_count rises by one, and so does
     * the original's when it differs: forwarding B, which quotes A, bumps both B and A. The counts
     * are bumped whatever the send result. The fields reset below make the next call a plain post.
     */
    boolean sendForwardWall(String text, long wallTime, long wallMsgId, String atFriends) {
        boolean result = false;
        if(!forwarding)
            result = WallUtils.postWall(this, text, wallMsgId, null, 0.0D, 0.0D, wallTime, atFriends);
        else
            result = WallUtils.forwardWall(forwardWallId, text, false, wallMsgId, wallTime, atFriends, this, null);
        if(!forwarding && result)
            syncToSinaWeibo(text);
        if(forwarding) {
            WifiMessage$Wall.increaseCountColumn(1, "fwd_count", sourceWallId, this);
            if(!sourceWallId.equals(forwardWallId))
                WifiMessage$Wall.increaseCountColumn(1, "fwd_count", forwardWallId, this);
        }
        forwarding = false;
        forwardWallId = "";
        forwardContent = "";
        forwardAuthorName = "";
        forwardAuthorJid = "";
        forwardAttachmentId = 0L;
        forwardSourceTag = null;
        forwardSourceExtra = null;
        return result;
    }

    /**
     * Gives up when the activity is resumed or the notification mode is 0. Otherwise the mode is a
     * bit mask: 1 enables sound and 2 enables vibration, so mode 3 gives both. Tapping the
     * notification opens the tab activity on tab 3 with a wall refresh request.
     */
    private static void notifyNewWall(Context context) {
        if(isActivityResumed())
            return;
        int notificationType = MLPreferenceUtils.getNotificationMode(context);
        if(0 == notificationType)
            return;
        Intent intent = new Intent(context, XMTabActivity.class);
        intent.putExtra("start_activity", 3);
        intent.putExtra("refresh_wall", true);
        boolean sound = (notificationType & 1) > 0;
        boolean vibration = (notificationType & 2) > 0;
        MLNotificationUtils.showMessageNotification(intent, context, null, (new StringBuilder()).append(context.getString(R.string.miliao)).append(context.getString(R.string.msg)).toString(), context.getString(R.string.wall_notification_text), sound, vibration, 0L, 1);
    }

    /**
     * Sets the row's status to 1, both in the provider and on the in-memory item, and then sends
     * the post again. A row that forwards another post restores the forward state from origActId,
     * so it goes out through sendForwardWall. A non-forward row with an attachment is re-uploaded
     * through postWallMessage with resend enabled.
     */
    void markWallItemRead(WallUtils$WallItemData wallItem) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1));
        getContentResolver().update(WallProvider.CONTENT_URI, values, "_id=?", new String[] {
            String.valueOf(wallItem.id)
        });
        wallItem.status = 1;
        if(!TextUtils.isEmpty(wallItem.origActId)) {
            forwarding = true;
            forwardWallId = wallItem.origActId;
            sourceWallId = wallItem.origActId;
            forwardAttachmentId = wallItem.attachmentId;
        }
        // The attachment row is loaded fresh from storage, because the in-memory item may carry
        // only attachmentId.
        if(wallItem.attachmentId > 0L && !forwarding) {
            Attachment attachment = AttachmentUtils.getAttachment(wallItem.attachmentId, this);
            int mType = MediaTypes.getMediaType(attachment.url);
            postWallMessage(mType, attachment.title, attachment.height, wallItem.content, true, wallItem.id);
        } else {
            // A null atTargets is passed as an empty string.
            sendForwardWall(wallItem.content, wallItem.postTime, wallItem.id, atTargets == null ? "" : atTargets);
        }
    }

    /**
     * Shares only when the owner has a bound SINA_WEIBO account and the user ticked the sync
     * option (bit 0 of syncSinaFlag).
     */
    private void syncToSinaWeibo(String text) {
        if(WifiMessage$Buddy.getOwnerDetailFromContext(this).entry.getExternalIdSettings().isBound("SINA_WEIBO") && (syncSinaFlag & 1) != 0)
            sinaWeibo.share(7, text);
    }

    // Inserts the post locally; returns the post time and the new row id.
    final Pair<Long, Long> insertWallMessage(String text) {
        // The same timestamp serves as the row's provisional string id and as its post time.
        long wallTime = (new Date()).getTime();
        // Forward fields are written into the local row, so after a reset they hold empty strings,
        // zero or null and the row is a plain post.
        long wallMsgId = WifiMessage$Wall.insertWallPost(String.valueOf(wallTime), wallTime, text, forwardAttachmentId, BuddyCache.getSelfId(this), forwardContent, forwardWallId, forwardAuthorJid, forwardAuthorName, "", 1, 0, 0, 0, "", "", "", "", forwardSourceTag, forwardSourceExtra, this);
        return new Pair<Long, Long>(Long.valueOf(wallTime), Long.valueOf(wallMsgId));
    }

    /**
     * These static getters let other screens read the alert state without holding an activity
     * reference.
     */
    public static boolean isNewWallPending() {
        return sPendingBroadcast;
    }

    public static boolean isActivityResumed() {
        return sResumed;
    }

    public static boolean hasNewWallAlert() {
        return sNewWallAlert;
    }

    /**
     * Binds the add-post operation area and prepares its animations and click handlers. It must
     * run after setContentView, since every view is looked up by id.
     */
    private void initOperationArea() {
        operationArea = findViewById(R.id.wall_list_activity_operation_area);
        operationAreaClose = (LinearLayout)findViewById(R.id.wall_list_activity_operation_area_close);
        operationAreaText = (TextView)findViewById(R.id.wall_list_activity_operation_area_text);
        operationAreaTakePhoto = (TextView)findViewById(R.id.wall_list_activity_operation_area_take_photo);
        operationAreaDoodle = (TextView)findViewById(R.id.wall_list_activity_operation_area_doodle);
        operationAreaPhoto = (TextView)findViewById(R.id.wall_list_activity_operation_area_photo);
        operationAreaSpeech = (TextView)findViewById(R.id.wall_list_activity_operation_area_speech);
        operationAreaGif = (TextView)findViewById(R.id.wall_list_activity_operation_area_gif);
        addButton = (ImageView)findViewById(R.id.add_iv);
        zoomEnter = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
        zoomExit = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
        // Fades between full and 10% opacity over the platform's short animation time.
        alphaOut = new AlphaAnimation(1.0F, 0.1F);
        alphaOut.setInterpolator(new DecelerateInterpolator());
        alphaOut.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        alphaIn = new AlphaAnimation(0.1F, 1.0F);
        alphaIn.setInterpolator(new DecelerateInterpolator());
        alphaIn.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Only zoomExit gets the listener, so onAnimationEnd can hide the area after the exit
        // animation rather than cutting it short.
        zoomExit.setAnimationListener(this);
        // Turns the add button 45 degrees about its own centre in 50 ms. fillAfter keeps it turned
        // until rotateOut, which goes from -45 degrees back to 0, resets it.
        rotateIn = new RotateAnimation(0.0F, 45F, 1, 0.5F, 1, 0.5F);
        rotateIn.setDuration(50L);
        rotateIn.setFillAfter(true);
        rotateOut = new RotateAnimation(-45F, 0.0F, 1, 0.5F, 1, 0.5F);
        rotateOut.setDuration(50L);
        rotateOut.setFillAfter(true);
        // 8 is View.GONE: the close strip starts hidden.
        operationAreaClose.setVisibility(8);
        addButton.setOnClickListener(new WallMenuToggleListener(this));
        operationAreaClose.setOnClickListener(new WallMenuHideListener(this));
        operationAreaText.setOnClickListener(new WallCloseMenuListener(this));
        operationAreaPhoto.setOnClickListener(new WallPickImageListener(this));
        operationAreaTakePhoto.setOnClickListener(new WallTakePhotoListener(this));
        operationAreaDoodle.setOnClickListener(new HandwriteClickListener(this));
        operationAreaSpeech.setOnClickListener(new VoiceClickListener(this));
        operationAreaGif.setOnClickListener(new GifClickListener(this));
    }

    /**
     * Does nothing while paused. A running refresh shows the progress indicator; otherwise the
     * refresh button icon shows whether a new-wall alert is pending.
     */
    final void updateTitleBar() {
        if(!sResumed)
            return;
        TitleBar titleBar = TitleBar.getTitleBar(this);
        PullDownRefreshListView listView = (PullDownRefreshListView)getListView();
        if(listView.isRefreshing())
            titleBar.showProgress();
        else
        if(sNewWallAlert)
            TitleBar.getTitleBar(this).setRightButton(getResources().getDrawable(R.drawable.wall_icon_refresh_2), operationClickListener);
        else
            TitleBar.getTitleBar(this).setRightButton(getResources().getDrawable(R.drawable.wall_icon_refresh), operationClickListener);
    }

    /**
     * Appending "limit 1" to the sort order asks the provider for just the newest row. An empty
     * table leaves latestPostTime unchanged.
     */
    final void loadLatestPostTime() {
        Cursor postCursor = getContentResolver().query(WallProvider.CONTENT_URI, null, null, null, "post_time DESC limit 1");
        if(postCursor != null) {
            if(postCursor.moveToFirst())
                latestPostTime = postCursor.getLong(postCursor.getColumnIndex("post_time"));
            postCursor.close();
        }
    }

    /**
     * Reads every row, newest first, and takes the last one as the oldest. Returns 0 when the
     * table is empty or the query returns null.
     */
    final long queryOldestPostTime() {
        long result = 0L;
        Cursor cursor = getContentResolver().query(WallProvider.CONTENT_URI, null, null, null, "post_time DESC ");
        if(cursor != null) {
            if(cursor.moveToLast())
                result = cursor.getLong(cursor.getColumnIndex("post_time"));
            cursor.close();
        }
        return result;
    }

    final void openNewPost() {
        Intent intent = new Intent(this, FloatInputActivity.class);
        intent.putExtra("extra_char_limit", MAX_CHAR_LIMIT);
        intent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
        intent.putExtra("extra_btn_text", getString(R.string.publish));
        intent.putExtra("extra_hint_text", getString(R.string.wall_post_edit_hint));
        startActivityForResult(intent, REQUEST_POST);
    }

    /**
     * An id of 0 means no attachment, and nothing is opened.
     */
    public void openPostWithAttachment(long attachmentId) {
        if(attachmentId != 0L) {
            Intent intent = new Intent(this, FloatInputActivity.class);
            intent.putExtra("extra_attachment_id", attachmentId);
            intent.putExtra("extra_is_sina_btn_visible", false);
            startActivityForResult(intent, FloatInputActivity.APP_SETTING);
        }
    }

    /**
     * The first item with status 3 or 1 decides the interceptor, which is built with that item's
     * status. With no such item, any earlier interceptor is removed.
     */
    void setupPullDownIntercept(PullDownRefreshListView listView) {
        for(WallUtils$WallItemData wallItem : wallItems) {
            int status = wallItem.status;
            if(status == 3 || status == 1) {
                listView.setInterceptListener(new WallInterceptListener(this, status, listView));
                return;
            }
        }

        listView.setInterceptListener(null);
    }

    public void openPostWithText(String text) {
        Intent intent = new Intent(this, FloatInputActivity.class);
        intent.putExtra("extra_char_limit", MAX_CHAR_LIMIT);
        intent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
        intent.putExtra("extra_btn_text", getString(R.string.publish));
        intent.putExtra("extra_text", text);
        startActivityForResult(intent, REQUEST_POST);
    }

    /**
     * Once the first-enter preference exists, the guide has already been shown, and this call has
     * no effect.
     */
    public void setShouldShowGuide(boolean shouldShowGuide) {
        if(!PreferenceUtils.containsKey(this, "wall_first_enter"))
            this.shouldShowGuide = shouldShowGuide;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return imageLoader;
    }

    public void openPostWithPrefill(String prefill) {
        openPostWithText(prefill);
    }

    /**
     * Only one load task runs at a time. A second request is recorded in refreshPending for the
     * running task to act on. quickRefresh is handed to the task unchanged.
     */
    public void refreshWallList(boolean quickRefresh) {
        if(refreshing)
            refreshPending = true;
        else
            AsyncTaskUtils.executeTask(new WallListLoadTask(this), new Boolean[] {
                Boolean.valueOf(quickRefresh)
            });
    }

    /**
     * onCreate calls this before setAdapter, as older ListView versions require when adding
     * footers.
     */
    void addShowMoreFooter() {
        showMoreFooter = LayoutInflater.from(this).inflate(R.layout.wall_item_show_more, null);
        getListView().addFooterView(showMoreFooter);
        updateFooterLoading();
    }

    public void publishImagePath(String imagePath) {
        if(!TextUtils.isEmpty(imagePath)) {
            Intent intent = new Intent(this, FloatInputActivity.class);
            intent.setData(Uri.fromFile(new File(imagePath)));
            intent.putExtra("extra_is_sina_btn_visible", false);
            startActivityForResult(intent, FloatInputActivity.APP_SETTING);
        }
    }

    /**
     * Hides the footer spinner only when nothing is loading or refreshing and no more pages
     * remain. Otherwise it shows it: 8 is GONE and 0 is VISIBLE.
     */
    void updateFooterLoading() {
        if(!hasMore && !refreshing && !loadingMore)
            showMoreFooter.findViewById(R.id.loading_display_area).setVisibility(8);
        else
            showMoreFooter.findViewById(R.id.loading_display_area).setVisibility(0);
    }

    /**
     * Triggers startRefresh on the pull-down list. onResume calls it just before showing the
     * first-run guide.
     */
    public void stopRefreshing() {
        PullDownRefreshListView listView = (PullDownRefreshListView)getListView();
        listView.startRefresh();
    }

    /**
     * -1 is RESULT_OK. A cancelled or failed result does nothing, except that a cancelled forward
     * clears the forward state. Picked, photographed and handwritten images go back through
     * FloatInputActivity with APP_SETTING, and that result is posted as media type 2. Recorded
     * audio goes through REQUEST_ATTACHMENT_POST and is posted as media type 10.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode != -1) {
            if(requestCode == REQUEST_FORWARD) {
	            forwarding = false;
	            forwardWallId = "";
	            forwardContent = "";
	            forwardAuthorName = "";
	            forwardAuthorJid = "";
	            forwardAttachmentId = 0L;
	            forwardSourceTag = null;
	            forwardSourceExtra = null;
            }
            return;
        }
        // The post is sent only when text is non-empty. The mention targets and Weibo flag are
        // saved regardless.
        if(requestCode == REQUEST_POST) {
            String text = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);
            if(!TextUtils.isEmpty(text))
                new WallListPostTask(this, text).execute(new Void[0]);
        } else
        if(requestCode == REQUEST_PICK_GIF) {
            Uri uri = data.getData();
            if(uri != null)
                if(MLCommonUtils.isOversizedImage(this, uri)) {
                    String toastMsg = getString(R.string.exceed_local_gif_picture_size_hint, new Object[] {
                        Integer.valueOf(2)
                    });
                    Toast.makeText(this, toastMsg, 0).show();
                } else {
                    publishFromUri(uri);
                }
        } else
        if(requestCode == REQUEST_PICK_FILE) {
            // Prefers the file at pendingImagePath when it exists. Otherwise it falls back to the
            // returned URI. Nothing happens when pendingImagePath is empty.
            if(!TextUtils.isEmpty(pendingImagePath)) {
                File file = new File(pendingImagePath);
                if(file.isFile()) {
                    Intent intent = new Intent(this, FloatInputActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
                    startActivityForResult(intent, FloatInputActivity.APP_SETTING);
                } else {
                    Uri uri = data.getData();
                    if(uri != null)
                        publishFromUri(uri);
                }
            }
        } else
        if(requestCode == REQUEST_HANDWRITE) {
            String path = data.getStringExtra(HandWriteActivity.extPath);
            Intent inputIntent = new Intent(this, FloatInputActivity.class);
            inputIntent.setData(Uri.fromFile(new File(path)));
            inputIntent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
            startActivityForResult(inputIntent, FloatInputActivity.APP_SETTING);
        } else
        if(requestCode == FloatInputActivity.APP_SETTING) {
            String text = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);
            // A missing caption becomes an empty string, so an image can be posted without text.
            if(text == null)
                text = "";
            postWallMessage(2, data.getStringExtra("result_image_path"), 0, text, false, 0L);
        } else
        if(requestCode == REQUEST_AUDIO) {
            Attachment attachment = (Attachment)data.getSerializableExtra(AudioRecordActivity.retAudioExtraKey);
            Intent inputIntent = new Intent(this, FloatInputActivity.class);
            inputIntent.putExtra("extra_char_limit", MAX_CHAR_LIMIT);
            inputIntent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
            inputIntent.putExtra("extra_btn_text", getString(R.string.publish));
            inputIntent.putExtra("extra_is_sina_btn_visible", true);
            inputIntent.putExtra("extra_attachment", attachment);
            startActivityForResult(inputIntent, REQUEST_ATTACHMENT_POST);
        } else
        if(requestCode == REQUEST_ATTACHMENT_POST) {
            // The attachment returned by the input screen supplies the title and height used for
            // the upload.
            Attachment retAudioAttachment = (Attachment)data.getSerializableExtra("result_attachment");
            String text = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);
            if(text == null)
                text = "";
            postWallMessage(10, retAudioAttachment.title, retAudioAttachment.height, text, false, 0L);
        } else
        if(requestCode == REQUEST_CAMERA) {
            // Relies on pendingImagePath having been set when the camera was launched.
            File file = new File(pendingImagePath);
            Intent inputIntent = new Intent(this, FloatInputActivity.class);
            inputIntent.setData(Uri.fromFile(file));
            inputIntent.putExtra("extra_title", getString(R.string.wall_publish_new_wall));
            startActivityForResult(inputIntent, FloatInputActivity.APP_SETTING);
        } else
        if(requestCode == REQUEST_COMMENT) {
            String content = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);
            WallUtils$WallItemData wallItem = (WallUtils$WallItemData)data.getSerializableExtra("result_wall_item_data");
            // A reply is sent only when the item, its server id and the reply text are all
            // present.
            if(wallItem != null && !TextUtils.isEmpty(wallItem.actId) && !TextUtils.isEmpty(content))
                (new WallListReplyTask(this, wallItem, content)).execute(new Void[0]);
        } else
        if(requestCode == REQUEST_FORWARD) {
            String text = data.getStringExtra("result_text");
            atTargets = data.getStringExtra("result_at_targets");
            syncSinaFlag = data.getIntExtra("result_sync_sina_flag", 0);
            if(!TextUtils.isEmpty(text))
                (new WallListForwardTask(this, text)).execute(new Void[0]);
        }
    }

    /**
     * Comparing hash codes picks out the zoomExit animation. The operation area and close strip
     * are hidden only after that exit animation finishes.
     */
    public void onAnimationEnd(Animation animation) {
        if(animation.hashCode() == zoomExit.hashCode()) {
            operationArea.clearAnimation();
            operationArea.setVisibility(8);
            operationAreaClose.clearAnimation();
            operationAreaClose.setVisibility(8);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * The first back press closes an open operation area. Inside a tab host, back is passed to the
     * parent activity, so the whole host handles it.
     */
    public void onBackPressed() {
        if(operationAreaOpen) {
            operationAreaOpen = false;
            operationAreaClose.setVisibility(8);
            addButton.startAnimation(rotateOut);
        } else
        if(getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * Position 0 and below belong to headers and go to the default handling. A row index is the
     * position minus the header count: with one header, position 3 maps to wallItems[2]. Every
     * branch still ends in the superclass call.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if(info.position <= 0)
            return super.onContextItemSelected(item);
        WallUtils$WallItemData wallItem = wallItems.get(info.position - getListView().getHeaderViewsCount());
        String text = wallItem.content;
        switch(item.getItemId()) {
        case 0:
            ((ClipboardManager)getSystemService("clipboard")).setText(text);
            break;

        case 5:
            Intent intent = new Intent(this, FloatInputActivity.class);
            intent.putExtra("extra_char_limit", MAX_CHAR_LIMIT);
            intent.putExtra("extra_title", getString(R.string.wall_comment_input_title));
            intent.putExtra("result_wall_item_data", wallItem);
            intent.putExtra("extra_btn_text", getString(R.string.publish));
            intent.putExtra("extra_is_sina_btn_visible", false);
            startActivityForResult(intent, REQUEST_COMMENT);
            break;

        case 6:
            ActionParams params = new ActionParams();
            params.checkType = 1;
            params.content = wallItem.content;
            String jid = JIDUtils.getNode(WifiMessage$Buddy.getAccountNameById(wallItem.posterId, this));
            String nickname = WifiMessage$Buddy.getBuddyLabelById(wallItem.posterId, this);
            params.defendantId = jid;
            params.defendantName = nickname;
            params.sourceId = wallItem.actId;
            // For case 6, an attachment without realLink contributes its thumbnail. A web link
            // prefers link over realLink, and a media link sends realLink as audio.
            if(wallItem.attachment != null) {
                Attachment attachment = wallItem.attachment;
                int type = MediaTypes.getMediaType(attachment.url);
                if(TextUtils.isEmpty(attachment.realLink))
                    params.picUrl = attachment.thumbnail;
                else
                if(MediaTypeChecker.isWebLinkType(type)) {
                    if(!TextUtils.isEmpty(attachment.link))
                        params.linkUrl = attachment.link;
                    else
                        params.linkUrl = attachment.realLink;
                } else
                if(MediaTypeChecker.isMediaLinkType(type))
                    params.audioUrl = attachment.realLink;
            }
            ActionDispatcher.dispatch(this, params);
            break;

        case 2:
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", String.format(getString(R.string.share_text_format), new Object[] {
                text
            }));
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.choosertitle_sharevia));
            startActivity(chooser);
            break;

        case 1:
            forwardWall(wallItem);
            break;

        case 3:
            ChannelApplication.execute(new WallItemRunnable(this, wallItem));
            break;

        case 4:
            String id = wallItem.actId;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.delete_wall_msg_alert);
            // Deletion waits for the dialog's OK. The listener gets both the server id and the
            // item.
            builder.setPositiveButton(R.string.ok_button, new WallDeleteClickListener(this, id, wallItem));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The order matters. sInstance is set first; the footer is added before setAdapter; an empty
     * list starts a quick refresh. The content observer watches descendant URIs too, so any
     * provider change under the wall URI is reported.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        View layout = LayoutInflater.from(this).inflate(R.layout.wall_list, null);
        setContentView(layout);
        noContentView = findViewById(R.id.no_content_display_area);
        noContentView.setVisibility(8);
        noContentView.setOnClickListener(new WallListNoOpClickListener(this));
        addShowMoreFooter();
        PullDownRefreshListView listView = (PullDownRefreshListView)getListView();
        wallAdapter = new WallListAdapter(this, this);
        listView.setAdapter(wallAdapter);
        listView.setRefreshListener(new WallRefreshListener(this, listView));
        listView.setDividerHeight(0);
        listView.setOnScrollListener(this);
        listView.setArrowDrawable(new BitmapDrawable(getResources(), BackgroundSelectActivity.getWallpaper(this)));
        listView.setHeaderImage(getResources().getDrawable(R.drawable.wall_list_icon_refresh));
        listView.setProgressVisible(false);
        BackgroundSelectActivity.addListener(backgroundChangeListener);
        listView.setPullTextColor(getResources().getColor(R.color.class_A));
        listView.setHeaderHintColor(getResources().getColor(R.color.class_A));
        listView.setOnCreateContextMenuListener(new WallContextMenuListener(this));
        // wallItems is empty on a fresh instance, so this quick refresh starts the first load.
        if(wallItems.size() == 0)
            refreshWallList(true);
        loadLatestPostTime();
        updateTitleBar();
        buddyCacheListener = new WallBuddyChangeListener(this);
        // Only created here, so getWallTypeLabelRes and syncToSinaWeibo need onCreate to have run.
        sinaWeibo = new SinaWeibo(this);
        contentObserver = new WallContentObserver(this, new Handler());
        getContentResolver().registerContentObserver(WallProvider.CONTENT_URI, true, contentObserver);
        audioController = HandlerObserver.create(this, new WallAudioListener(this));
        initOperationArea();
        loadMoreFailedToast = Toast.makeText(this, getString(R.string.wall_get_more_failed), Toast.LENGTH_SHORT);
    }

    /**
     * Undoes onCreate's registrations and clears sInstance so static code stops using this
     * activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if(contentObserver != null)
            getContentResolver().unregisterContentObserver(contentObserver);
        if(backgroundChangeListener != null)
            BackgroundSelectActivity.removeListener(backgroundChangeListener);
        sInstance = null;
    }

    /**
     * Header rows are ignored. The item comes from the row view's tag, and only statuses 0, 2 and
     * 4 open the detail screen.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if(position < getListView().getHeaderViewsCount())
            return;
        WallUtils$WallItemData wallItemData = (WallUtils$WallItemData)v.getTag();
        if(wallItemData != null && (wallItemData.status == 0 || wallItemData.status == 2 || wallItemData.status == 4))
            openWallDetail(wallItemData, false);
    }

    /**
     * Clears sResumed first, so alerts arriving from now on raise notifications. Pending image
     * loads and deferred bindings are dropped, audio playback stops, and any pull, guide or menu
     * dialog is closed.
     */
    protected void onPause() {
        super.onPause();
        sResumed = false;
        scrolling = false;
        imageLoader.clear();
        deferredBinder.reset();
        BuddyCache.removeListener(buddyCacheListener);
        PlaybackManager.getInstance(this).stop();
        PullDownRefreshListView listView = (PullDownRefreshListView)getListView();
        listView.cancelPull();
        UserGuideDialogUtils.dismissGuide();
        if(menuDialog != null && menuDialog.isShowing())
            menuDialog.dismiss();
    }

    /**
     * The state is held back and applied in onResume, once the list exists again.
     */
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        savedListState = state.getParcelable("listState");
    }

    /**
     * A broadcast queued while paused is sent now, notification 1 is cancelled and the list jumps
     * to the top. The first-run guide appears only when the wall_first_enter preference is
     * missing, and the preference is written straight after, so it shows once.
     */
    protected void onResume() {
        super.onResume();
        sResumed = true;
        if(sPendingBroadcast) {
            sPendingBroadcast = false;
            sendBroadcast(new Intent("com.xiaomi.channel.NEW_WALL_MESSAGE"));
            MLNotificationUtils.cancelNotification(this, 1);
            setSelection(0);
        }
        BuddyCache.addListener(buddyCacheListener);
        scrolling = false;
        imageLoader.clear();
        deferredBinder.reset();
        if(savedListState != null)
            getListView().onRestoreInstanceState(savedListState);
        savedListState = null;
        TitleBar titleBar = TitleBar.getTitleBar(this);
        titleBar.setShown(true);
        titleBar.setTitle(getString(R.string.friends_broadcast), operationClickListener);
        updateTitleBar();
        if(shouldShowGuide) {
            if(!PreferenceUtils.containsKey(this, "wall_first_enter")) {
                stopRefreshing();
                UserGuideDialogUtils.GuideItem broadcastGuide = new UserGuideDialogUtils.GuideItem(R.string.user_guide_wall, R.drawable.newhand_pop_right_down, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_BOTTOM, sInstance.getResources().getDimensionPixelSize(R.dimen.user_guide_wall_left), sInstance.getResources().getDimensionPixelSize(R.dimen.user_guide_wall_bottom));
                ArrayList<UserGuideDialogUtils.GuideItem> guideItemList = new ArrayList<>();
                guideItemList.add(broadcastGuide);
                UserGuideDialogUtils.showGuide(guideItemList, sInstance);
                PreferenceUtils.putBoolean2(sInstance, "wall_first_enter", true);
            }
        } else {
            shouldShowGuide = true;
        }
    }

    /**
     * Keeps a copy in savedListState as well as in the bundle.
     */
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        savedListState = getListView().onSaveInstanceState();
        state.putParcelable("listState", savedListState);
    }

    /**
     * True when the last visible row reaches the end of the adapter. For example, first 15 plus 5
     * visible against a total of 20 counts as the bottom.
     */
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem + visibleItemCount >= totalItemCount)
            atListBottom = true;
        else
            atListBottom = false;
    }

    /**
     * State 2 is a fling, which only marks scrolling. Any other state flushes the pending image
     * loads and bindings. A new page loads only when the list is idle (0) at the bottom, more
     * pages exist, no page is already loading and fewer than 100 items are held.
     */
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if(scrollState == 2) {
            scrolling = true;
            return;
        }
        scrolling = false;
        imageLoader.loadPendingImages();
        deferredBinder.bindPending();
        if(atListBottom && scrollState == 0 && hasMore && !loadingMore && wallItems.size() < 100)
            (new WallInitLoadTask(this)).execute(new Void[0]);
    }

    /**
     * An unmounted or shared SD card shows one toast and skips the full-card check, so at most one
     * warning appears per start.
     */
    protected void onStart() {
        super.onStart();
        if(CommonUtils.isSdCardUnmounted() || CommonUtils.isSdCardShared()) {
            Toast.makeText(getApplicationContext(), getString(R.string.SDcard_tip_when_show_broadcast), 0).show();
            return;
        }
        if(CommonUtils.isSdCardFull())
            Toast.makeText(getApplicationContext(), getString(R.string.SDcard_tip_is_full_when_in_wall), 0).show();
    }

    /**
     * Holds the child views of one wall row. The empty constructor leaves every field null until
     * the row's views are bound.
     */
    public static class ViewHolder
    {

        public SmartImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView likeButton;
        public TextView contentText;
        public TextView commentCountText;
        public ImageView typeIcon;
        public View bottomSpace;
        public TextView likeCountText;
        public TextView commentButton;
        public TextView quoteText;
        public BuddyNameView nameCard;
        public View topSpace;
        public TextView quoteTimeText;
        public TextView quoteSourceText;
        public TextView replyCountText;
        public LinearLayout imageRow;
        public LinearLayout actionRow;
        public View attachmentArea;
        public View footerArea;
        public View divider;
        public View selectionArea;

        public ViewHolder()
        {
        }
    }
}
