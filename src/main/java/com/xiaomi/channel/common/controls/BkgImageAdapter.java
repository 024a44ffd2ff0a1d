/*
 * Supplies grid cells for the background picker and renders either the local tab (tabIndex 0) or
 * the online tab (1) from one item list. Each cell is reset to a placeholder, and any deferred
 * bitmap still pending for its ImageView is cancelled. The cell is then filled from the activity's
 * bitmap cache, or by starting one of three thumbnail tasks that later write into the same
 * ImageView and the cache. notifyDataSetChanged also shows or hides the progress view based on the
 * activity's loading flag.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableIds;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.ViewIds;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

import java.io.File;
import java.util.List;

class BkgImageAdapter
  extends BaseAdapter
{
  final BackgroundSelectActivity activity;
  private List<BackgroundSelectActivity.BkgImgObj> items;
  
  public BkgImageAdapter(BackgroundSelectActivity paramBackgroundSelectActivity, List paramList)
  {
    this.activity = paramBackgroundSelectActivity;
    this.items = paramList;
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }
  
  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // For a position past the list, a reused view is returned unchanged, and null is returned when
    // no view was passed.
    if (paramInt < getCount())
    {
      if (paramView == null) {
        paramView = this.activity.getLayoutInflater().inflate(LayoutIds.backgroundItem, null);
      }
      // Layout params are set on every call because a reused view may come from another cell; the
      // size comes from itemWidth and itemHeight.
      paramView.setLayoutParams(new AbsListView.LayoutParams(this.activity.itemWidth, this.activity.itemHeight));
      ImageView localImageView = (ImageView)paramView.findViewById(ViewIds.image);
      localImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      localImageView.setImageResource(DrawableIds.placeholder);
      // Dropping the pending bitmap stops a deferred image from an earlier position landing on
      // this recycled view.
      this.activity.deferredBinder.removePending(localImageView);
      TextView localTextView = (TextView)paramView.findViewById(ViewIds.label);
      localTextView.setVisibility(View.GONE);
      // Local tab: the item whose path equals currentPath gets the current-background label, and
      // the thumbnail comes from the local file path.
      if (this.activity.tabIndex == 0)
      {
        if (this.items.get(paramInt).getLocalPath().equals(this.activity.currentPath))
        {
          localTextView.setText(ResourceIds.currentBackground);
          localTextView.setVisibility(View.VISIBLE);
        }
        String str = this.items.get(paramInt).getLocalPath();
        Bitmap localBitmap = this.activity.getCachedBitmap(str);
        if (localBitmap != null)
        {
          localImageView.setImageBitmap(localBitmap);
          localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
          AsyncTaskUtils.executeTask(new LocalThumbnailTask(this, str, localImageView), new Void[0]);
        }
      }
      else if (this.activity.tabIndex == 1)
      {
        // Online tab: items already present locally get the downloaded label; all others get
        // downloaded reset to false.
        if (this.activity.containsLocalItem(this.items.get(paramInt)))
        {
          localTextView.setText(ResourceIds.alreadyDownloaded);
          localTextView.setVisibility(View.VISIBLE);
        }
        else
        {
          this.items.get(paramInt).downloaded = false;
        }
        String str = this.items.get(paramInt).getLocalThumbPath();
        String url = this.items.get(paramInt).thumbUrl;
        // A thumbnail already on disk is decoded by FileThumbnailTask. Otherwise, including when
        // the thumb path is empty, ThumbnailFallbackTask first fetches thumbUrl into that path.
        if ((!TextUtils.isEmpty(str)) && (new File(str).isFile()))
        {
          Bitmap localBitmap = this.activity.getCachedBitmap(str);
          if (localBitmap != null)
          {
            localImageView.setImageBitmap(localBitmap);
            localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          }
          else
          {
            AsyncTaskUtils.executeTask(new FileThumbnailTask(this, str, localImageView), new Void[0]);
          }
        }
        else
        {
          AsyncTaskUtils.executeTask(new ThumbnailFallbackTask(this, url, str, localImageView), new Void[0]);
        }
      }
    }
    return paramView;
  }
  
  @Override
  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    // The spinner shows only while loading on the online tab; on the local tab it stays hidden
    // even if a load is running.
    if ((this.activity.isLoading) && (this.activity.tabIndex == 1)) {
      this.activity.progressView.setVisibility(View.VISIBLE);
    } else {
      this.activity.progressView.setVisibility(View.GONE);
    }
  }
}
