/*
 * When the share control is tapped, records a statistic, builds an ActionParams describing the
 * wall item, and hands it to ActionDispatcher. checkType 1, the content, the actId as sourceId,
 * the poster's JID node as defendantId and the poster uuid as userId are always set.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.ActionDispatcher;
import com.xiaomi.channel.common.network.ActionParams;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MiliaoStatistic;

class WallShareClickListener implements View.OnClickListener
{
  final WallDetailActivity activity;

  WallShareClickListener(WallDetailActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    MiliaoStatistic.recordAction(this.activity, 2020);
    ActionParams actionParams = new ActionParams();
    actionParams.checkType = 1;
    actionParams.content = this.activity.wallItem.content;
    String posterNode = JIDUtils.getNode(WifiMessage$Buddy.getAccountNameById(this.activity.wallItem.posterId, this.activity));
    String posterUuid = this.activity.wallItem.posterUuid;
    actionParams.defendantId = posterNode;
    actionParams.userId = posterUuid;
    actionParams.sourceId = this.activity.wallItem.actId;
    // For an attachment, an empty url puts its title into localPath. An image url sends the
    // thumbnail as picUrl when one exists, otherwise the full url. An audio url becomes audioUrl,
    // and other media types add nothing.
    if (this.activity.wallItem.attachment != null)
    {
      Attachment attachment = this.activity.wallItem.attachment;
      int mediaType = MediaTypes.getMediaType(attachment.url);
      if (TextUtils.isEmpty(attachment.url))
        actionParams.localPath = attachment.title;
      else if (MediaTypeChecker.isImage(mediaType))
        if (!TextUtils.isEmpty(attachment.thumbnail))
          actionParams.picUrl = attachment.thumbnail;
        else
          actionParams.picUrl = attachment.url;
      else if (MediaTypeChecker.isAudio(mediaType))
        actionParams.audioUrl = attachment.url;
    }
    ActionDispatcher.dispatch(this.activity, actionParams);
  }
}
