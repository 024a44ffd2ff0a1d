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

/**
 * Builds share parameters from the current wall item and hands them to ActionDispatcher.
 */
class WallShareClickListener implements View.OnClickListener
{
  final WallDetailActivity activity;

  WallShareClickListener(WallDetailActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View paramView)
  {
    MiliaoStatistic.recordAction(this.activity, 2020);
    ActionParams localActionParams = new ActionParams();
    localActionParams.checkType = 1;
    localActionParams.content = this.activity.wallItem.content;
    String str1 = JIDUtils.getNode(WifiMessage$Buddy.getAccountNameById(this.activity.wallItem.posterId, this.activity));
    String str2 = this.activity.wallItem.posterUuid;
    localActionParams.defendantId = str1;
    localActionParams.userId = str2;
    localActionParams.sourceId = this.activity.wallItem.actId;
    if (this.activity.wallItem.attachment != null)
    {
      Attachment localAttachment = this.activity.wallItem.attachment;
      int i = MediaTypes.getMediaType(localAttachment.url);
      // An attachment with no remote url is shared by its local path. Images prefer the thumbnail
      // url over the full url. Audio shares the url. Any other media type adds nothing.
      if (TextUtils.isEmpty(localAttachment.url))
        localActionParams.localPath = localAttachment.title;
      else if (MediaTypeChecker.isImage(i))
        if (!TextUtils.isEmpty(localAttachment.thumbnail))
          localActionParams.picUrl = localAttachment.thumbnail;
        else
          localActionParams.picUrl = localAttachment.url;
      else if (MediaTypeChecker.isAudio(i))
        localActionParams.audioUrl = localAttachment.url;
    }
    ActionDispatcher.dispatch(this.activity, localActionParams);
  }
}
