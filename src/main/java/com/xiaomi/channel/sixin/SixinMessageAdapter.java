/*
 * Feeds the compose activity's message list to a ListView, reading messages, chat id and display
 * name straight from the activity rather than keeping its own copy. Each row is a
 * SixinMessageListItem, bound with an isDeleted flag worked out from the gap to the previous
 * message. Audio playback events reach the list through an AudioMessageHandler wrapped in a
 * HandlerObserver, which item views obtain from getAudioPlayer.
 */
package com.xiaomi.channel.sixin;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.ui.SixinMessageListItem;
import com.xiaomi.channel_mface.R;

/**
 * adapter for display sixin message
 */
public class SixinMessageAdapter extends BaseAdapter {
  final SixinComposeActivity activity;

  /**
   * Holds the largest createdTime seen in getView among messages whose direction is "1". It only
   * grows, and it only counts rows that have been rendered.
   */
  private long lastMessageTime = 0L;

  // audio play handler
  private Handler handler = new AudioMessageHandler(this);
  private HandlerObserver audioPlayer = new HandlerObserver(handler);

  public SixinMessageAdapter(SixinComposeActivity activity) {
    super();
    this.activity = activity;
  }

  public HandlerObserver getAudioPlayer() {
    return audioPlayer;
  }

  public String getChatJid() {
    return activity.chatJid;
  }

  public String getDisplayName() {
    return activity.displayName;
  }

  public boolean isReady() {
    return activity == null ? false : activity.isReady();
  }

  public com.loopj.android.image.PendingImageLoader getImageLoader() {
    return activity == null ? null : activity.getImageLoader();
  }

  @Override
  public int getCount() {
    return activity.messages == null ? 0 : activity.messages.size();
  }

  @Override
  public Object getItem(int position) {
    return activity.messages.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater layoutInflater = activity.getLayoutInflater();
      convertView = layoutInflater.inflate(R.layout.sixin_list_item, parent, false);
    }
    SixinMessageListItem view = (SixinMessageListItem)convertView;
    SixinMessage message = (SixinMessage)getItem(position);

    if (message != null) {
      if (message.direction.equals("1")
          && lastMessageTime < message.createdTime) {
        lastMessageTime = message.createdTime;
      }
      // isDeleted starts true for each row and is cleared below when the previous message came
      // less than 300000 ms (5 minutes) earlier. For example, times 1,000,000 and 1,200,000 differ
      // by 200,000, so the flag is cleared; 1,000,000 and 1,400,000 leave it set. The first row
      // always keeps it set.
      message.isDeleted = true;
    }
    SixinMessage previousMsg = null;
    if (position > 0) {
      previousMsg = (SixinMessage)getItem(position - 1);
    }
    if (previousMsg != null && message.createdTime - previousMsg.createdTime < 300000L) {
      message.isDeleted = false;
    }
    view.bind(this, message);
    return convertView;
  }
}
