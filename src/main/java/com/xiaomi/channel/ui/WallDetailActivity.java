/*
 * Shows one wall post with its replies in a paged list. onCreate reads the post from the intent,
 * builds a list header through bindHeaderView, attaches a reply adapter and this scroll listener,
 * and asks for the first page of replies. More pages load when the list settles at its bottom or a
 * reply row is tapped. Forwards start in forwardItem, which fills the forward fields and opens an
 * input screen; the returned text reaches onActivityResult, and createWallPost and publishForward
 * read those fields, with publishForward clearing them at the end. setResultIntent returns the
 * post, any new forward and the deleted flag to the caller.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.MiLiaoPatterns;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel.util.WallUtils$WallMetaData;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Date;

public class WallDetailActivity extends ListActivity implements OnScrollListener {
    private static final int REQUEST_CODE_TEXT_PRIVATE = 0;
    private static final int REQUEST_CODE_REPLY_PRIVATE = 1; 
    
    private static final int PAGE_SIZE = 10;
    /**
     * Static, so one flag is shared by every instance; onResume sets it, onPause clears it, and
     * isActivityResumed reads it from anywhere.
     */
    static boolean resumed = false;
    
    private TextView commentInput;
    private ImageView expressionButton;
    private ImageView backButton;
    ImageView likeButton;
    private ImageView forwardButton;
    private ImageView reportOrDeleteButton;
    long myBuddyId;
    String myNickname;
    String myAccount;
    /**
     * Fields without private are visible to the package's helper classes that take this activity
     * in their constructors, which is how the listeners and tasks built in onCreate reach this
     * state.
     */
    boolean loading = false;
    boolean hasMoreReplies = false;
    /**
     * The list's size is the offset for the next page: after 10 replies the next request is
     * loadReplies(10, PAGE_SIZE).
     */
    final ArrayList<WallUtils$WallReplyData> replyList = new ArrayList<WallUtils$WallReplyData>();
    BaseAdapter adapter;
    View headerView;
    int fromType;
    /**
     * While a fling is under way, image loads are handed to this loader, and onScrollStateChanged
     * releases them when the fling ends.
     */
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    protected boolean flinging = false;
    HandlerObserver audioManager;
    private boolean atBottom;
    /**
     * atBottom, autoLoadEnabled and a false loading flag must all hold before a scroll coming to
     * rest loads the next page.
     */
    boolean autoLoadEnabled = true;
    
    public static final int REQUEST_CODE_TEXT = 0;
    public static final int REQUEST_CODE_REPLY = 1;
    public static final int ACTION_FORWARD = 2;

    public static final String EXTRA_FROM_KEY = "extra_from";
    public static final String EXTRA_ORI_ITEM_KEY = "ext_ori_itm";
    public static final String EXTRA_SHOW_REPLY_KEY = "ext_show_reply";
    
    public static final String RESULT_ITEM_KEY = "result_item";
    public static final String RESULT_NEW_ITEM_KEY = "result_new_item";
    public static final String RESULT_IS_DELETED_KEY = "result_is_deleted";

    WallUtils$WallItemData wallItem;
    /**
     * Stays null unless createWallPost runs with fromType 1; setResultIntent sends it back either
     * way.
     */
    private WallUtils$WallItemData newWallItem = null;
    boolean isDeleted = false;
    
    /**
     * These forward fields are set by forwardItem, used by createWallPost and publishForward, and
     * reset by publishForward.
     */
    private String actId;
    private String forwardSenderName;
    private String forwardSenderJid;
    private String forwardContent;
    private long attachmentId;
    
    BuddyEntryDetail authorDetail;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. A REQUEST_CODE_TEXT result posts a reply, and a
        // REQUEST_CODE_REPLY result publishes a forward. Both need non-empty text in the
        // "result_text" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TEXT) {
                String text = data.getStringExtra("result_text");
                String atTargets = data.getStringExtra("result_at_targets");
                if (!TextUtils.isEmpty(text)) {
                    new WallReplyTask(this, text, atTargets).execute();
                }
            } else if (requestCode == REQUEST_CODE_REPLY) {
                String text = data.getStringExtra("result_text");
                String atTargets = data.getStringExtra("result_at_targets");
                if (!TextUtils.isEmpty(text)) {
                    // forward
                    if (CommonUtils.isNetworkAvailable(this)) {
                        new WallForwardTask(this, text, atTargets).execute();
                    } else {
                        Toast.makeText(this, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        setResultIntent();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives fromType 1, which is the value that makes createWallPost and
        // publishForward write to the local wall table.
        fromType = getIntent().getIntExtra(EXTRA_FROM_KEY, 1);
        wallItem = (WallUtils$WallItemData) getIntent().getSerializableExtra(EXTRA_ORI_ITEM_KEY);
        // Without a post nothing can be drawn, so the screen sets its result, with a null item,
        // and closes at once.
        if (wallItem == null) {
            setResultIntent();
            finish();
            return;
        } else {
            // A buddyId of -1 means the author is not a local buddy. The author's details are
            // fetched by account off the UI thread, and the screen closes if that fetch returns
            // nothing, because the header needs the author's name and avatar.
            if (wallItem.posterId == -1) {
                new WallAuthorLoadTask(this).execute();
            }
            setContentView(R.layout.wall_detail);
            audioManager = HandlerObserver.create(this, new WallDetailAudioListener(this));
            commentInput = (TextView) findViewById(R.id.input_comment);
            backButton = (ImageView) findViewById(R.id.back_btn);
            likeButton = (ImageView) findViewById(R.id.wall_detail_like_btn);
            forwardButton = (ImageView) findViewById(R.id.wall_detail_forward_btn);
            reportOrDeleteButton = (ImageView) findViewById(R.id.wall_detail_report_or_delete_btn);
            expressionButton = (ImageView) findViewById(R.id.expression_btn);

            // get buddy id
            myBuddyId = BuddyCache.getByAccount(XiaoMiAccount.getInstance(this).getBareJid(), this).rowId;
            myNickname = XiaoMiAccount.getInstance(this).getNickname();
            myAccount = XiaoMiAccount.getInstance(this).getAccountId();
            // The header must be built before the adapter is set, because
            // getListView().addHeaderView runs inside initHeader.
            initHeader();
            adapter = new WallReplyAdapter(this);
            getListView().setAdapter(adapter);
            getListView().setOnScrollListener(this);
            
            // load replies at first
            if (replyList.size() == 0) {
                // The first page starts at offset 0 and asks for PAGE_SIZE (10) replies.
                loadReplies(0, PAGE_SIZE);
            }
            
            getListView().setDividerHeight(0);
            
            expressionButton.setOnClickListener(new WallCommentClickListener(this));
            commentInput.setOnClickListener(new WallCommentSimpleClickListener(this));
            backButton.setOnClickListener(new WallDetailBackClickListener(this));
            likeButton.setOnClickListener(new WallLikeClickListener(this));
            forwardButton.setOnClickListener(new WallDetailOnClickListener(this));
            if (wallItem.posterId == myBuddyId) {
                // mine
                reportOrDeleteButton.setImageResource(R.drawable.wall_detail_delete_btn);
                reportOrDeleteButton.setOnClickListener(new DeleteWallConfirmListener(this));
            } else {
                // other's
                reportOrDeleteButton.setImageResource(R.drawable.wall_detail_report_btn);
                reportOrDeleteButton.setOnClickListener(new WallShareClickListener(this));
            }
            
            // A post already liked keeps the like button disabled, so it cannot be liked twice
            // from here.
            if (wallItem.liked) {
                likeButton.setEnabled(false);
            } else {
                likeButton.setEnabled(true);
            }
            
            if (getIntent().getBooleanExtra(EXTRA_SHOW_REPLY_KEY, false)) {
                // With the show-reply extra, a scroll to the first reply is posted to run 300 ms
                // later, after onCreate has returned.
                new Handler().postDelayed(new ScrollToFirstReplyRunnable(this), 300);
            }
        }
    }

    /**
     * Always reports RESULT_OK, so the caller gets the deleted flag, the possibly updated post and
     * any new forward even when the user simply backs out.
     */
    final void setResultIntent() {
        Intent data = new Intent();
        data.putExtra(RESULT_IS_DELETED_KEY, isDeleted);
        data.putExtra(RESULT_NEW_ITEM_KEY, newWallItem);
        data.putExtra(RESULT_ITEM_KEY, wallItem);
        setResult(RESULT_OK, data);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.wall_detail_list_header, null);
        // refreshHeader binds the header before addHeaderView adds it to the list.
        refreshHeader();
        getListView().addHeaderView(headerView);
    }
    
    /**
     * Can be called again to redraw the header in place, for example after the post's state
     * changes.
     */
    final void refreshHeader() {
        if (wallItem.attachment != null) {
            // Re-reads the attachment by its id, so the header is bound from the stored record and
            // not from the copy passed in the intent.
            wallItem.attachment = AttachmentUtils.getAttachment(wallItem.attachment.attachmentId, this);
        }
        bindHeaderView(headerView, wallItem, this, new WallDownloadCallback(this), true, 
                imageLoader, flinging);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps on header rows are ignored. Other positions are shifted to reply indexes: with one
        // header, position 3 becomes 2.
        if (position < getListView().getHeaderViewsCount()) {
            return;
        }
        position -= getListView().getHeaderViewsCount();
        // A tap on any reply row also asks for the next page while hasMoreReplies is true.
        if (hasMoreReplies) {
            loadReplies(replyList.size(), PAGE_SIZE);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Audio playback is stopped when the screen leaves the foreground.
        if (PlaybackManager.getInstance(this).isPlaying()) {
            PlaybackManager.getInstance(this).stop();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
    
    public static boolean isActivityResumed() {
        return resumed;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Marks the list as at its bottom once the last visible row is the last row: first 5 plus
        // 6 visible reaches 11 of 11 total rows, so atBottom is true.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than a fling releases the images deferred during the fling.
        if (scrollState == SCROLL_STATE_FLING) {
            flinging = true;
        } else {
            flinging = false;
            imageLoader.loadPendingImages();
        }
        // Only an idle stop at the bottom loads more, and the loading flag keeps a second request
        // from starting while one is in progress.
        if (atBottom && scrollState == SCROLL_STATE_IDLE && autoLoadEnabled && !loading) {
            loadReplies(replyList.size(), PAGE_SIZE);
        }
    }

    private void loadReplies(int from, int cnt) {
        new WallReplyLoadTask(this, from, cnt).execute();
    }

    private void bindHeaderView(View resourceView, WallUtils$WallItemData resource,
            Context context, TransferListener transferListener, boolean enableLink,
            com.loopj.android.image.PendingImageLoader imageLoader, boolean flinging) {
        SmartImageView iv = (SmartImageView) resourceView.findViewById(R.id.wall_item_avatar);

        // source
        TextView vwFromLabel = (TextView) resourceView.findViewById(R.id.wall_item_from);
        // The source label is empty when the post has no whereFrom value.
        String from = !TextUtils.isEmpty(resource.whereFrom) ? context.getString(
                R.string.resource_from, resource.whereFrom) : "";
        vwFromLabel.setText(from);
        
        // nameview
        BuddyNameView nameView = (BuddyNameView) resourceView.findViewById(R.id.buddy_name_view);
        
        // name card click listener
        long buddyId = resource.posterId;
        String fromJid;
        // A posterId of -1 means the author has no local buddy row, so the JID comes from
        // posterUuid; otherwise it is looked up by buddy id.
        if (buddyId == -1) {
            fromJid = JIDUtils.toJid(wallItem.posterUuid);
        } else {
            fromJid = WifiMessage$Buddy.getAccountNameById((int)buddyId, context);
        }
        
        String nickname = "";
        boolean isFemale = false;
        int verifyType = 0;
        // Name, gender and verification come from authorDetail for a non-local author and from the
        // buddy cache otherwise. If neither source has data, the defaults are an empty name, the
        // boy avatar and verify type 0.
        if (buddyId == -1) {
            if (authorDetail != null) {
                isFemale = authorDetail.isHidden();
                verifyType = authorDetail.entry.verifiedType;
                nickname = authorDetail.entry.nickname;;
            }
        } else {
            BuddyEntry buddy = BuddyCache.getById(buddyId, context);
            if (buddy != null) {
                isFemale = buddy.isFemale();
                verifyType = buddy.verifiedType;
                nickname = buddy.nickname;
            }
        }
        
        long myBuddyId = BuddyCache.getByAccount(XiaoMiAccount.getInstance(context).getBareJid(), context).rowId;
        
        // load author avatar
        iv.setImageLoader(imageLoader);
        int defaultResource = isFemale ? R.drawable.ic_contact_list_picture_girl : R.drawable.ic_contact_list_picture_boy;
        // A posterId of 0 or the own id is drawn as the user: own photo and the "me" string in
        // place of a name.
        if (buddyId == 0 || buddyId == myBuddyId) {
            String photoUrl = PhotoNameUtil.getPhotoUrl(
                    WifiMessage$Buddy.getPhotoUrlById(myBuddyId, context));
            // With no photo URL, or in no-image mode, the default avatar is used and no download
            // starts.
            if ((TextUtils.isEmpty(photoUrl)) || CommonUtils.isNoImageMode()) {
                iv.setImageResource(defaultResource);
            } else {
                // The pending loader is passed only during a fling, so that the image can be
                // loaded later by loadPendingImages.
                iv.setImageUrl(photoUrl, Integer.valueOf(defaultResource), flinging ? imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
            }
            String myNickname = context.getResources().getString(R.string.me);
            nameView.setName(myNickname);
            nameView.setNameTextColor(context.getResources().getColor(R.color.black));
            nameView.setNameTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            nameView.setVerified(verifyType, false);
        } else {
            String photoUrl = PhotoNameUtil.getPhotoUrl(
                    WifiMessage$Buddy.getPhotoUrlById(buddyId, context));
            if ((TextUtils.isEmpty(photoUrl)) || CommonUtils.isNoImageMode()) {
                // Customer service accounts without a photo get their avatar from
                // MiliaoCustomerService.
                if (MiliaoCustomerService.isCustomerService(fromJid)) {
                    MiliaoCustomerService.loadAvatar(iv, JIDUtils.getAccountPart(fromJid));
                } else {
                    iv.setImageResource(R.drawable.ic_contact_list_picture_boy); // the boy picture is the fallback for others
                }
                
            } else {
                iv.setImageUrl(photoUrl, Integer.valueOf(defaultResource), flinging ? imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
            }
            // Local authors show their display name; a -1 author shows the nickname from
            // authorDetail, which is empty until that detail is loaded.
            String buddyName =  buddyId != -1 ? WifiMessage$Buddy.getDisplayNameById(buddyId, context) : nickname;
            nameView.setName(buddyName);
            nameView.setNameTextColor(context.getResources().getColor(R.color.black));
            nameView.setNameTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            nameView.setVerified(verifyType, false);
        }
        // Tapping the avatar opens the name card for fromJid.
        iv.setOnClickListener(new WallNameCardClickListener(this, context, fromJid));

        // content
        TextView vwContent = (TextView) resourceView.findViewById(R.id.wall_item_content);
        // Empty content hides the text view. Otherwise smileys and links are rendered, and the
        // link movement method makes links clickable; setFocusable(false) is set after it.
        if (TextUtils.isEmpty(resource.content)) {
            vwContent.setVisibility(View.GONE);
        } else {
            vwContent.setVisibility(View.VISIBLE);
            vwContent.setText(WallUtils.toSmileyText(resource.content, enableLink, vwContent.getTextSize(), context));
            vwContent.setMovementMethod(LinkMovementMethod.getInstance());
            vwContent.setFocusable(false);
        }

        // time
        TextView vwTime = (TextView) resourceView.findViewById(R.id.wall_item_time);
        // The post time is shifted by the application's server offset before it is formatted.
        String timeStr = XMDateUtils.formatTime(context, resource.postTime + ChannelApplication.serverOffset);
        
        // send status
        if (resource.status == 3) {
            vwTime.setTextColor(context.getResources().getColor(R.color.fail_color));
            vwTime.setText(R.string.wall_send_failed);
        } else if (resource.status == 1) {
            vwTime.setTextColor(context.getResources().getColor(R.color.unsent_color));
            vwTime.setText(R.string.wall_sending);
        } else {
            vwTime.setText(timeStr);
        }
        
        // original content
        View resourceOriView = resourceView.findViewById(R.id.wall_item_orig);
        TextView vwOriContent = (TextView) resourceOriView.findViewById(R.id.wall_item_orig_content);
        // The original-post block appears only for forwards, which are marked by a non-empty
        // origActId.
        if (TextUtils.isEmpty(resource.origActId)) {
            resourceOriView.setVisibility(View.GONE);
        } else {
            resourceOriView.setVisibility(View.VISIBLE);
            // Status 4 replaces the original with a warning icon and the deleted-original text.
            if (resource.status == 4) {
                vwOriContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_warning, 0, 0, 0);
                vwOriContent.setText(R.string.wall_ori_deleted);
            } else {
                // The third format argument is empty, giving " @nick<account>：", and the original
                // content is appended as its own smiley span.
                String source = String.format(" @%1$s<%2$s>：%3$s", resource.origNick, resource.origAccount, "");
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(SmileyParser.getInstance().toSmileySpannable(context, source, vwOriContent.getTextSize(), true, true));
                // Drawables are cleared on this branch so a warning icon left from an earlier
                // binding does not stay.
                vwOriContent.setCompoundDrawables(null, null, null, null);
                if (!TextUtils.isEmpty(resource.origContent)) {
                    ssb.append(SmileyParser.getInstance().toSmileySpannable(context, resource.origContent, vwOriContent.getTextSize(), true, true));
                }
                vwOriContent.setText(MiLiaoPatterns.linkify(context, ssb, 63, enableLink));
            }
            vwOriContent.setMovementMethod(LinkMovementMethod.getInstance());
            vwOriContent.setFocusable(false);
        }
        
        // topic address
        WallUtils.bindTopicAddress(resource, resourceView, vwFromLabel, vwOriContent, vwContent, context, enableLink);
        
        // content attachment
        bindAttachments(resource, resourceView, transferListener, context, flinging, audioManager, true);
        
        // likes
        bindLikeArea(resource, resourceView, R.drawable.ic_contact_list_picture_boy, 
                imageLoader, flinging, context);
    }
    
    /**
     * The callback holds this activity, the container, the attachment and the shared audio
     * observer, and is handed to the container together with the attachment.
     */
    private void bindAudioAttachment(Attachment attachment, View attachmentView, Context context, HandlerObserver audioManager) {
        WallAudioPlayLayout audioContainer = (WallAudioPlayLayout)attachmentView;
        WallAudioCallback callback = new WallAudioCallback(
                this,
                context,
                audioContainer, attachment, audioManager);
        audioContainer.bindAttachment(attachment, audioManager, callback);

        audioContainer.showAttachment(attachment);
    }
    
    void forwardItem(WallUtils$WallItemData item) {
        // Posts in status 1 or 3 (shown as sending or failed) cannot be forwarded.
        if (item.status == 1 || item.status == 3) {
            Toast.makeText(this, R.string.wall_not_forwardable, Toast.LENGTH_SHORT).show();
            return;
        }
        String forwardText = "";
        
        // buddyId here holds the poster's label string, not an id; it becomes the sender name or
        // the "//@" prefix.
        String buddyId = WifiMessage$Buddy.getBuddyLabelById((int)item.posterId, this);
        String jid = JIDUtils.getAccountPart(WifiMessage$Buddy.getAccountNameById(item.posterId, this));
        if (item.attachment != null) {
            attachmentId = item.attachment.attachmentId;
        } else {
            attachmentId = 0;
        }
        // Forwarding a plain post uses its own author, content and actId. Forwarding a forward
        // targets the original: actId becomes origActId, and the forwarding user's words go into
        // the prefilled text as "//@label<jid>：content".
        if (TextUtils.isEmpty(item.origActId)) {
            forwardSenderName = buddyId;
            forwardSenderJid = jid;
            forwardContent = item.content;
            actId = item.actId;
        } else {
            forwardText = String.format(
                    "//@%1$s<%2$s>：%3$s", buddyId, jid, item.content);
            actId = item.origActId;
            forwardSenderName = item.origNick;
            forwardSenderJid = item.origAccount;
            // When the original is deleted (status 4), the deleted-original text is sent as its
            // content.
            forwardContent = item.status == 4 ? 
                    getString(R.string.wall_ori_deleted) : item.origContent;
        }
        
        String sourceType = "";
        // The attachment url is read as a MIME type here: a prefix of "audio/" gives the speech
        // label, "image/" gives the image label, and anything else leaves the type empty.
        if (item.attachment != null && !TextUtils.isEmpty(item.attachment.url)) {
            if (item.attachment.url.startsWith("audio/")) {
                sourceType = getString(R.string.wall_float_input_forward_original_type_speech);
            } else if (item.attachment.url.startsWith("image/")) {
                sourceType = getString(R.string.wall_float_input_forward_original_type_image);
            }
        }
        Intent intent = new Intent(this, FloatInputActivity.class);
        intent.putExtra("extra_char_limit", WallListActivity.MAX_CHAR_LIMIT);
        intent.putExtra("extra_title", getString(R.string.wall_menu_forward));
        intent.putExtra("result_wall_item_data", item);
        intent.putExtra("extra_btn_text", getString(R.string.publish));
        intent.putExtra("extra_text", forwardText);
        intent.putExtra("extra_is_sina_btn_visible", false);
        intent.putExtra("extra_forward_ori_content", forwardContent);
        intent.putExtra("extra_forward_ori_type", sourceType);
        // The text comes back with REQUEST_CODE_REPLY, which onActivityResult handles as a
        // forward.
        startActivityForResult(intent, REQUEST_CODE_REPLY);
    }
    
    final void bindLikeArea(WallUtils$WallItemData data, View resourceView, int defaultResId,
            com.loopj.android.image.PendingImageLoader imageLoader, boolean flinging, Context context) {
        TextView vwLikeCount = (TextView) resourceView.findViewById(R.id.wall_item_like_cnt);
        LinearLayout likeCountDisplayArea = (LinearLayout) resourceView.findViewById(R.id.like_count_display_area);
        // Shows the like count, makes the count area open the list of likers, and draws the liker
        // avatars.
        vwLikeCount.setText(String.valueOf(data.likeCount));
        likeCountDisplayArea.setOnClickListener(new WallLikeListClickListener(this, data));
        WallUtils.bindLikeAvatars(data, resourceView, defaultResId, imageLoader, flinging, context);
    }
    
    private void bindAttachments(WallUtils$WallItemData resource, View resourceView,
            TransferListener transferListener, Context context, boolean enableLink, 
            HandlerObserver audioManager, boolean enabled) {
        View contentContainer = resourceView.findViewById(R.id.wall_item_content_att_container);
        View resourceOriContainer = resourceView.findViewById(R.id.wall_item_ori_att_container);
        // No attachment, or status 4 (deleted original), hides both attachment containers.
        if (resource.attachment == null || resource.status == 4) {
            contentContainer.setVisibility(View.GONE);
            resourceOriContainer.setVisibility(View.GONE);
        } else {
            View attachmentImageView;
            View attachmentAudioView;
            final String mimeType = resource.attachment.url;
            int mediaType = MediaTypes.getMediaType(mimeType);
            // A post's own attachment goes in the body container. For a forward it goes in the
            // original-post container, and the other container is hidden.
            if (TextUtils.isEmpty(resource.origActId)) {
                contentContainer.setVisibility(View.VISIBLE);
                resourceOriContainer.setVisibility(View.GONE);
                attachmentImageView = contentContainer.findViewById(R.id.wall_item_att_img);
                attachmentAudioView = contentContainer.findViewById(R.id.wall_audio_play_layout);
            } else {
                contentContainer.setVisibility(View.GONE);
                resourceOriContainer.setVisibility(View.VISIBLE);
                attachmentImageView = resourceOriContainer.findViewById(R.id.wall_item_att_img);
                attachmentAudioView = resourceOriContainer.findViewById(R.id.wall_audio_play_layout);
            }
            // A redirect of 0 in the metadata turns off redirect on the attachment.
            if (resource.metaData != null && resource.metaData.attachment.redirect == 0) {
                resource.attachment.needRedirect = false;
            }
            // Only images and audio are bound. Any other media type leaves both views as they
            // were.
            if (MediaTypeChecker.isImage(mediaType)) {
                attachmentImageView.setVisibility(View.VISIBLE);
                attachmentAudioView.setVisibility(View.GONE);
                WallUtils.bindImageAttachment(resource.attachment, attachmentImageView, transferListener, context, 
                        enableLink, enabled, null, resource.actId);
            } else if (MediaTypeChecker.isAudio(mediaType)) {
                attachmentImageView.setVisibility(View.GONE);
                attachmentAudioView.setVisibility(View.VISIBLE);
                bindAudioAttachment(resource.attachment, attachmentAudioView, context, audioManager);
            }
        }
    }

    /**
     * Publishes a forward of actId and returns the result of WallUtils.forwardWall.
     */
    boolean publishForward(String text, long time, long localId, String atTargets) {
        // publish
        boolean result = WallUtils.forwardWall(actId, text, false, localId, time, atTargets, this, newWallItem);
        // With fromType 1 the local forward count of the shown post is raised. When the forward
        // targets a different original, that row is raised too, so forwarding a forward updates
        // two rows.
        if (fromType == 1) {
            // sync forward count
            WifiMessage$Wall.increaseCountColumn(1, "fwd_count", wallItem.actId, this);
            if (!wallItem.actId.equals(actId)) {
                WifiMessage$Wall.increaseCountColumn(1, "fwd_count", actId, this);
            }
        }
        // Clears the forward fields so a later post does not carry this forward's data.
        actId = "";
        forwardContent = "";
        forwardSenderName = "";
        forwardSenderJid = "";
        attachmentId = 0;
        return result;
    }
    
    /**
     * With fromType 1, a forward row is inserted into the local wall table with the current time,
     * and newWallItem is built to match it. Returns (time, row id), or (time, 0) when nothing was
     * inserted.
     */
    Pair<Long, Long> createWallPost(String text) {
        long time = new Date().getTime();
        if (fromType == 1) {
            // add to local
            long id = WifiMessage$Wall.insertWallPost("", time, text, attachmentId, BuddyCache.getSelfId(this), 
                    forwardContent, actId, forwardSenderJid, forwardSenderName, "", 
                    1, 0, 0, 0, "", "", "", "", 
                    wallItem.metadata, wallItem.appMetadata, this);
            WallUtils$WallMetaData metadata = null;
            // App metadata is parsed into WallMetaData only when present; otherwise the new item
            // gets null.
            if (wallItem.appMetadata != null) {
                metadata = new WallUtils$WallMetaData(wallItem.appMetadata);
            }
            newWallItem = new WallUtils$WallItemData(0l, "", text, BuddyCache.getSelfId(this), "", myNickname, 
                    time, AttachmentUtils.getAttachment(attachmentId, this),
                    attachmentId, 0.0, 0.0, 0, 0, 0, "", false, "", "", "", 
                    1, actId, forwardContent, forwardSenderName, 
                    forwardSenderJid, wallItem.metadata, "", wallItem.appMetadata, metadata);
            return new Pair<Long, Long>(time, id);
        }
        return new Pair<Long, Long>(time, 0l);
    }
    
    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return imageLoader;
    }
    
    /**
     * Returns the first stored row with this actId, or null when the query fails or matches
     * nothing. The cursor is closed in finally on every path, including the early returns.
     */
    private WallUtils$WallItemData queryWallItem(String actId) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(WallProvider.CONTENT_URI, null, "act_id = ?", 
                    new String[] {actId}, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return WallUtils.readItemFromCursor(cursor, this);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
