/*
 * Renders one chat row. onFinishInflate first finds the row's fixed child views, and setMessage is
 * then called for each message bound to the row. setMessage picks which avatar area to show,
 * switches on message.ttl to inflate a text, image or audio bubble into bubbleArea and fill it,
 * then sets the status icon, content gravity and timestamp. Image display loads bitmaps through
 * XMBitmapFactory, acquires each RefBitmap and stores it as a tag under R.id.received_image, and
 * reads transfer progress from AttachmentManagerUtils keyed by the attachment's thumbnail.
 * handleAttachmentClick opens, downloads or plays an attachment when the row is tapped.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMBitmapFactory;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.ImageViewAndDownloadActivity;
import com.xiaomi.channel.util.AttachmentManagerUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;

import junit.framework.Assert;

public class SinaSixinMessageListItem extends LinearLayout {

  public static final int ITEM_SIZE_XLARGE = 48;
  public static final int ITEM_SIZE_MEDIUM = 37;
  public static final int ITEM_SIZE_SMALL = 33;
  public static final int ITEM_SIZE_LARGE = 41;
  /**
   * Equals Linkify.ALL, the web, email, phone and map bits 1 | 2 | 4 | 8.
   */
  public static final int LINK_MASK = 15;
  /**
   * Passed to DateUtils.formatDateTime: 21 is FORMAT_SHOW_TIME (1) | FORMAT_SHOW_YEAR (4) |
   * FORMAT_SHOW_DATE (16).
   */
  public static final int TIME_FORMAT_FLAGS = 21;
  public static final String MESSAGE_FORMAT = "%1$s %2$s%3$s%4$s%5$s";
  public static final String MESSAGE_FORMAT_WITH_COUNT = "%1$s  %2$d   %3$s%4$s%5$s%6$s";

  private TextView timeStamp;
  private TextView senderName;
  private LinearLayout messageContent;

  private SmartImageView senderAvatar;
  private SmartImageView myAvatar;

  private View senderAvatarArea;
  private View myAvatarArea;
  private View leftPadding;
  private ViewGroup bubbleArea;

  private TextView messageText;
  public CheckBox deleteCheckBox;

  private TextView audioLenDesc;
  private View audioLoading;
  private ImageView msgStatus;
  private View msgStatusSimFail;
  private TextView sendAudioTime;

  /**
   * These three ids live in the inflated image bubble, not the row layout, so they are looked up
   * by the image methods and stay null until an image bubble has been shown.
   */
  private TextView fileInfo;
  private TextView receiveImageProgress;
  private View downloadingThumbnail;

  Context context;

  /**
   * Each flag is set after the first avatar load and is not cleared in this class, so a row object
   * loads each avatar only once, even when it is reused for later messages.
   */
  private boolean myAvatarLoaded = false;
  private boolean senderAvatarLoaded = false;

  /**
   * Assigned in setMessage. It supplies the image loader, scrolling state, own uid and nick, and
   * the audio player used by this row.
   */
  SinaMessageAdapter dataSource;
  Handler handler;
  TransferListener listener;

  public SinaSixinMessageListItem(Context context) {
    super(context);
    this.context = context;
  }

  public SinaSixinMessageListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // Blocking descendant focus keeps child views such as links from taking focus away from the
    // row. Only this constructor, the one used for XML inflation, sets it.
    setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
  }

  private void initListener() {
    if (listener == null) {
      listener = new SinaAttachmentDownloadListener(this);
    }
  }

  /**
   * Discards the previous bubble of a reused row and adds a fresh inflation of resourceId. With a
   * null root the inflated view comes back without a parent, so it can be added directly. The
   * layout's root must be a ViewGroup because of the cast below, and the show methods expect it to
   * be child 0 of bubbleArea.
   */
  private void inflateBubble(int resourceId) {
    bubbleArea.removeAllViews();
    final View view = LayoutInflater.from(context).inflate(resourceId, null, false);
    if (view.getParent() != null) {
      ViewGroup vg = (ViewGroup) view.getParent();
      if (vg != null) {
        vg.removeAllViews();
      }
    }
    bubbleArea.addView(view);
    ((ViewGroup) bubbleArea.getChildAt(0)).setVisibility(View.VISIBLE);
  }

  /**
   * Sizes an image view from the bitmap. If both sides are under the thumbnail box, the view wraps
   * its content and no minimum applies. Otherwise the longer side is pinned: a 300-high by
   * 150-wide bitmap with a 200 by 200 box gets height 200 and width 150*200/300 = 100. The two
   * minimums are then applied separately, so clamping can change the aspect ratio. Integer
   * division truncates.
   */
  private void scaleThumbnail(ViewGroup.LayoutParams lp, Bitmap bitmap) {
    int thumbHeight = context.getResources().getDimensionPixelSize(
        R.dimen.thumbnail_height);
    int thumbWidth = context.getResources().getDimensionPixelSize(
        R.dimen.thumbnail_width);

    int thumbHeightSmallest = context.getResources().getDimensionPixelSize(
        R.dimen.thumbnail_height_smallest);
    int thumbWidthSmallest = context.getResources().getDimensionPixelSize(
        R.dimen.thumbnail_width_smallest);

    if (bitmap.getHeight() < thumbHeight && bitmap.getWidth() < thumbWidth) {
      lp.width = LayoutParams.WRAP_CONTENT;
      lp.height = LayoutParams.WRAP_CONTENT;
    } else {
      if (bitmap.getHeight() > bitmap.getWidth()) {
        lp.height = thumbHeight;
        lp.width = ((bitmap.getWidth() * thumbWidth) / bitmap.getHeight());
      } else {
        lp.width = thumbWidth;
        lp.height = thumbHeight * bitmap.getHeight() / bitmap.getWidth();
      }
    }
    if (lp.width != LayoutParams.WRAP_CONTENT) {
      if (lp.height < thumbHeightSmallest) {
        lp.height = thumbHeightSmallest;
      }
      if (lp.width < thumbWidthSmallest) {
        lp.width = thumbWidthSmallest;
      }
    }
  }

  /**
   * Returns the audio layout to a baseline before binding, so a reused row does not keep the
   * previous message's click listener or clickability.
   */
  private void resetAudioLayout(SoundPlayLayout spl) {
    spl.updateState(new AudioPlayEvent(3), SoundPlayLayout.STATE_PLAYING);
    spl.setOnClickListener(null);
    spl.setClickable(false);
  }

  private void bindAudio(SoundPlayLayout spl, Attachment att) {
    spl.setAttachment(att);
    spl.refreshState(SoundPlayLayout.STATE_PLAYING);
  }

  /**
   * The Context must be an Activity, because the result is requested through
   * startActivityForResult. A non-empty title is treated as the local file path and is opened
   * directly.
   */
  private void openImage(Attachment attachment) {
    Intent intent = new Intent(getContext(), ImageViewAndDownloadActivity.class);
    String mime = attachment.url.equals("image/sina-gif") ? "image/gif" : "image/jpg";
    if (!TextUtils.isEmpty(attachment.title)) {
      intent.setDataAndType(Uri.fromFile(new File(attachment.title)), mime);
    } else {
      // With no local file, the viewer gets the thumbnail path plus the attachment id so it can
      // fetch the full image, and the attachment is cached first.
      String path = AttachmentUtils.getThumbnailPath(attachment.thumbnail);
      intent.setDataAndType(Uri.fromFile(new File(path)), mime);
      intent.putExtra("ext_download_attachment_id", attachment.attachmentId);
      AttachmentUtils.cacheAttachment(attachment);
    }
    intent.putExtra("ext_doodle", true);
    ((Activity) getContext()).startActivityForResult(intent, ImageViewAndDownloadActivity.DEFAULT_SCREEN_FLAG);
  }

  /**
   * Shows the percent of a full image still being received. It runs only when the local file
   * (title) is missing and AttachmentManagerUtils has an entry under the thumbnail name.
   * receiveImageProgress must already be set, which showSentImage does before calling here.
   */
  private void updateDownloadProgress(SinaMessage message, Attachment attachment) {
    View waittingPic = findViewById(R.id.received_image_downloading);
    if (attachment != null && !TextUtils.isEmpty(attachment.thumbnail)) {
      if (message.ttl == 31) {
        Assert.assertTrue(false);
      } else if (TextUtils.isEmpty(attachment.title) || !new File(attachment.title).isFile()) {
        if (AttachmentManagerUtils.containsName(attachment.thumbnail)) {
          receiveImageProgress.setVisibility(View.VISIBLE);
          waittingPic.setVisibility(View.VISIBLE);
          long cur_len = AttachmentManagerUtils.getValueByName(attachment.thumbnail);
          // A size of 0 shows 100% rather than dividing by zero. Otherwise 2500 of 10000 bytes
          // gives 100*2500/10000 = 25%. The product is computed as a long.
          if (attachment.size == 0) {
            receiveImageProgress.setText("100%");
          } else {
            receiveImageProgress.setText((int) (100 * cur_len / attachment.size) + "%");
          }
        } else {
          waittingPic.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Hides the percent label first, so a reused row does not show a stale value. It needs
   * receiveImageProgress to be non-null whenever a transfer entry exists; showReceivedImage sets
   * it before calling here.
   */
  private void updateSentImageProgress(SinaMessage message, Attachment attachment, int progressStatus) {
    View waittingPic = findViewById(R.id.received_image_downloading);
    TextView image_progress = (TextView) findViewById(R.id.sent_image_progress);
    image_progress.setVisibility(View.GONE);
    if (attachment != null) {
      if (message.ttl == 31) {
        Assert.assertTrue(false);
      } else if (AttachmentManagerUtils.containsName(attachment.thumbnail)) {
          image_progress.setVisibility(View.VISIBLE);
          long cur_len = AttachmentManagerUtils.getValueByName(attachment.thumbnail);
          receiveImageProgress.setVisibility(View.VISIBLE);
          waittingPic.setVisibility(View.VISIBLE);
          if (attachment.size == 0) {
            image_progress.setText("100%");
          } else {
            image_progress.setText((int) (100 * cur_len / attachment.size) + "%");
          }
      } else {
        waittingPic.setVisibility(View.GONE);
      }
    }
  }

  private void setTextContent(SinaMessage message, String content) {
    // The smiley spannable must be set before Linkify.addLinks, because addLinks adds its spans to
    // the text the view currently holds. The movement method then makes those links respond to
    // taps.
    messageText.setTextColor(getResources().getColorStateList(R.drawable.read_black_color));
    messageText.setText(SmileyParser.getInstance().toSmileySpannable(context,
        content, messageText.getTextSize(), true, true));
    Linkify.addLinks(messageText, Linkify.ALL);
    messageText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Puts the larger horizontal padding on the bubble's tail side, left for received and right for
   * sent. With left 20 and right 10, received gives (20, b, 10, b) and sent gives (10, b, 20, b),
   * where b is the bottom padding used for both top and bottom. Padding is read before the
   * background change and reapplied after it. Because the values come from the current min and
   * max, repeated calls keep the same two numbers.
   */
  private void setBubbleBackground(boolean inbox, int viewId) {
    ViewGroup targetView = (ViewGroup) findViewById(viewId);
    int top = targetView.getPaddingBottom();
    int left = targetView.getPaddingLeft();
    int right = targetView.getPaddingRight();
    if (inbox) {
      targetView.setBackgroundResource(R.drawable.sms_msg_receive_bg);
      targetView.setPadding(Math.max(left, right), top, Math.min(left, right), top);
    } else {
      targetView.setBackgroundResource(R.drawable.sms_msg_sent_bg);
      targetView.setPadding(Math.min(left, right), top, Math.max(left, right), top);
    }
  }

  /**
   * Inflates the image layout into bubbleArea in the same way as inflateBubble and returns false.
   */
  private boolean inflateImageBubble(long uniqThumbId, int bubble_type, int resourceId) {
    boolean isGif = false;
    bubbleArea.removeAllViews();

    final View view = LayoutInflater.from(context).inflate(resourceId, null, false);
    if (view.getParent() != null) {
      ViewGroup vg = (ViewGroup) view.getParent();
      if (vg != null) {
        vg.removeAllViews();
      }
    }
    bubbleArea.addView(view);
    ((ViewGroup) bubbleArea.getChildAt(0)).setVisibility(View.VISIBLE);

    return isGif;
  }

  /**
   * Uses the thumbnail name of the owner's photo URL. While the adapter reports scrolling, null is
   * passed as the loader argument. An empty URL or unmounted SD card shows the default picture
   * instead.
   */
  private void loadMyAvatar() {
    if (!myAvatarLoaded) {
      String avatarUrl = PhotoNameUtil.getThumbnailName(
          WifiMessage$Buddy.getOwnerDetailFromContext(context).entry.photoUrl);
      com.loopj.android.image.PendingImageLoader imageLoader = dataSource.getImageLoader();
      boolean canLoadImage = !dataSource.isScrolling();

      myAvatar.setImageLoader(imageLoader);

      if (!TextUtils.isEmpty(avatarUrl) && !CommonUtils.isSdCardUnmounted()) {
        myAvatar.setImageUrl(avatarUrl, R.drawable.ic_contact_list_picture_boy,
            canLoadImage ? imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
     } else {
       myAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
     }

      myAvatar.setOnClickListener(new NameCardClickListener(this));
      myAvatarLoaded = true;
    }
  }

  /**
   * setMessage calls this before any show method, so indicators from a message the row showed
   * earlier start hidden and are turned on again only where needed.
   */
  private void hideAllStatus() {
    audioLoading.setVisibility(GONE);
    msgStatus.setVisibility(GONE);
    msgStatusSimFail.setVisibility(GONE);
    audioLenDesc.setVisibility(GONE);
    sendAudioTime.setVisibility(GONE);
  }

  private void showImage(SinaMessage message) {
    if (message.outgoing) {
      showSentImage(message);
    } else {
      showReceivedImage(message);
    }
  }

  /**
   * Requires the image bubble to have been inflated as child 0 of bubbleArea. It clears indicators
   * left over from an earlier bind; the fields may still be null on a first bind, hence the null
   * checks before they are looked up again below.
   */
  private void showReceivedImage(SinaMessage message){
    int gif_width=context.getResources().getDimensionPixelSize(R.dimen.gif_pic_width);
    int gif_height=context.getResources().getDimensionPixelSize(R.dimen.gif_pic_height);
    ImageView pic_processing = (ImageView) findViewById(R.id.received_image_downloading);
    ViewGroup bubble_area=(ViewGroup)bubbleArea.getChildAt(0);
    bubble_area.setVisibility(View.VISIBLE);

    pic_processing.setVisibility(View.GONE);
    if (fileInfo != null) {
      fileInfo.setVisibility(View.GONE);
    }
    if (receiveImageProgress != null) {
      receiveImageProgress.setVisibility(View.INVISIBLE);
    }
    if (downloadingThumbnail != null) {
      downloadingThumbnail.setVisibility(View.GONE);
    }

    Attachment attachment = message.attachment;
    ImageView img = (ImageView) bubble_area.findViewById(R.id.sent_image);
    ImageView img_uploading = (ImageView) bubble_area.findViewById(R.id.sent_image_uploading);

    ImageView play_icon=(ImageView)bubble_area.findViewById(R.id.sent_gif_play_btn);
    img.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
    fileInfo = (TextView) findViewById(R.id.file_info);
    receiveImageProgress = (TextView)findViewById(R.id.receive_image_progress);

    try {
      if (attachment != null) {
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        ViewGroup.LayoutParams lp_uploading = img_uploading.getLayoutParams();
        // Non-empty content means the image file named by title can be loaded, scaled to at most
        // 480 by 480. A GIF gets the fixed GIF size and the play icon. Other images are sized by
        // scaleThumbnail.
        if(!TextUtils.isEmpty(message.content)) {
          boolean isGif=attachment.url.equals("image/sina-gif");
          XMBitmapFactory.RefBitmap rbm = null;
          rbm = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachment.title, true, 480, 480);
          if (rbm!=null) {
            if(isGif) {
              lp.width=gif_width;
              lp.height=gif_height;
              img.setScaleType(ImageView.ScaleType.FIT_XY);
              play_icon.setVisibility(View.VISIBLE);
            } else {
              scaleThumbnail(lp, rbm.bitmap);
              play_icon.setVisibility(View.GONE);
            }
            img.setImageBitmap(rbm.bitmap);
            // The bitmap is acquired and stored as a view tag, so it can be reached from this row
            // later.
            rbm.acquire();
            //隐藏等待效果
            img_uploading.setVisibility(View.INVISIBLE);
            setTag(R.id.received_image, rbm);
          }
        } else {
          //等待加载
          lp_uploading.width=lp.width;
          lp_uploading.height=lp.height;
          img_uploading.setVisibility(View.VISIBLE);
        }

        // thumbnail must parse as a long here. A NumberFormatException would escape, since the
        // handler below catches only OutOfMemoryError.
        if (AttachmentUtils.isDownloading(Long.parseLong(attachment.thumbnail))) {
          lp_uploading.width=lp.width;
          lp_uploading.height=lp.height;
          img_uploading.setVisibility(View.VISIBLE);
        }
        final TextView desc_et = (TextView) bubble_area.findViewById(R.id.desc_txt);
        desc_et.setVisibility(View.GONE);
      }

    } catch (OutOfMemoryError error) {
      MyLog.e(error);
    }
    updateSentImageProgress(message, attachment, 2);
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
  }

  /**
   * Each bind resets the layout params to WRAP_CONTENT, the placeholder picture and a hidden play
   * icon, so nothing carries over from an earlier message.
   */
  private void showSentImage(SinaMessage message) {
    int pic_width=context.getResources().getDimensionPixelSize(R.dimen.pic_width);
    int pic_height=context.getResources().getDimensionPixelSize(R.dimen.pic_height);
    int gif_width=context.getResources().getDimensionPixelSize(R.dimen.gif_pic_width);
    int gif_height=context.getResources().getDimensionPixelSize(R.dimen.gif_pic_height);
    fileInfo = (TextView) findViewById(R.id.file_info);
    receiveImageProgress = (TextView) findViewById(R.id.receive_image_progress);
    ImageView waittingPic = (ImageView) findViewById(R.id.received_image_downloading);
    downloadingThumbnail = findViewById(R.id.downloading_thumbnail);

    waittingPic.setVisibility(View.GONE);
    fileInfo.setVisibility(View.GONE);
    receiveImageProgress.setVisibility(View.INVISIBLE);
    downloadingThumbnail.setVisibility(View.GONE);
    boolean isGif=false;
    Attachment attachment = message.attachment;
    ImageView img = (ImageView)findViewById(R.id.received_image);
    ImageView play_icon=(ImageView)findViewById(R.id.gif_play_btn);
    ViewGroup.LayoutParams lp = img.getLayoutParams();
    lp.width=LayoutParams.WRAP_CONTENT;
    lp.height=LayoutParams.WRAP_CONTENT;

    img.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
    play_icon.setVisibility(View.GONE);
    if (!CommonUtils.isSdCardUnmounted()) {
      if (attachment != null && !TextUtils.isEmpty(attachment.thumbnail)) {

        // The cached original is <media dir>/<thumbnail>.gif or .jpg. Thumbnail 12345 of a non-GIF
        // type gives <media dir>/12345.jpg.
        String originPath = MediaTypes.getMediaDirectory(2).getAbsolutePath()+ File.separator;
        int media_type=MediaTypes.getMediaType(attachment.url);
        isGif = (media_type==32);

        if(isGif){
          originPath+=attachment.thumbnail+".gif";
        }else {
          originPath+=attachment.thumbnail+".jpg";
        }
        try {
         // A non-empty title is the local file. It is loaded at up to 480 by 800; non-GIFs are
         // sized by scaleThumbnail and GIFs get the fixed GIF size and play icon.
         if (!TextUtils.isEmpty(attachment.title)) {
           if(!isGif) {
             XMBitmapFactory.RefBitmap rbm = null;
             rbm = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachment.title, true, 480, 800);
             if (rbm!=null) {
               scaleThumbnail(lp, rbm.bitmap);
               img.setScaleType(ImageView.ScaleType.FIT_XY);
               img.setImageBitmap(rbm.bitmap);
               rbm.acquire();
               setTag(R.id.received_image, rbm);
             }
           } else {
             XMBitmapFactory.RefBitmap rbm =
                 XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachment.title,
                     true, 480, 800);
             if (rbm!=null) {
               rbm.acquire();
               lp.width=gif_width;
               lp.height=gif_height;
               img.setScaleType(ImageView.ScaleType.FIT_XY);
               img.setImageBitmap(rbm.bitmap);

               play_icon.setVisibility(View.VISIBLE);
               setTag(R.id.received_image, rbm);
             }
           }
           fileInfo.setVisibility(View.GONE);
           receiveImageProgress.setVisibility(View.GONE);
         } else {
           // With no local file and no cached original, the size is shown. A thumbnail download
           // starts only if the network is up, no download is already running for this thumbnail
           // and the SD card is not full. A skipped id only shows the downloading indicator.
           if(TextUtils.isEmpty(originPath)||!new File(originPath).isFile()) {
             if (AttachmentUtils.isSkippedId(attachment.attachmentId)) {
               downloadingThumbnail.setVisibility(View.VISIBLE);
             } else if (CommonUtils.isNetworkAvailable(context) &&
                 !AttachmentUtils.isDownloading(attachment.thumbnail) &&
                 !CommonUtils.isSdCardFull()) {
               new SinaAttachmentThumbnailDownloadTask(this, attachment).execute(originPath);
               downloadingThumbnail.setVisibility(View.VISIBLE);
             }

             fileInfo.setVisibility(View.VISIBLE);
             fileInfo.setText(Formatter.formatFileSize(getContext(), attachment.size));
           } else {
             // A cached original exists, so it is shown center-cropped at the fixed picture size.
             // The tag is set even when loading returned null, which clears the earlier tag.
             XMBitmapFactory.RefBitmap rbm = null;
             rbm = XMBitmapFactory.getInstance().loadBlurredBitmap(originPath, true);

             if (rbm!=null) {
               rbm.acquire();
               img.setImageBitmap(rbm.bitmap);
               lp.width=pic_width;
               lp.height=pic_height;
               img.setScaleType(ImageView.ScaleType.CENTER_CROP);
             }

             fileInfo.setVisibility(View.VISIBLE);
             fileInfo.setText(Formatter.formatFileSize(getContext(), attachment.size));
             setTag(R.id.received_image, rbm);
           }
         }
        } catch (OutOfMemoryError error) {
        }
     }
    }

    // Runs on every bind, including an unmounted SD card or a missing attachment; that method does
    // nothing when the attachment or its thumbnail is absent.
    updateDownloadProgress(message, attachment);
  }
   /**
    * The layout is reset before binding, so a reused row starts clean even when the message has no
    * attachment.
    */
   private void showAudio(SinaMessage message){
   Attachment attachment = message.attachment;
   SoundPlayLayout spl = (SoundPlayLayout) findViewById(R.id.play);
   spl.setVisibility(View.VISIBLE);
   //初始化视图
   resetAudioLayout(spl);
   if (attachment != null) {
    setBubbleBackground(message.outgoing, R.id.bubble_area_audio);
    showAudioLength(message);
    bindAudio(spl, attachment);
   }
  }

  /**
   * Requires a non-null attachment, which showAudio checks. For outgoing messages it shows a
   * loading indicator while the thumbnail is downloading and removes the length label's drawables.
   * For incoming messages attachment.height is shown as the length: 7 gives 7" and 0 gives "...".
   */
  private void showAudioLength(SinaMessage message){
    Attachment attachment = message.attachment;
    if(message.outgoing){
      if (AttachmentUtils.isDownloading(attachment.thumbnail)) {
        audioLoading.setVisibility(View.VISIBLE);
        audioLenDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }else {
        audioLoading.setVisibility(View.GONE);
      }
    } else {
      sendAudioTime.setVisibility(View.VISIBLE);
      sendAudioTime.setText(attachment.height != 0 ? String.format("%d\"", attachment.height) : "...");
    }
  }

  /**
   * Passes the adapter's own uid as the image URL and falls back to the default picture in the
   * same cases as loadMyAvatar. The message argument does not affect the result.
   */
  private void loadSenderAvatar(SinaMessage message) {
    if (!senderAvatarLoaded) {
      String avatar = dataSource.getSelfUid();
      com.loopj.android.image.PendingImageLoader imageLoader = dataSource.getImageLoader();
      boolean canLoadImage = !dataSource.isScrolling();

      senderAvatar.setImageLoader(imageLoader);
        if (!TextUtils.isEmpty(avatar) && !CommonUtils.isSdCardUnmounted()) {
          senderAvatar.setImageUrl(avatar, R.drawable.ic_contact_list_picture_boy,
              canLoadImage ? imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
        } else {
          senderAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }
        senderAvatar.setOnClickListener(new NoopClickListener(this));
        senderName.setText(dataSource.getSelfNick());
        senderAvatarLoaded = true;
    }
  }

  private void showText(SinaMessage message) {
    messageText = (TextView) findViewById(R.id.text_view);
    // Setting the raw content first means an empty message still replaces the previous text. Only
    // non-empty content gets the smiley and link processing.
    messageText.setText(message.content);
    if (!TextUtils.isEmpty(message.content)) {
      setTextContent(message, message.content);
    }
    setBubbleBackground(message.outgoing, R.id.bubble_area_text);
  }

  /**
   * The absolute difference means a sent time slightly in the future is treated like a past one.
   * Under 30 s gives the seconds string. From 30 s up to 1 h gives rounded minutes: 30 s gives
   * round(0.5 + 0.5) = 1, 90 s gives round(1.5 + 0.5) = 2, and 59 min 59 s gives 60. A difference
   * of exactly 0, or 1 h or more, keeps the formatted date.
   */
  public String formatTime(SinaMessage message) {
    String timeStampStrg = DateUtils.formatDateTime(context, message.sentTime, TIME_FORMAT_FLAGS);
    long currentTimeMillis = System.currentTimeMillis();
    long pastTimeMillis = Math.abs(currentTimeMillis - message.sentTime);
    if (pastTimeMillis > 0 && pastTimeMillis < 60 * 60 * 1000) {
      if (pastTimeMillis < 30 * 1000) {
        timeStampStrg = context.getString(R.string.within_s_secs);
      } else {
        timeStampStrg = context.getString(R.string.within_1_hour,
            Math.round((pastTimeMillis * 1.0 / (60 * 1000) + 0.5)));
      }
    }
    return timeStampStrg;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * The order matters. dataSource must be set before the avatar loaders read it, statuses are
   * hidden before the show methods turn some on, and each bubble is inflated before its show
   * method looks up views inside it.
   */
  public void setMessage(SinaMessageAdapter dataSource, SinaMessage message) {

    this.dataSource = dataSource;

    setLongClickable(false);
    initListener();

    hideAllStatus();

    if (!message.outgoing) {
      loadMyAvatar();
      senderAvatarArea.setVisibility(View.GONE);
      myAvatarArea.setVisibility(View.VISIBLE);
    } else {
      senderName.setVisibility(View.VISIBLE);
      senderAvatarArea.setVisibility(View.VISIBLE);
      myAvatarArea.setVisibility(View.GONE);
      loadSenderAvatar(message);
    }

    switch (message.ttl) {
    case 30:
      inflateBubble(R.layout.bubble_area_text);
      showText(message);
      break;
    case 29:
    // Image types need a non-null attachment whose thumbnail parses as a long, or this line
    // throws.
    case 32:
      inflateImageBubble(Long.parseLong(message.attachment.thumbnail),
          message.outgoing ? 0 : 1,
          message.outgoing ? R.layout.bubble_area_image_receive : R.layout.bubble_area_image_send);
      showImage(message);
      break;
    case 31:
      inflateBubble(R.layout.bubble_area_audio);
      showAudio(message);
      break;
    // For any other type no bubble is inflated, so bubbleArea keeps whatever an earlier bind left
    // in it.
    default:
    }

    updateStatus(message);
    updateGravity(message);

    // The time text is always computed, but it is visible only for a selected message.
    timeStamp.setVisibility(message.selected ? View.VISIBLE : View.GONE);
    timeStamp.setText(formatTime(message));
  }

  /**
   * Only incoming text messages with a null nick show the unsent icon. Incoming text with a nick
   * hides both the padding and the icon, and other incoming types keep the padding.
   */
  public void updateStatus(SinaMessage message) {
    if (message.outgoing) {
      leftPadding.setVisibility(View.GONE);
      msgStatus.setVisibility(View.GONE);
    } else {
      leftPadding.setVisibility(View.VISIBLE);
      if (message.ttl == 30) {
        if (message.nick == null) {
          msgStatus.setVisibility(View.VISIBLE);
          msgStatus.setImageResource(R.drawable.sms_unsent);
        } else {
          leftPadding.setVisibility(View.GONE);
          msgStatus.setVisibility(View.GONE);
        }
      } else {
        msgStatus.setVisibility(View.GONE);
      }
    }
  }

  public void updateGravity(SinaMessage message) {
    if (message.outgoing) {
      messageContent.setGravity(Gravity.LEFT);
    } else {
      messageContent.setGravity(Gravity.RIGHT);
    }
  }

  /**
   * For an image with no local file, nothing happens while a transfer is running. Otherwise the SD
   * checks run in order (unavailable, unmounted, full), the first match shows a toast, and only
   * when all pass does the download start. With a local file, the image opens unless the SD card
   * is unmounted.
   */
  public void handleAttachmentClick(SinaMessage message) {
    if (message != null && MediaTypeChecker.isImageType(message.ttl)) {
      Attachment attachment = message.attachment;
      if (attachment == null) {
        MyLog.v("no attachment for the image message");
        return;
      }
      if (TextUtils.isEmpty(attachment.title)) {
        if (!AttachmentManagerUtils.containsName(attachment.thumbnail)) {
          if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
          } else if (CommonUtils.isSdCardUnmounted()) {
            Toast.makeText(
                context, R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
          } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(context, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
          } else {
            AttachmentUtils.downloadAttachment(getContext(), attachment, message.ttl);
          }
        }
      } else {
        if (!CommonUtils.isSdCardUnmounted()) {
          openImage(attachment);
        } else {
          Toast.makeText(context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
        }
      }
    } else if (message != null && message.ttl == 31) {
      // For audio, the player comes from the current bubble. Outgoing audio plays at once;
      // incoming audio plays only once its file exists on disk.
      Attachment attachment = message.attachment;
        ViewGroup bubble_area=(ViewGroup)bubbleArea.getChildAt(0);
        SoundPlayLayout spl = (SoundPlayLayout) bubble_area.findViewById(R.id.play);
        if (spl != null && attachment != null) {
          if (message.outgoing) {
            spl.setAttachment(attachment);
            spl.refreshState(SoundPlayLayout.STATE_PLAYING);
            spl.operateOnAttachment(0, dataSource.getAudioPlayer(), null, false);
          } else {
            spl.setAttachment(attachment);
            spl.refreshState(SoundPlayLayout.STATE_PLAYING);
            //已下载
            if (!TextUtils.isEmpty(attachment.title) && new File(attachment.title).isFile()) {
              spl.operateOnAttachment(0, dataSource.getAudioPlayer(), null, false);
            }
          }
        }
    }
  }

  /**
   * Runs once after XML inflation and finds only views in the row layout, which setMessage needs
   * before its first call. Views inside bubbles are found after each inflation.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    messageContent = (LinearLayout) findViewById(R.id.message_content);
    leftPadding = findViewById(R.id.left_padding);
    // AvatarImageView
    senderAvatar = (SmartImageView) findViewById(R.id.sender_avatar);
    myAvatar = (SmartImageView) findViewById(R.id.my_avatar);

    senderAvatarArea = findViewById(R.id.sender_avatar_area);
    myAvatarArea = findViewById(R.id.my_avatar_area);
    // TimeStampView
    timeStamp = (TextView) findViewById(R.id.time_stamp);
    // SenderNameView
    senderName = (TextView) findViewById(R.id.sender_name);

    deleteCheckBox = (CheckBox) findViewById(R.id.deleteCheckBox);

    audioLenDesc = (TextView) findViewById(R.id.audio_len_desc);
    audioLoading = findViewById(R.id.audio_loading);
    bubbleArea = (ViewGroup) findViewById(R.id.bubble_area);
    msgStatus = (ImageView) findViewById(R.id.msg_status);
    msgStatusSimFail = findViewById(R.id.msg_status_sim_fail);
    sendAudioTime = (TextView) findViewById(R.id.send_audio_time);
  }
}
