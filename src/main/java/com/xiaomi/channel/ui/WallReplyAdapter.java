/*
 * Supplies the reply rows of the wall detail screen from the activity's replyList and loading
 * flags. Each row uses one layout with two containers. A reply shows avatar, time, text and an
 * action button; an extra trailing row shows loading, load error or no replies. The listeners
 * attached per row reach the activity, which owns all the data, back through this adapter.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MiLiaoPatterns;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

class WallReplyAdapter extends BaseAdapter {
  final WallDetailActivity activity;

  WallReplyAdapter(WallDetailActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The extra status row is left out only when auto-loading is off, nothing is loading and no more
   * replies exist. Example: 5 replies with hasMoreReplies true gives 6 rows, the last being the
   * status row.
   */
  public int getCount() {
    if ((!this.activity.autoLoadEnabled) && (!this.activity.loading) && 
      (!this.activity.hasMoreReplies)) {
      return this.activity.replyList.size();
    }
    return this.activity.replyList.size() + 1;
  }

  /**
   * Rows read replyList by position directly, so getItem and getItemId carry no data.
   */
  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return 0L;
  }

  /**
   * Both containers exist in every row and each branch sets both visibilities, so a recycled view
   * of the other kind displays correctly.
   */
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      view = LayoutInflater.from(this.activity).inflate(
          R.layout.wall_detail_reply_item, null);
    }

    View progContainer = view
        .findViewById(R.id.wall_reply_prog_container);
    View contentContainer = view
        .findViewById(R.id.wall_reply_content_container);
    // The extra trailing row shows the loading, error or empty state
    if (position >= this.activity.replyList.size()) {
      contentContainer.setVisibility(8);
      progContainer.setVisibility(0);

      ProgressBar pb = (ProgressBar) view
          .findViewById(R.id.wall_reply_prog_bar);
      ImageView errTxt = (ImageView) view
          .findViewById(R.id.wall_reply_refresh_err);
      TextView infoText = (TextView) view
          .findViewById(R.id.wall_reply_info);
      // Loading takes precedence. Next, hasMoreReplies shows the error image with the load-error
      // text, and an empty list shows the no-reply text. Any other case shows a spinner.
      if (this.activity.loading) {
        pb.setVisibility(0);
        errTxt.setVisibility(8);
        infoText.setText(R.string.wall_loading);
      } else if (this.activity.hasMoreReplies) {
        pb.setVisibility(8);
        errTxt.setVisibility(0);
        infoText.setText(R.string.wall_reply_load_err);
      } else if (this.activity.replyList.size() == 0) {
        pb.setVisibility(8);
        errTxt.setVisibility(8);
        infoText.setText(R.string.wall_no_reply);
      } else {
        pb.setVisibility(0);
        errTxt.setVisibility(8);
        infoText.setText(R.string.wall_loading);
      }
    } else {
      progContainer.setVisibility(8);
      contentContainer.setVisibility(0);

      SmartImageView icon = (SmartImageView) view
          .findViewById(R.id.wall_reply_avatar);
      TextView time = (TextView) view
          .findViewById(R.id.wall_reply_time);
      TextView content = (TextView) view
          .findViewById(R.id.wall_reply_content);
      content.setMovementMethod(LinkMovementMethod.getInstance());
      content.setFocusable(false);
      ImageView delBtn = (ImageView) view
          .findViewById(R.id.reply_delete_btn);

      WallUtils$WallReplyData reply = (WallUtils$WallReplyData) this.activity.replyList
          .get(position);

      icon.setImageLoader(this.activity.imageLoader);

      String nickname = reply.nickname;
      // A reply from a known buddy shows the local buddy label instead of its nickname. The label
      // is written back into the reply, so DeleteReplyTask's previews use it too.
      long localUid = WifiMessage$Buddy.getIdByAccountName(
          JIDUtils.getAccount(reply.account), this.activity);
      if (localUid > 0L) {
        nickname = WifiMessage$Buddy.getBuddyLabelById(localUid, this.activity);
        reply.nickname = nickname;
      }

      delBtn.setTag(reply);

      // Own replies get a delete button; other replies get a reply button whose hint uses the
      // displayed nickname.
      if (reply.account.equals(this.activity.myAccount)) {
        delBtn.setImageResource(R.drawable.wall_detail_reply_item_delete_btn);
        delBtn.setOnClickListener(new ReplyDeleteConfirmListener(this));
      } else {
        delBtn.setImageResource(R.drawable.wall_list_item_comment_count_bg);
        delBtn.setOnClickListener(new ReplyToCommentClickListener(this, nickname));
      }

      String iconUrl = WifiMessage$Buddy.getAccountNameById(localUid, this.activity);

      String thumbName = PhotoNameUtil.getThumbnailName(reply.avatar);
      // Without a thumbnail name, or with image loading disabled, the customer-service account
      // gets its own avatar and everyone else a default picture. Otherwise the rounded thumbnail
      // loads with that default as placeholder.
      if ((TextUtils.isEmpty(thumbName)) || (CommonUtils.isImageLoadingDisabled()))
        if (MiliaoCustomerService.isCustomerService(iconUrl)) {
          MiliaoCustomerService.setAvatar(icon, JIDUtils.getNode(iconUrl));
        } else {
          icon.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }

      else {
        icon.setImageUrl(thumbName, Integer.valueOf(R.drawable.ic_contact_list_picture_boy),
            this.activity.flinging ? this.activity.imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
      }

      // ReplyAvatarClickListener uses this position tag to find the reply in replyList.
      icon.setTag(Integer.valueOf(position));
      icon.setOnClickListener(new ReplyAvatarClickListener(this));

      long timestamp = reply.timestamp + ChannelApplication.serverOffset;
      String timeText = XMDateUtils.getRelativeTime(this.activity, timestamp);
      time.setText(timeText);

      // The shown text is the sender label, a full-width colon and the content, with smileys
      // turned into spans and links added; the LinkMovementMethod set above makes those links
      // clickable.
      if (!TextUtils.isEmpty(reply.content)) {
        String contentStr = reply.account.equals(this.activity.myAccount) ? this.activity
            .getString(R.string.wall_first_person) : nickname;
        Spannable replyText = (Spannable) SmileyParser.getInstance()
            .toSmileySpannable(this.activity, contentStr + "\uff1a" + reply.content,
                content.getTextSize(), true, true);
        replyText = (Spannable) MiLiaoPatterns.linkify(this.activity,
            replyText, 63, true);
        content.setText(replyText);
      } else {
        content.setText(null);
      }
    }
    return view;
  }
}
