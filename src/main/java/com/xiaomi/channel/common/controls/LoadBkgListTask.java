/*
 * Fetches one page of online backgrounds and appends it to the shared static pagedItems list.
 * onPreExecute marks the activity as loading and refreshes the adapter so the spinner appears. The
 * background step sets hasMore, and the result step clears the loading flag, appends any items and
 * refreshes again.
 */
package com.xiaomi.channel.common.controls;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

class LoadBkgListTask
  extends AsyncTask<Void, Void, List<BackgroundSelectActivity.BkgImgObj>>
{
  final BackgroundSelectActivity activity;
  final int page;
  final int pageSize;
  final int sizeType;
  
  LoadBkgListTask(BackgroundSelectActivity paramBackgroundSelectActivity, int paramInt1, int paramInt2, int paramInt3)
  {
    this.activity = paramBackgroundSelectActivity;
    this.page = paramInt1;
    this.pageSize = paramInt2;
    this.sizeType = paramInt3;
  }
  
  protected List<BackgroundSelectActivity.BkgImgObj> loadBkgList(Void... paramVarArgs)
  {
    // page, pageSize and sizeType are passed straight to fetchBackgroundList. A null result counts
    // as a short page and adds nothing.
    List<BackgroundSelectActivity.BkgImgObj> localList = BackgroundSelectActivity.fetchBackgroundList(this.page, this.pageSize, this.sizeType, this.activity);
    // A full page of 18 items means more may follow
    if ((localList != null) && (localList.size() >= 18)) {
      // hasMore is written from the background thread before onPostExecute runs.
      this.activity.hasMore = true;
    } else {
      this.activity.hasMore = false;
    }
    return localList;
  }
  
  protected void showBkgList(List<BackgroundSelectActivity.BkgImgObj> paramList)
  {
    super.onPostExecute(paramList);
    // Loading is cleared before notifyDataSetChanged below, so the adapter hides the spinner on
    // that refresh.
    this.activity.isLoading = false;
    if ((paramList != null) && (paramList.size() > 0)) {
      BackgroundSelectActivity.pagedItems.addAll(paramList);
    }
    // contentView is visible only while pagedItems is still empty, for example after a null first
    // page. A later empty page keeps it hidden because earlier items remain.
    if (BackgroundSelectActivity.pagedItems.size() == 0)
    {
      this.activity.contentView.setVisibility(View.VISIBLE);
      this.activity.pagedAdapter.notifyDataSetChanged();
      return;
    }
    this.activity.contentView.setVisibility(View.GONE);
    this.activity.pagedAdapter.notifyDataSetChanged();
  }
  
  @Override
  protected List<BackgroundSelectActivity.BkgImgObj> doInBackground(Void... paramVarArgs)
  {
    return loadBkgList(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(List<BackgroundSelectActivity.BkgImgObj> paramList)
  {
    showBkgList(paramList);
  }
  
  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    this.activity.isLoading = true;
    this.activity.pagedAdapter.notifyDataSetChanged();
  }
}
