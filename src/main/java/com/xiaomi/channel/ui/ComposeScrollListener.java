package com.xiaomi.channel.ui;

import android.widget.AbsListView;

import com.loopj.android.image.SmartImageView;

/**
 * Pauses image and animation work during flings and restores it when scrolling stops.
 */
class ComposeScrollListener implements AbsListView.OnScrollListener {
  final ComposeMessageActivity activity;
  
  ComposeScrollListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
    // At the top or bottom of the list a fling cannot continue, so clear the flinging flag early.
    if (paramInt1 == 0 || paramInt1 + paramInt2 >= paramInt3) {
      this.activity.messageAdapter.flingUtils.flinging = false;
      this.activity.messageAdapter.animemojiBinder.recycleAll();
    } 
  }
  
  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
    // 1: touch scrolling, 2: fling
    if (paramInt == 1) {
      this.activity.hideKeyboard();
      this.activity.hideSmileyPanel();
      this.activity.resetPanelWeight();
      if (!this.activity.messageAdapter.isShowAvatars())
        this.activity.bottomView.setVisibility(0); 
    } 
    // Only a fling pauses loading; idle and touch scrolling both resume loaders.
    if (paramInt == 2) {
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
