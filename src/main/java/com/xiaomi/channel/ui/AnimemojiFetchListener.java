/*
 * Runs when the animemoji view finishes fetching its raw data. For a cached holder it plays the
 * animation, but only while the holder is attached, and it hides the placeholder. Otherwise it
 * stops the view.
 */
package com.xiaomi.channel.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;

class AnimemojiFetchListener implements MultiTouchView.OnFetchRawDataListener {
  final MessageListItem$AnimemojiHolder holder;
  
  AnimemojiFetchListener(MessageListItem$AnimemojiHolder holder) {
    this.holder = holder;
  }
  
  @Override
  public void onRawDataFetched(String uri, Drawable drawable) {
    if (holder.isCached()) {
      if (holder.isAttached()) {
        holder.multiTouchView.play();
      }
      holder.placeholderView.setVisibility(View.INVISIBLE);
    } else {
      holder.multiTouchView.stop();
    }
  }
}
