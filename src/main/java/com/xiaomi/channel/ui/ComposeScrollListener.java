/*
 * Adjusts the message list's image and animation work as the list scrolls. A touch scroll hides
 * the keyboard and smiley panel. A fling pauses loading and cancels pending image tasks, and any
 * other state resumes loading. Reaching either end of the list also clears the fling flag.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.AbsListView;

import com.loopj.android.image.SmartImageView;

class ComposeScrollListener implements AbsListView.OnScrollListener {
  final ComposeMessageActivity activity;
  
  ComposeScrollListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // True at the top (first item 0) or when the last visible item reaches the total, e.g. first
    // 15 plus 5 visible is at least 20. At either end the fling flag is cleared and animated emoji
    // are recycled.
    if (firstVisibleItem == 0 || firstVisibleItem + visibleItemCount >= totalItemCount) {
      this.activity.messageAdapter.flingUtils.flinging = false;
      this.activity.messageAdapter.animemojiBinder.recycleAll();
    } 
  }
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
      this.activity.hideKeyboard();
      this.activity.hideSmileyPanel();
      this.activity.resetPanelWeight();
      // The bottom view is shown again only when the adapter is not showing avatars.
      if (!this.activity.messageAdapter.isShowAvatars())
        this.activity.bottomView.setVisibility(View.VISIBLE); 
    } 
    // This check is separate from the touch branch, so a touch scroll also falls into the resume
    // path below.
    if (scrollState == SCROLL_STATE_FLING) {
      this.activity.paused = true;
      this.activity.messageAdapter.flingUtils.flinging = true;
      SmartImageView.cancelAllTasks();
    } else {
      this.activity.paused = false;
      this.activity.avatarLoader.resume();
      this.activity.messageAdapter.flingUtils.flinging = false;
      this.activity.messageAdapter.animemojiBinder.recycleAll();
      this.activity.messageAdapter.flingUtils.imageCache.resume();
    } 
  }
}
